/*
 * Shows a login web page in a WebView and turns the cookie JSON for each URL into app actions.
 * onCreate stores the "link" argument. onViewCreated installs a WebViewClient, loads that link
 * with the app id appended, and wires the activity's back bar to the view. After each page
 * finishes and each intercepted navigation, the client parses the cookie for the current URL into
 * ModelCookies. A data location means login succeeded, and the action field switches between the
 * login and reset-password pages or closes the screen.
 */
package com.norvania.app.feature.web.webfragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.base.BaseFragment
import com.norvania.app.feature.web.WebActivity
import com.norvania.app.model.ModelCookiesWeb
import com.norvania.app.util.Pref
import com.norvania.app.util.Util

class WebLoginFragment : BaseFragment() {

    override fun getResLayoutId(): Int {
        return R.layout.fragment_webview
    }

    /**
     * Called on an existing instance, it builds a separate fragment whose Bundle holds the address
     * under "link", the key onCreate reads back.
     */
    fun newInstance(link: String): WebLoginFragment {
        val fragment = WebLoginFragment()
        val args = Bundle(1)
        args.putString("link", link)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            this.link = arguments!!.getString("link")
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pan mode shifts the window rather than resizing it when the keyboard opens, so the web
        // form keeps its layout.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initSetKeyBoard()
        initWebView(requireView().findViewById(R.id.web_view))
        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                dismissLoading()
                setAppIdToWebView(view!!)
                super.onPageFinished(view, url)

                // With no network reported by the host, the finished page is handed to
                // Util.getContentOffline with the WebView.
                if (activity != null && !(activity as BaseActivity).isNetworkAvailable()) {
                    Util.getContentOffline(context!!, view)
                }

                val cookiesJson = Util.getCookieName(url)

                // The cookie string must be non-null or the !! throws; a parse giving null takes
                // the else branch and only logs the screen display.
                val entity = Gson().fromJson<ModelCookiesWeb.ModelCookies>(cookiesJson!!, ModelCookiesWeb.ModelCookies::class.java)
                if (entity != null) {
                    // A non-null location counts as a finished login: the same cookie string is
                    // saved as the token, and RESULT_OK is set before finish so the caller
                    // receives it.
                    if (entity.data.location != null) {
                        showLoading()
                        Pref.saveToken(context!!, Util.getCookieName(url))
                        activity!!.setResult(Activity.RESULT_OK)
                        activity!!.finish()
                        (activity as BaseActivity).logEventApp("Webview", "イベント", "LOGIN", "ログイン", "LOGIN", "LOGIN")
                    }
                } else {
                    // ログイン画面の表示完了ログ イベント名　画面表示完了 　評価値　LOGIN
                    (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "LOGIN")

                }

            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    // Every URL is loaded here and true is returned, so the WebView never follows
                    // a link by itself; the cookie check below runs on every navigation.
                    view.loadUrl(url)
                }

                val cookiesJson = Util.getCookieName(url)

                val entity = Gson().fromJson<ModelCookiesWeb.ModelCookies>(cookiesJson!!, ModelCookiesWeb.ModelCookies::class.java)

                // An action matching none of the branches changes nothing beyond the load above.
                when (entity.action) {
                    "resetpassword_login" -> {
                        // Back to login: the country code fills the URL template, and the top bar
                        // returns to a white background, empty title and dark back arrow.
                        loadingUrl("https://members.example//{country_code}/login?appId=".replace("{country_code}", Util.getCurrentCountryCode(context!!)) + Util.VALUE_APP_ID, requireView().findViewById(R.id.web_view))
                        activity!!.findViewById<TextView>(R.id.tvTitle).text = ""
                        activity!!.findViewById<View>(R.id.topBarWeb).setBackgroundColor(ContextCompat.getColor(context!!, R.color.white))
                        activity!!.findViewById<ImageView>(R.id.btnBack).setImageResource(R.drawable.ic_arrow_back)
                    }
                    "login_changepassword" -> {
                        showLoading()
                        // The reverse of the login case: a gray bar, white back icon and
                        // reset-password title.
                        loadingUrl("https://members.example//{country_code}/resetpassword?appId=".replace("{country_code}", Util.getCurrentCountryCode(context!!)) + Util.VALUE_APP_ID, requireView().findViewById(R.id.web_view))
                        activity!!.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_reset_pw)
                        activity!!.findViewById<View>(R.id.topBarWeb).setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
                        activity!!.findViewById<ImageView>(R.id.btnBack).setImageResource(R.drawable.ic_back_white)
                        (activity as BaseActivity).logEventApp("Webview", "Webview", "LOGIN", "パスワードをお忘れの方", "LOGIN", "FORGOT_PW")
                    }
                    "login_membernologin" -> {
                        // This action closes the screen without setting a result.
                        activity!!.finish()
                    }
                }
                return true
            }
        }
        // Cookies for link are cleared just after its load starts.
        loadingUrl(link + Util.VALUE_APP_ID, requireView().findViewById(R.id.web_view))
        Util.clearCookies(link)
        (activity as WebActivity).setBackTopBarClicked(true, requireView().findViewById(R.id.web_view))
    }
}
