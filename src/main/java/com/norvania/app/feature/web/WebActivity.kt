/*
 * Shows one of several portal web pages, each in a fragment inside the fl_webview container,
 * chosen by the screen key passed in the launching intent. onCreate reads the key, and
 * initFragment picks the fragment type, its country-specific URL and the top bar style.
 * setBackTopBarClicked and onBackPressed both use the same key to decide whether a back action
 * steps through the WebView's history or leaves the screen. The isReloadWebview flag links the top
 * bar back button to reloadWebview, so a page reached by going back can be reloaded.
 */
package com.norvania.app.feature.web

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.feature.web.webfragment.BaseWebFragment
import com.norvania.app.feature.web.webfragment.WebChangeMemberFragment
import com.norvania.app.feature.web.webfragment.WebChangePassFragment
import com.norvania.app.feature.web.webfragment.WebLoginFragment
import com.norvania.app.feature.web.webfragment.WebSelectRegisterFragment
import com.norvania.app.util.Constant
import com.norvania.app.util.Pref
import com.norvania.app.util.Util

class WebActivity : BaseActivity() {
    /**
     * Screen key from the intent extra. When it is null or not one of the known keys, initFragment
     * adds nothing, and onBackPressed goes straight to the default behaviour.
     */
    private var webScreen: String? = null
    /**
     * Set to true only after the top bar button steps back in web history, and cleared when the
     * button leaves through onBackPressed. reloadWebview reads it.
     */
    var isReloadWebview = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        webScreen = intent.getStringExtra(Constant.WEB_SCREEN)
        val layout_idfaq = findViewById<LinearLayout>(R.id.layout_idfaq)
        // The FAQ strip starts hidden; only the FAQ branch of initFragment shows it.
        layout_idfaq.visibility = View.GONE

        // popBackStack only queues the pop, so the check below still sees the fragment that is
        // there at this moment. A new fragment is added only when the container is empty, as on a
        // fresh start.
        if (supportFragmentManager.findFragmentById(R.id.fl_webview) != null) {
            supportFragmentManager.popBackStack()
        }
        if (supportFragmentManager.findFragmentById(R.id.fl_webview) == null) {
            initFragment()
        }
    }

    /**
     * Wires the top bar back button. When isBackToWeb is true and the given WebView has history,
     * the button navigates inside the web content. Otherwise it behaves like the system back key.
     * The listener captures webView, so it acts on the WebView passed in the most recent call.
     */
    fun setBackTopBarClicked(isBackToWeb: Boolean, webView: WebView) {
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        btnBack.setOnClickListener {
            if (isBackToWeb && webView.canGoBack()) {
                if (webScreen == Constant.LOGIN_SCREEN) {
                    // On the login screen with the reset-password title showing, a fresh login
                    // fragment replaces the current one instead of stepping back through history.
                    // Any other title falls through to onBackPressed.
                    if (findViewById<TextView>(R.id.tvTitle).text ==
                            resources.getString(R.string.title_reset_pw)) {
                        showLoading()
                        val login = WebLoginFragment().newInstance("" +
                                "https://portal.example//{country_code}/login?appId=".replace("{country_code}",
                                        Util.getCurrentCountryCode(this)))
                        replaceFragment(R.id.fl_webview, login, "")
                    } else {
                        onBackPressed()
                    }
                } else {
                    if (webScreen == Constant.SELECT_REGISTER_SCREEN) {
                        // The FAQ strip is hidden again when stepping back on the register
                        // selection screen.
                        findViewById<View>(R.id.layout_idfaq).visibility = View.GONE
                    }
                    webView.goBack()
                    // Marks that the page reached by goBack should be reloaded when reloadWebview
                    // is called.
                    isReloadWebview = true
                    showLoading()
                }
                // After any in-web back step, the bar goes to the white style and the title is
                // cleared.
                refreshTopbar(true, "")
            } else {
                onBackPressed()
                isReloadWebview = false
            }
        }
    }

    /**
     * Reloads only when a top bar back step has set the flag; otherwise the call does nothing.
     */
    fun reloadWebview(webView: WebView) {
        if (isReloadWebview) {
            webView.reload()
        }
    }

    /**
     * Each branch fills the {country_code} placeholder with the current country code before
     * building the fragment. Some branches also append the app id.
     */
    private fun initFragment() {
        if (webScreen != null) {
            when (webScreen) {
                // termofservice
                Constant.TERM_SCREEN -> {
                    val termOfServiceFragment = BaseWebFragment().newInstance("https://portal.example//{country_code}/termofservice?appId="
                            .replace("{country_code}", Util.getCurrentCountryCode(this))
                            + Util.VALUE_APP_ID)
                    val titleTerm = getString(R.string.term)
                    refreshTopbar(false, titleTerm)
                    addFragment(R.id.fl_webview, termOfServiceFragment, "")
                }
                Constant.SELECT_REGISTER_SCREEN -> {
                    val selectRegisterFragment = WebSelectRegisterFragment().newInstance("https://portal.example//{country_code}/selectregis?appId=".replace("{country_code}",
                            Util.getCurrentCountryCode(this)))
                    refreshTopbar(true, "")
                    addFragment(R.id.fl_webview, selectRegisterFragment, "")
                }
                Constant.POLICY_SCREEN -> {
                    // The privacy policy URL is looked up per country from stored preferences
                    // rather than built from a template.
                    val privacyPolicyFragment = BaseWebFragment().newInstance(Pref.getPrivacyPolicy(this,
                            Util.getCurrentCountryCode(this)))
                    val titlePolicy = getString(R.string.policy)
                    refreshTopbar(false, titlePolicy)
                    addFragment(R.id.fl_webview, privacyPolicyFragment, "")
                }
                Constant.FAQ_SCREEN -> {
                    val faqFragment = BaseWebFragment().newInstance("https://portal.example//{country_code}/faq?appId=".replace("{country_code}",
                            Util.getCurrentCountryCode(this)) + Util.VALUE_APP_ID)
                    val titleFaq = getString(R.string.faq)
                    refreshTopbar(false, titleFaq)
                    // Only the FAQ screen shows the app id strip, and it fills that strip with the
                    // same app id value appended to the URL.
                    findViewById<View>(R.id.layout_idfaq).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_appId).text  = Util.VALUE_APP_ID
                    addFragment(R.id.fl_webview, faqFragment, "")
                }
                Constant.CONTACT_SCREEN -> {
                    val contactFragment = BaseWebFragment().newInstance("https://portal.example//{country_code}/contacts?appId=".replace("{country_code}",
                            Util.getCurrentCountryCode(this)) + Util.VALUE_APP_ID)
                    val titleContact = getString(R.string.title_contact)
                    refreshTopbar(false, titleContact)
                    addFragment(R.id.fl_webview, contactFragment, "")
                }
                Constant.LOGIN_SCREEN -> {
                    val webLoginFragment = WebLoginFragment().newInstance(
                            "https://portal.example//{country_code}/login?appId=".replace("{country_code}",
                            Util.getCurrentCountryCode(this)))
                    // refreshTopbar(true, ...) on the next line sets this same white background,
                    // so the bar ends up white either way.
                    findViewById<View>(R.id.topBarWeb).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    refreshTopbar(true, "")
                    addFragment(R.id.fl_webview, webLoginFragment, "")
                }
                Constant.CHANGE_MEMBER_SCREEN -> {
                    val webChangeMemberFragment = WebChangeMemberFragment().newInstance("https://portal.example//{country_code}/change_member_info?appId=".replace("{country_code}",
                            Util.getCurrentCountryCode(this)))
                    addFragment(R.id.fl_webview, webChangeMemberFragment, "")
                    val titleChangeMem = getString(R.string.title_change_memberinfor)
                    refreshTopbar(false, titleChangeMem)
                }
                Constant.CHANGE_PASS_SCREEN -> {
                    val webChangePassFragment = WebChangePassFragment().newInstance("https://portal.example//{country_code}/change_pw?appId=".replace("{country_code}",
                            Util.getCurrentCountryCode(this)))
                    addFragment(R.id.fl_webview, webChangePassFragment, "")
                    val titleChangePass = getString(R.string.title_change_pass)
                    refreshTopbar(false, titleChangePass)
                }
                Constant.MEMBER_AGREEMENT -> {
                    val memberAgreement = BaseWebFragment().newInstance("https://portal.example//{country_code}/member_agreement?appId="
                        .replace("{country_code}",
                        Util.getCurrentCountryCode(this)) + Util.VALUE_APP_ID)
                    val titleAgreement = getString(R.string.agreement)
                    refreshTopbar(false, titleAgreement)
                    addFragment(R.id.fl_webview, memberAgreement, "")
                }
                else -> {
                }
            }
        }
    }

    /**
     * Always replaces the title; an empty string clears it. true gives a white bar with the path
     * icon, and false gives a gray bar with the white back icon.
     */
    fun refreshTopbar(isTopBarWeb: Boolean, titleTopBar: String) {
        findViewById<TextView>(R.id.tvTitle).text = titleTopBar
        if (isTopBarWeb) {
            findViewById<View>(R.id.topBarWeb).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            findViewById<ImageView>(R.id.btnBack).setImageResource(R.drawable.path)
        } else {
            findViewById<View>(R.id.topBarWeb).setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
            findViewById<ImageView>(R.id.btnBack).setImageResource(R.drawable.ic_back_white)
        }
    }

    /**
     * For screens with their own WebView history, this finds the fragment in the container and
     * steps back one page if it can. The cast requires the fragment's type to match webScreen, and
     * view!! requires the fragment's view to exist. A mismatch or a missing view throws instead of
     * going back. The reset-password path keeps the cast valid because it swaps in another
     * WebLoginFragment.
     */
    override fun onBackPressed() {
        if (webScreen == Constant.LOGIN_SCREEN) {
            val webLoginFragment = supportFragmentManager.findFragmentById(R.id.fl_webview) as WebLoginFragment
            val webView = webLoginFragment.view!!.findViewById<WebView>(R.id.web_view)
            if (webView.canGoBack()) {
                webView.goBack()
                return
            }
        } else if (webScreen == Constant.SELECT_REGISTER_SCREEN) {
            val webSelectRegisterFragment = supportFragmentManager.findFragmentById(R.id.fl_webview) as WebSelectRegisterFragment
            val webViewSelectRegis = webSelectRegisterFragment.view!!.findViewById<WebView>(R.id.web_view)
            if (webViewSelectRegis.canGoBack()) {
                webViewSelectRegis.goBack()
                return
            }
        } else if (webScreen == Constant.CHANGE_MEMBER_SCREEN) {
            val changeMemberFragment = supportFragmentManager.findFragmentById(R.id.fl_webview) as WebChangeMemberFragment
            val webViewChangeMember = changeMemberFragment.view!!.findViewById<WebView>(R.id.web_view)
            if (webViewChangeMember.canGoBack()) {
                webViewChangeMember.goBack()
                return
            }
        } else if (webScreen == Constant.CHANGE_PASS_SCREEN) {
            val changePassFragment = supportFragmentManager.findFragmentById(R.id.fl_webview) as WebChangePassFragment
            val webViewChangePass = changePassFragment.view!!.findViewById<WebView>(R.id.web_view)
            if (webViewChangePass.canGoBack()) {
                webViewChangePass.goBack()
                return
            }
        } else if (webScreen == Constant.FAQ_SCREEN || webScreen == Constant.CONTACT_SCREEN
                || webScreen == Constant.TERM_SCREEN) {
            // FAQ, contact and terms screens share the plain BaseWebFragment. The policy and
            // member agreement screens are not listed here, so they skip history and go straight
            // to super.
            val baseWeb = supportFragmentManager.findFragmentById(R.id.fl_webview) as BaseWebFragment
            val webViewBaseWeb = baseWeb.view!!.findViewById<WebView>(R.id.web_view)
            if (webViewBaseWeb.canGoBack()) {
                webViewBaseWeb.goBack()
                return
            }
        }
        // Reached when the WebView has no history left, or when the screen has no history handling
        // here. The default back behaviour then runs.
        super.onBackPressed()
    }
}
