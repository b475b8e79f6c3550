/*
 * Runs the main screen as a three-page pager that the user can change only through the bottom
 * navigation bar. A page-change listener keeps the bar in step and shows or hides the change-card
 * button. On start it shows the tutorial web dialog when no token is stored; otherwise it asks the
 * server for user info, and that reply can clear the token and show the tutorial. It also fetches
 * the privacy policy in the background into Pref. Results from the login, register and
 * member-change screens refresh the card label and are passed on to the card fragment.
 */
package com.norvania.app.feature.main

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.feature.card.CardFragment
import com.norvania.app.feature.card.NavigationToMainApp
import com.norvania.app.feature.change_card.ChangeCardActivity
import com.norvania.app.feature.home.HomeFragment
import com.norvania.app.feature.setting.SettingFragment
import com.norvania.app.model.ModelCookiesWeb
import com.norvania.app.model.PrivacyPolicy
import com.norvania.app.model.UserInfor
import com.norvania.app.service.ApiUtils
import com.norvania.app.util.Constant
import com.norvania.app.util.Pref
import com.norvania.app.util.Util

import java.io.IOException

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_tutorial.*

import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements NavigationToMainApp and registers itself with the card fragment in initViewpager,
 * which gives that fragment a way back to the home page.
 */
class MainActivity : BaseActivity(), NavigationToMainApp {
    /**
     * Created in initViewpager and returned by the adapter for page 1, so onCreate must run
     * initViewpager before onActivityResult or navigateToMain dereferences it.
     */
    private var cardFragment: CardFragment? = null
    private var settingFragment: SettingFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // An empty stored token skips the user-info request and goes straight to the tutorial.
        if (Pref.getToken(this).isEmpty()) {
            showTutorialDialog(1)
            logScreenApp("Webview", "画面表示完了", "TUTORIAL")
        } else {
            getInforUser()
        }
        // Runs on every launch on either branch, and its result only goes into Pref.
        getPrivacyUrl()
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        // Stored before any tab can change brightness, so the home and setting tabs can later
        // restore this launch value.
        saveCurrentBrightness()
        initViewpager()
        setCardUI(Pref.getCurrentCard(this))
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        btnChangeCard.setOnClickListener {
            // ChangeCardActivity's result comes back through onActivityResult under this request
            // code.
            startActivityForResult(Intent(this, ChangeCardActivity::class.java), Constant.REQ_CODE_START_CHANGE_CARD)
        }
    }

    private fun initViewpager() {
        cardFragment = CardFragment()
        settingFragment = SettingFragment()
        cardFragment!!.setNavigationToMainApp(this)
        val adapter = MainViewPagerAdapter(supportFragmentManager)

        mainViewPager.adapter = adapter
        mainViewPager.currentItem = 1
        // The navigation listener is attached only after initViewpager returns, so this selection
        // runs none of the listener's code and logs no event.
        navigation.selectedItemId = R.id.navigation_card
        // A limit of 3 is more than the two neighbours any page has, so all three pages stay alive
        // once created.
        mainViewPager.offscreenPageLimit = 3
        // Consumes every touch so the pages cannot be swiped
        mainViewPager.setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }
        mainViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

                // getItemPosition returns POSITION_NONE, so this call makes the pager ask the
                // adapter for its pages again, and the home page becomes a new HomeFragment.
                val adapter = mainViewPager.adapter
                adapter!!.notifyDataSetChanged()

                // Setting selectedItemId runs the navigation listener, which sets currentItem to
                // the page already shown and logs a footer event; only the setting page hides the
                // change-card button.
                when (position) {
                    0 -> {
                        navigation.selectedItemId = R.id.navigation_home
                        btnChangeCard.visibility = View.VISIBLE
                    }
                    1 -> {
                        navigation.selectedItemId = R.id.navigation_card
                        btnChangeCard.visibility = View.VISIBLE
                    }
                    2 -> {
                        navigation.selectedItemId = R.id.navigation_setting
                        btnChangeCard.visibility = View.GONE
                    }
                }

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Posts the app id to the user-info endpoint; onCreate calls it only when a token is stored.
     */
    private fun getInforUser() {
        val request = JsonObject()
        request.addProperty("K", Util.VALUE_APP_ID)
        val call: Call<UserInfor> = ApiUtils.getApiService().getInforPost(request)
        call.enqueue(object : Callback<UserInfor> {
            override fun onResponse(call: Call<UserInfor>, response: Response<UserInfor>) {
                // The loading indicator is hidden whatever the reply; onFailure does nothing, so a
                // network failure leaves the token and screen as they are.
                dismissLoading()
                // Only a successful reply whose code is 4 changes anything; every other code is
                // ignored.
                if (response.isSuccessful) {
                    val userInfor: UserInfor? = response.body()
                    // A code of 4 clears the stored token and shows the tutorial, so the next
                    // launch also takes the empty-token path in onCreate. A reply that arrives
                    // while the screen is finishing is dropped, and the next launch asks again.
                    if (userInfor!!.code == 4 && !isFinishing) {
                        Pref.saveToken(this@MainActivity, "")
                        showTutorialDialog(1)
                        logScreenApp("Webview", "画面表示完了", "TUTORIAL")
                    }
                }
            }

            override fun onFailure(call: Call<UserInfor>, t: Throwable) {}
        })
    }

    /**
     * The OkHttp callback runs off the main thread, and it writes only to Pref, never to views.
     */
    private fun getPrivacyUrl() {
        val client = OkHttpClient()
        // The country code fills the placeholder, and the app id is then appended after the query
        // key.
        val url =
            "https://platform.example//{country_code}/privacy_policy?appId=".replace(
                "{country_code}",
                Util.getCurrentCountryCode(this)
            ) + Util.VALUE_APP_ID

        val request: Request = Request.Builder()
            .url(url)
            .build()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                // An unsuccessful reply is closed without reading its body, and nothing is stored.
                if (!response.isSuccessful) {
                    response.close()
                    return
                }
                val gson = Gson()
                try {
                    // If parsing throws, the message is logged and Pref keeps whatever policy it
                    // already held.
                    val privacyPolicy =
                        gson.fromJson(response.body?.string(), PrivacyPolicy::class.java)
                    Pref.savePrivacyPolicy(this@MainActivity, privacyPolicy)
                } catch (exception: Exception) {
                    exception.message?.let { Log.e("Error", it) }
                }
            }

            override fun onFailure(call: okhttp3.Call, e: IOException) {
                println("Request Failure.")
            }
        })
    }

    /**
     * Saves the device brightness read at launch; the home and setting tabs hand it back to
     * Util.setBrightness.
     */
    private fun saveCurrentBrightness() {
        val deviceBrightness = Util.getBrightness(this)
        Pref.saveBrightnessDeviceFirst(this, deviceBrightness)
    }

    /**
     * Type 1 loads the tutorial page, and any other value loads the registration-complete page;
     * either dialog closes when the page signals its matching action.
     */
    private fun showTutorialDialog(type: Int) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tutorial)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.web_dialog.settings.javaScriptEnabled = true
        dialog.web_dialog.settings.domStorageEnabled = true
        dialog.web_dialog.settings.loadWithOverviewMode = true
        dialog.web_dialog.settings.useWideViewPort = true
        dialog.web_dialog.settings.builtInZoomControls = false
        dialog.web_dialog.settings.pluginState = WebSettings.PluginState.ON
        // The WebView draws in software even though onCreate turns on hardware acceleration for
        // the activity window.
        dialog.web_dialog.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Example: a 1080 by 1920 screen gives a dialog of 1026 by 1536 pixels.
            dialog.window!!.setLayout(
                (Util.getWidthScreen(this) * 0.95).toInt(),
                (Util.getHeightScreen(this) * 0.8).toInt()
            )
        }

        dialog.web_dialog.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                dismissLoading()
                super.onPageFinished(view, url)
                // Runs after every page load in the dialog, the offline page included.
                Util.getContentOffline(this@MainActivity, view)
            }

            // Each navigation is loaded in the same WebView, and its url then goes to
            // Util.getCookieName, whose JSON is parsed for an action; returning true stops the
            // WebView from also handling the url.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { view?.loadUrl(it) }
                val cookies = Util.getCookieName(url)!!
                val gson = Gson()
                val cookiesItem =
                    gson.fromJson(cookies, ModelCookiesWeb.ModelCookies::class.java)
                // Both recognised actions log their event, close the dialog and clear cookies for
                // the url; any other action keeps the dialog open.
                if (cookiesItem.action == "tutorial_membernologin") {
                    logEventApp("Webview", "イベント", "TUTORIAL", "OK", "TUTORIAL", "OK")
                    dialog.dismiss()
                    Util.clearCookies(url)
                } else if (cookiesItem.action == "complete_membercard") {
                    logEventApp("Webview", "イベント", "REGIST_COMPLETE", "OK", "REGIST_COMPLETE", "OK")
                    dialog.dismiss()
                    Util.clearCookies(url)
                }
                return true
            }
        }
        val url =
            if (type == 1) "https://platform.example//{country_code}/tutorial?appId=".replace(
                "{country_code}",
                Util.getCurrentCountryCode(
                    this
                )
            ) else "https://platform.example//{country_code}/register/complete?appId=".replace(
                "{country_code}",
                Util.getCurrentCountryCode(this)
            )
        // Without a network the page at Constant.WEB_OFFLINE loads instead, with no app id
        // appended.
        if (isNetworkAvailable()) {
            dialog.web_dialog.loadUrl(url + Util.VALUE_APP_ID)
        } else {
            dialog.web_dialog.loadUrl(Constant.WEB_OFFLINE)
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored here after the super call.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Login, register and member-change first refresh the card label from Pref, then
                // pass the same result on to the card fragment.
                Constant.REQ_CODE_START_WEB_LOGIN, Constant.REQ_CODE_START_WEB_REGISTER, Constant.REQ_CODE_CHANGE_MEMBER -> {
                    setCardUI(Pref.getCurrentCard(this))
                    cardFragment!!.onActivityResult(requestCode, resultCode, data)
                }
                else -> {}
            }
            // A successful registration also opens the registration-complete dialog, after the
            // card has been refreshed.
            if (requestCode == Constant.REQ_CODE_START_WEB_REGISTER) {
                showTutorialDialog(2)
                logScreenApp("Webview", "画面表示完了", "REGIST_COMPLETE")
            }
        }
    }

    /**
     * Moving to page 0 and selecting the home item also runs the navigation listener, which
     * restores the launch brightness and logs the home footer event.
     */
    override fun navigateToMain() {
        mainViewPager.currentItem = 0
        navigation.selectedItemId = R.id.navigation_home
    }


    /**
     * Returning true marks the tapped item as selected, and an unknown id returns false and leaves
     * the bar as it is. Home and setting restore the launch brightness, while the card tab leaves
     * brightness unchanged.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    Util.setBrightness(this, Pref.getBrightnessDeviceFirst(this))
                    mainViewPager.currentItem = 0
                    logEventApp("Native", "イベント", "CUSTOM_HEADER_FOOTER", "ホーム", "FOOTER", "HOME")
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_card -> {
                    mainViewPager.currentItem = 1
                    logEventApp("Native", "イベント", "CUSTOM_HEADER_FOOTER", "会員証", "FOOTER", "MEMBER")
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_setting -> {
                    Util.setBrightness(this, Pref.getBrightnessDeviceFirst(this))
                    mainViewPager.currentItem = 2
                    dismissLoading()
                    logEventApp("Native", "イベント", "CUSTOM_HEADER_FOOTER", "設定", "FOOTER", "CONFIG")
                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }

    /**
     * Three fixed pages: 0 is home, 1 is card and 2 is setting.
     */
    private inner class MainViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment? {
            return when (position) {
                // Each call builds a new HomeFragment with the country-specific home url; a
                // position outside 0 to 2 gets the same home page.
                0 -> HomeFragment().newInstance(
                    "https://platform.example//{country_code}/home?appId=".replace(
                        "{country_code}",
                        Util.getCurrentCountryCode(this@MainActivity)
                    )
                )
                // Returns the single instances made in initViewpager rather than new fragments.
                1 -> cardFragment
                2 -> settingFragment
                else -> HomeFragment().newInstance(
                    "https://platform.example//{country_code}/home?appId=".replace(
                        "{country_code}",
                        Util.getCurrentCountryCode(this@MainActivity)
                    )
                )
            }
        }

        /**
         * POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild each page
         * instead of keeping it.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun getCount(): Int {
            return 3
        }
    }

    /**
     * Maps the stored card constant to its label; null or any other value leaves tvCard unchanged.
     */
    private fun setCardUI(currentCard: String?) {
        when (currentCard) {
            Constant.TAIWAN -> tvCard.text = getString(R.string.taiwan)
            Constant.JAPAN -> tvCard.text = getString(R.string.japan)
        }
    }
}
