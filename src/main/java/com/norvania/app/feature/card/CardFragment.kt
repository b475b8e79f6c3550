/*
 * Shows a member card screen that is either a logged-out web page or a native card with a barcode,
 * depending on whether Pref holds a token. When logged in, user and point data come from the JSON
 * cached in Pref or from getInforUser, whose success saves the user and chains to getPointInfo,
 * which then draws the card through setCardUI using the card kind stored in Pref. When the user
 * has only the other region's number, setCardUI calls changeLocationRequest, whose HTTP 200 reply
 * calls getInforUser again. When logged out, initWebView loads a page whose link actions, read
 * from a cookie, open login or registration in WebActivity. onActivityResult handles the return,
 * and isReloadWeb, set in onPause, rebuilds the page in onResume.
 */
package com.norvania.app.feature.card

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.base.BaseFragment
import com.norvania.app.feature.main.MainActivity
import com.norvania.app.feature.web.WebActivity
import com.norvania.app.model.BarcodeUtil
import com.norvania.app.model.DataPoint
import com.norvania.app.model.DataUser
import com.norvania.app.model.ModelCookiesWeb
import com.norvania.app.model.PointInfo
import com.norvania.app.model.UserInfor
import com.norvania.app.service.ApiUtils
import com.norvania.app.util.Constant
import com.norvania.app.util.Pref
import com.norvania.app.util.Util
import com.norvania.app.view.CustomViewPager
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_card.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CardFragment : BaseFragment() {

    /**
     * It must be set before the web page's home action fires, because it is dereferenced with !!
     * there.
     */
    private var navigationToMainApp: NavigationToMainApp? = null
    /**
     * dataUser and dataPoint hold the last parsed user and point data. setCardUI reads both, and
     * the request failure handlers set them back to null.
     */
    private var dataUser: DataUser? = null
    private var dataPoint: DataPoint? = null
    private val SCREEN_BRIGHTNESS_VALUE_MAX = 1.0F

    /**
     * Set in onPause only while logged out. Cleared by initWebView and by a login result that
     * brings a token, so onResume rebuilds the page only after a pause with no token.
     */
    private var isReloadWeb = false

    fun setNavigationToMainApp(navigationToMainApp: NavigationToMainApp) {
        this.navigationToMainApp = navigationToMainApp
    }

    override fun getResLayoutId(): Int {
        return R.layout.fragment_card
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the user is saved here; point data is restored from the Pref cache in initView
        // instead.
        outState.putParcelable("userdata", dataUser)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before the view exists. With a token and saved state, the user comes from
        // the bundle with no request. Otherwise getInforUser starts a request whose reply is used
        // only if the view exists by the time it arrives.
        if (Pref.getToken(context!!).isNotEmpty()) {
            getDataContact(savedInstanceState)
        } else {
            getInforUser()
        }
    }

    private fun getDataContact(bundle: Bundle?) {
        if (null == bundle) {
            getInforUser()
        } else {
            dataUser = bundle.getParcelable("userdata")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun initView() {
        // Online or offline, the cached Pref JSON is used when both the user and point entries are
        // present. Only when either is missing does it fetch (online) or show a toast (offline).
        if (Pref.getToken(context!!).isNotEmpty()) {
            initBackLight()
            if ((activity as BaseActivity).isNetworkAvailable()) {
                // Both entries must be non-empty; a user entry without a point entry counts as no
                // cache.
                if (Pref.getCurrentInfor(context!!).isNotEmpty() && Pref.getCurrentPointInfo(context!!).isNotEmpty()) {
                    dataUser = Gson().fromJson(Pref.getCurrentInfor(context!!), DataUser::class.java)
                    dataPoint = Gson().fromJson(Pref.getCurrentPointInfo(context!!), DataPoint::class.java)
                    setCardUI(Pref.getCurrentCard(context!!))
                } else {
                    getInforUser()
                }
            } else {
                if (Pref.getCurrentInfor(context!!).isNotEmpty() && Pref.getCurrentPointInfo(context!!).isNotEmpty()) {
                    dataUser = Gson().fromJson(Pref.getCurrentInfor(context!!), DataUser::class.java)
                    dataPoint = Gson().fromJson(Pref.getCurrentPointInfo(context!!), DataPoint::class.java)
                    setCardUI(Pref.getCurrentCard(context!!))
                } else {
                    Toast.makeText(context, "Network is not available", Toast.LENGTH_LONG).show()
                }
            }
            (activity as BaseActivity).logScreenApp("WebView", "画面表示完了", "LOGIN")
        } else {
            initWebView()
            (activity as BaseActivity).logScreenApp("WebView", "画面表示完了", "MEMBER_NOLOGIN")
        }
    }

    private fun initWebView() {
        // Reset here so onResume does not rebuild the page again right after this call.
        isReloadWeb = false
        webNoLogin.visibility = View.VISIBLE
        loggedInCard.visibility = View.GONE
        webNoLogin.apply {
            initWebView(this)
            webViewClient = object : WebViewClient() {
                // When offline, the finished WebView is handed to Util.getContentOffline. The
                // activity check skips all of this once the fragment is detached.
                override fun onPageFinished(view: WebView, url: String) {
                    dismissLoading()
                    super.onPageFinished(view, url)
                    if (activity != null) {
                        if ((activity as BaseActivity).isNetworkAvailable()) {
                            (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "MEMBER_NOLOGIN")
                        } else {
                            Util.getContentOffline(this@CardFragment.context!!, view)
                        }
                    }
                }

                // Every non-null URL is loaded in this same WebView, and true is returned so the
                // system never opens it elsewhere. The cookie for the URL is parsed into
                // ModelCookies, and its action chooses the step; an unknown action only loads the
                // page. Each handled action clears that URL's cookies before acting.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null && view != null) {
                        view.loadUrl(url)
                    }
                    when (Gson().fromJson(Util.getCookieName(url), ModelCookiesWeb.ModelCookies::class.java).action) {
                        "membernologin_home" -> {
                            Util.clearCookies(url)
                            navigationToMainApp!!.navigateToMain()
                            (activity as BaseActivity).logEventApp("Webview", "イベント", "MEMBER_NOLOGIN", "あとで登録","MEMBER_NOLOGIN", "LATER_REGIST")
                        }
                        "membernologin_register" -> {
                            Util.clearCookies(url)
                            val intent = Intent(this@CardFragment.context, WebActivity::class.java)
                            intent.putExtra(Constant.WEB_SCREEN, Constant.SELECT_REGISTER_SCREEN)
                            (activity as MainActivity).startActivityForResult(intent, Constant.REQ_CODE_START_WEB_REGISTER)
                            (activity as MainActivity).logEventApp("Webview", "イベント", "MEMBER_NOLOGIN", "新規会員登録","MEMBER_NOLOGIN", "REGISTRATION")
                        }
                        "membernologin_login" -> {
                            Util.clearCookies(url)
                            val intent = Intent(this@CardFragment.context, WebActivity::class.java)
                            intent.putExtra(Constant.WEB_SCREEN, Constant.LOGIN_SCREEN)
                            (activity as MainActivity).startActivityForResult(intent, Constant.REQ_CODE_START_WEB_LOGIN)
                            (activity as MainActivity).logEventApp("Webview", "イベント", "MEMBER_NOLOGIN", "ログイン","MEMBER_NOLOGIN", "LOGIN")
                        }
                    }
                    return true
                }
            }
        }
        // The country code from Util fills the placeholder, and the app id is appended only at
        // load time.
        val strWebView = "https://app.example//{country_code}/membernologin?appId=".replace("{country_code}", Util.getCurrentCountryCode(context!!))
        // The page loads only while the main pager shows page index 1. Otherwise loading is
        // dismissed and the WebView stays empty until a later initWebView, for example from
        // onResume after isReloadWeb was set.
        if (activity!!.findViewById<CustomViewPager>(R.id.mainViewPager).currentItem == 1) {
            loadingUrl(strWebView.plus(Util.VALUE_APP_ID), webNoLogin)
        } else
            dismissLoading()
    }

    private fun getInforUser() {
        val jsonObject = JsonObject()
        // The body is a JSON object with a single "K" property holding the app id; getPointInfo
        // sends the same body.
        jsonObject.addProperty("K", Util.VALUE_APP_ID)
        ApiUtils.getApiService().getInforPost(jsonObject)
            .enqueue(object : Callback<UserInfor> {
                // A reply that arrives after the fragment's view is gone is dropped; the next
                // onResume asks again.
                override fun onResponse(call: Call<UserInfor>, response: Response<UserInfor>) {
                    if (response.isSuccessful && response.body() != null && view != null) {
                        // Code 4 with a token held clears the token and calls initView, which then
                        // takes the logged-out branch. Code 0 caches the user as JSON and chains
                        // to getPointInfo, which dismisses loading. Other codes change nothing and
                        // do not dismiss loading.
                        when (response.body()!!.code) {
                            4 -> {
                                if (Pref.getToken(context!!).isNotEmpty()) {
                                    Pref.saveToken(context!!, "")
                                    initView()
                                }
                            }
                            0 -> {
                                // The !! throws if a code 0 reply carries no dataUser.
                                dataUser = response.body()!!.dataUser!!
                                val data = Gson().toJson(dataUser)
                                Pref.saveCurrentInfor(context!!, data)
                                getPointInfo()
                            }
                            else -> {
                            }
                        }
                    }
                }

                // A failed request drops any user data held in memory, but the cached copy in Pref
                // is kept. The loading shown on return from login is dismissed.
                override fun onFailure(call: Call<UserInfor>, t: Throwable) {
                    dismissLoading()
                    dataUser = null
                }
            })
    }

    private fun getPointInfo() {
        val jsonObject = JsonObject()
        jsonObject.addProperty("K", Util.VALUE_APP_ID)
        ApiUtils.getApiService().getPointInfo(jsonObject).enqueue(object : Callback<PointInfo> {
            override fun onResponse(call: Call<PointInfo>, response: Response<PointInfo>) {
                // Loading is dismissed as soon as any reply arrives, even one that is ignored
                // below.
                dismissLoading()
                if (response.isSuccessful && response.body() != null && view != null) {
                    when (response.body()!!.code) {
                        // Code 4 drops the point data but still draws the card from the user data.
                        // Code 0 draws the card first, then caches the point JSON.
                        4 -> {
                            dataPoint = null
                            setCardUI(Pref.getCurrentCard(context!!))
                        }
                        0 -> {
                            dataPoint = response.body()!!.dataPoint!!
                            setCardUI(Pref.getCurrentCard(context!!))
                            val data = Gson().toJson(dataPoint)
                            Pref.saveCurrentPointInfo(context!!, data)
                        }
                        else -> {

                        }
                    }
                }
            }

            override fun onFailure(call: Call<PointInfo>, t: Throwable) {
                dismissLoading()
                // The card is still drawn from the user data without points, but only while the
                // view exists.
                dataPoint = null
                if (view != null) setCardUI(Pref.getCurrentCard(context!!))
            }
        })
    }

    private fun initBackLight() {
        ll_barcode.setOnClickListener {
            setBackLight()
        }
    }

    /**
     * Toggles brightness. At the maximum of 1.0 it restores the value from
     * Pref.getBrightnessDeviceFirst; at any other level it sets 1.0. For example, at 0.4 a tap
     * raises it to 1.0, and a second tap returns it to the stored value.
     */
    private fun setBackLight() {
        val brightness = Util.getBrightness(activity!!)
        var bright = SCREEN_BRIGHTNESS_VALUE_MAX
        // get brightness
        if (brightness == SCREEN_BRIGHTNESS_VALUE_MAX) {
            bright = Pref.getBrightnessDeviceFirst(context!!)
        }
        Util.setBrightness(activity!!, bright)
    }

    private fun setCardUI(card: String) {
        webNoLogin.visibility = View.GONE
        loggedInCard.visibility = View.VISIBLE
        // The id is reset to this fixed text before branching and stays that way when the matching
        // number is missing.
        tv_memberId.text = "${getString(R.string.staff_id)} 0000-1111-2222-3333-4"
        // Any card kind other than TAIWAN or JAPAN only hides the web page and shows the card,
        // leaving its contents as they were.
        if (card == Constant.TAIWAN) {
            (activity as BaseActivity).logScreenApp("Native", "画面表示完了", "MEMBER_TWN")
            llCardTaiwan.visibility = View.VISIBLE
            tvCardJapan.visibility = View.GONE
            llPoint.visibility = View.VISIBLE
            // If c_no is missing but c_no_jp exists, the server is asked to switch to TAIWAN and
            // then the user is fetched again. If both are missing, loading is not dismissed here.
            if (!dataUser?.c_no.isNullOrEmpty()) {
                dismissLoading()
                tv_memberId.text = "${getString(R.string.staff_id)} ${dataUser?.c_no}"
                tvLastDay.text = dataUser?.exp_date
                tvPoint.text = dataUser?.point
                val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
                try {
                    // A null point throws on !!, and the catch below blanks the text. The shown
                    // value is point_ly; for example, "120" is shown as "120P".
                    if (dataPoint != null && dataPoint?.point!!.isNotEmpty()) {
                        tvPointExpire.text = ("${dataPoint?.point_ly}P")
                    } else {
                        tvPointExpire.text = ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    tvPointExpire.text = ""
                }
                // exp_date is expected as eight digits, year-month-day; it is reformatted with
                // slashes. Any other value is shown as it came.
                val date =
                    SimpleDateFormat("yyyyMMdd", Locale.US).parse(tvLastDay.text.toString(), ParsePosition(0))
                if (date != null) tvLastDay.text = sdf.format(date)
                BarcodeUtil.genBarcode(dataUser?.c_no, img_barcode, context!!)
            } else if (!dataUser?.c_no_jp.isNullOrEmpty()) {
                changeLocationRequest(Constant.TAIWAN)
            }
        } else if (card == Constant.JAPAN) {
            (activity as BaseActivity).logScreenApp("Native", "画面表示完了", "MEMBER_JPN")
            llCardTaiwan.visibility = View.GONE
            // INVISIBLE keeps the point row's space in the layout, unlike the GONE used for the
            // Taiwan block.
            llPoint.visibility = View.INVISIBLE
            tvCardJapan.visibility = View.VISIBLE
            // This mirrors the Taiwan branch: with only c_no present, a switch to JAPAN is
            // requested, followed by a refetch.
            if (!dataUser?.c_no_jp.isNullOrEmpty()) {
                dismissLoading()
                tv_memberId.text = "${getString(R.string.staff_id)} ${dataUser?.c_no_jp}"
                BarcodeUtil.genBarcode(dataUser?.c_no_jp, img_barcode, context!!)
            } else if (!dataUser?.c_no.isNullOrEmpty()) {
                changeLocationRequest(Constant.JAPAN)
            }
        }
    }

    private fun changeLocationRequest(location: String) {
        val jsonObject = JsonObject()
        // The body carries the target location as well as the app id.
        jsonObject.addProperty("LOCATION", location)
        jsonObject.addProperty("K", Util.VALUE_APP_ID)
        ApiUtils.getApiService().getChangeLocationPost(jsonObject)
            .enqueue(object : Callback<UserInfor> {
                override fun onResponse(call: Call<UserInfor>, response: Response<UserInfor>) {
                    if (response.isSuccessful) {
                        // Only HTTP 200 triggers the refetch; the reply body is not read. Failures
                        // do nothing, so the card stays as it was.
                        when (response.code()) {
                            200 -> {
                                getInforUser()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<UserInfor>, t: Throwable) {

                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Login and registration come back here; with a token the card is
                // reloaded, otherwise the logged-out page is shown again.
                Constant.REQ_CODE_START_WEB_LOGIN, Constant.REQ_CODE_START_WEB_REGISTER, Constant.REQ_CODE_CHANGE_MEMBER -> {
                    // Loading is shown first. getInforUser and getPointInfo or the web page's
                    // onPageFinished dismiss it later.
                    showLoading()
                    if (Pref.getToken(context!!).isNotEmpty()) {
                        isReloadWeb = false
                        initBackLight()
                        getInforUser()
                    } else {
                        initWebView()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The user is requested on every resume, logged in or not. Without a token, a code 4 reply
        // does nothing, and a code 0 reply still goes on to draw the card.
        getInforUser()
        if (isReloadWeb) initWebView()
    }

    override fun onPause() {
        super.onPause()
        // The reload is marked only when logged out; a logged-in card is refreshed by the request
        // in onResume instead.
        if (Pref.getToken(context!!).isEmpty()) {
            isReloadWeb = true
        }
    }
}
