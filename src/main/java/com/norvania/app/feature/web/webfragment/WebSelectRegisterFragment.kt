/*
 * Hosts the registration pages in a WebView and drives the flow from the native side. Every
 * navigation the page requests is intercepted. The address is turned by Util.getCookieName into
 * JSON and parsed into a ModelCookies. Its action picks an analytics event, an optional top-bar
 * restyle and the next portal page, built from a country-code template plus the app id. When a
 * page finishes, the fragment dismisses the spinner, chooses the keyboard mode, logs a screen view
 * and asks the hosting WebActivity to reload. The fragment expects its start link in the arguments
 * from newInstance and expects to live inside a WebActivity, which the casts below require.
 */
package com.norvania.app.feature.web.webfragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.base.BaseFragment
import com.norvania.app.feature.web.WebActivity
import com.norvania.app.model.ModelCookiesWeb
import com.norvania.app.util.Constant
import com.norvania.app.util.Pref
import com.norvania.app.util.Util

/**
 * The link property is filled by onCreate and loaded by onViewCreated. Every WebView lookup goes
 * through requireView, which throws IllegalStateException if a callback runs after the fragment's
 * view has been destroyed.
 */
class WebSelectRegisterFragment : BaseFragment() {

    /**
     * Builds a new fragment whose arguments hold the start address under the key "link"; onCreate
     * reads that same key, so the two must stay in step. It is an instance member, so a caller
     * needs some instance to call it on, and that receiver's own state is not touched.
     */
    fun newInstance(link: String): WebSelectRegisterFragment {
        val fragment = WebSelectRegisterFragment()
        val bundle = Bundle(1)
        bundle.putString("link", link)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, link keeps whatever value it already had; a bundle without the
        // key gives null from getString.
        if (arguments != null) {
            link = arguments!!.getString("link")
        }
    }

    /**
     * The layout must contain a WebView with id web_view, because every lookup in this fragment
     * uses that id.
     */
    override fun getResLayoutId(): Int {
        return R.layout.fragment_webview
    }

    /**
     * Order matters here: the keyboard and WebView are set up first, then the custom client is
     * attached, and only then is the first page loaded. Because of that order, the first page's
     * finish callback also runs the logging and keyboard logic below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSetKeyBoard()
        initWebView(requireView().findViewById(R.id.web_view))
        // Assigning a client replaces any client set earlier on this WebView, so this object alone
        // decides navigation and finish handling from here on.
        requireView().findViewById<WebView>(R.id.web_view).webViewClient =
            object : WebViewClient() {
                // Receives each navigation the page starts. The address is loaded into the same
                // WebView and also decoded as a command. Returning true means the WebView does not
                // also handle the navigation itself.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url != null) {
                        view?.loadUrl(url)
                    }
                    // The converted address must be JSON that fits ModelCookies; a null result
                    // throws here, before any action runs. The url itself may be null at this
                    // point, since only the loadUrl call above is guarded.
                    val cookiesJson = Util.getCookieName(url)!!
                    val model = Gson().fromJson(cookiesJson,
                        ModelCookiesWeb.ModelCookies::class.java)
                    // The spinner is shown for every action, including unmatched ones and those
                    // that close the activity; only onPageFinished dismisses it.
                    showLoading()
                    // Actions match only as exact strings, including the "sigup_" spellings and
                    // the "?prev=" suffixes. An action with no branch has no further effect beyond
                    // the load above. Each logging branch calls logEventApp with the same
                    // six-argument shape, where the screen code appears twice and a short event
                    // code comes last.
                    when (model.action) {
                        "signup_find-post" -> if ((activity as BaseActivity).isNetworkAvailable()) {
                            // The page script runs only while the network is available. Its
                            // callback arrives later on the main thread with the script's result,
                            // which is then opened outside the app.
                            val webview = requireView().findViewById<WebView>(R.id.web_view)
                            webview.evaluateJavascript(
                                "FIND_POST_LINK"
                            ) { value ->
                                // The script result comes back as a quoted JSON string
                                goToWebBrowser(value.replace("\"", ""))
                            }
                        } else {
                            // When offline, the WebView shows Constant.WEB_OFFLINE instead of
                            // running the script, so no browser is launched.
                            requireView().findViewById<WebView>(R.id.web_view)
                                .loadUrl(Constant.WEB_OFFLINE)
                        }
                        "mobile_termsofservice" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT1",
                                "利用規約",
                                "REGIST_TEL_INPUT1",
                                "CONTRACT"
                            )
                            // The activity's top bar is restyled before the new page starts, so
                            // the title is already visible while the spinner is up.
                            setTopBarWeb(getString(R.string.term))
                            // The "{country_code}" placeholder is replaced with the current code,
                            // and the app id is appended after "appId=". With a code "us" and an
                            // id "A1", the address ends in "/us/termofservice?appId=A1". The same
                            // terms template is built again in the signup and email terms
                            // branches.
                            loadingUrl(
                                "https://webportal.example//{country_code}/termofservice?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "sigup_termsofservice" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT4",
                                "利用規約",
                                "REGIST_TEL_INPUT4",
                                "CONTRACT"
                            )
                            // Same terms page and top bar as the mobile branch; only the logged
                            // screen code differs.
                            setTopBarWeb(getString(R.string.term))
                            loadingUrl(
                                "https://webportal.example//{country_code}/termofservice?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "sigup_privacypolicy" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT4",
                                "プライバシーポリシー",
                                "REGIST_TEL_INPUT4",
                                "PRIVACYPOLICY"
                            )
                            // Privacy pages take their address from Pref.getPrivacyPolicy, keyed
                            // by the current country code, rather than from a template. The result
                            // therefore depends on what was stored there for that code.
                            setTopBarWeb(getString(R.string.policy))
                            loadingUrl(
                                Pref.getPrivacyPolicy(context!!,
                                    Util.getCurrentCountryCode(context!!)),
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "mobile_privacypolicy" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT1",
                                "プライバシーポリシー",
                                "REGIST_TEL_INPUT1",
                                "PRIVACYPOLICY"
                            )
                            // Same stored privacy address as the signup branch; only the logged
                            // screen code differs.
                            setTopBarWeb(getString(R.string.policy))
                            loadingUrl(
                                Pref.getPrivacyPolicy(context!!,
                                    Util.getCurrentCountryCode(context!!)),
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "email_privacypolicy" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_EMAIL_INPUT1",
                                "プライバシーポリシー",
                                "REGIST_EMAIL_INPUT1",
                                "PRIVACYPOLICY"
                            )
                            // Same stored privacy address again, logged under the email input
                            // screen.
                            setTopBarWeb(getString(R.string.policy))
                            loadingUrl(
                                Pref.getPrivacyPolicy(context!!,
                                    Util.getCurrentCountryCode(context!!)),
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "email_termsofservice" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_EMAIL_INPUT1",
                                "利用規約",
                                "REGIST_EMAIL_INPUT1",
                                "CONTRACT"
                            )
                            // Terms page again, with the same template as the mobile branch but
                            // logged under the email input screen.
                            setTopBarWeb(getString(R.string.term))
                            loadingUrl(
                                "https://webportal.example//{country_code}/termofservice?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "email_ecode" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_EMAIL_INPUT1",
                                "次へ",
                                "REGIST_EMAIL_INPUT1",
                                "NEXT"
                            )
                            // Moves the email flow on to its code entry page. The top bar is not
                            // touched, so it keeps whatever style an earlier branch gave it.
                            loadingUrl(
                                "https://webportal.example//{country_code}/register/ecode?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "mobile_mcode" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT1",
                                "次へ",
                                "REGIST_TEL_INPUT1",
                                "NEXT"
                            )
                            // Phone counterpart of the email_ecode branch, leading to the mcode
                            // page with the same placeholder and app id handling.
                            loadingUrl(
                                "https://webportal.example//{country_code}/register/mcode?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "ecode_faq" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_EMAIL_INPUT2",
                                "こちら",
                                "REGIST_EMAIL_INPUT2",
                                "FAQ"
                            )
                            // The FAQ branches also reveal a panel in the activity and write the
                            // app id into it. Nothing in this fragment hides that panel again.
                            setTopBarWeb(getString(R.string.faq))
                            // Both views are looked up in the activity's layout, not the
                            // fragment's, so the host must provide layout_idfaq and tv_appId.
                            val layoutIdFaq = activity!!.findViewById<LinearLayout>(R.id.layout_idfaq)
                            layoutIdFaq.visibility = View.VISIBLE
                            val tv_appId = activity!!.findViewById<TextView>(R.id.tv_appId)
                            tv_appId.text = Util.VALUE_APP_ID
                            loadingUrl(
                                "https://webportal.example//{country_code}/faq?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "mcode_faq" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT2",
                                "こちら",
                                "REGIST_TEL_INPUT2",
                                "FAQ"
                            )
                            // Same as ecode_faq apart from the logged screen code.
                            setTopBarWeb(getString(R.string.faq))
                            val layoutIdFaq = activity!!.findViewById<LinearLayout>(R.id.layout_idfaq)
                            layoutIdFaq.visibility = View.VISIBLE
                            val tv_appId = activity!!.findViewById<TextView>(R.id.tv_appId)
                            tv_appId.text = Util.VALUE_APP_ID
                            loadingUrl(
                                "https://webportal.example//{country_code}/faq?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "passwordsettings_signup" -> {
                            // Only type "ecode" logs the email step; any other value, null
                            // included, logs the phone step. Both cases lead to the same signup
                            // page.
                            if (model.type != "ecode") {
                                (activity as BaseActivity).logEventApp(
                                    "Webview",
                                    "イベント",
                                    "REGIST_TEL_INPUT3",
                                    "次へ",
                                    "REGIST_TEL_INPUT3",
                                    "NEXT"
                                )
                            } else {
                                (activity as BaseActivity).logEventApp(
                                    "Webview",
                                    "イベント",
                                    "REGIST_EMAIL_INPUT3",
                                    "次へ",
                                    "REGIST_EMAIL_INPUT3",
                                    "NEXT"
                                )
                            }
                            loadingUrl(
                                "https://webportal.example//{country_code}/register/signup?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "ecode_passwordsettings?prev=ecode" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_EMAIL_INPUT2",
                                "次へ",
                                "REGIST_EMAIL_INPUT2",
                                "NEXT"
                            )
                            // The "prev=ecode" query is part of the template, so the app id
                            // follows after "&appId=". onPageFinished compares against this same
                            // full address.
                            loadingUrl(
                                "https://webportal.example//{country_code}/register/passwordsettings?prev=ecode&appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "mcode_passwordsettings?prev=mcode" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT2",
                                "次へ",
                                "REGIST_TEL_INPUT2",
                                "NEXT"
                            )
                            // Phone counterpart of the ecode password step; onPageFinished tells
                            // the two apart only by the prev value.
                            loadingUrl(
                                "https://webportal.example//{country_code}/register/passwordsettings?prev=mcode&appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "selectregis_membernologin" -> activity!!.finish()
                        "selectregis_mobile" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "SELECT_REGIST",
                                "電話番号で登録",
                                "SELECT_REGIST",
                                "REGIST_TEL"
                            )
                            // Starts the phone registration path from the selection page.
                            // onPageFinished later logs REGIST_TEL_INPUT1 when this exact address
                            // finishes.
                            loadingUrl(
                                "https://webportal.example//{country_code}/register/mobile?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "selectregis_email" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "SELECT_REGIST",
                                "メールアドレスで登録",
                                "SELECT_REGIST",
                                "REGIST_EMAIL"
                            )
                            // Starts the email registration path; a finished load of this exact
                            // address is logged as REGIST_EMAIL_INPUT1.
                            loadingUrl(
                                "https://webportal.example//{country_code}/register/email?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)
                                ) + Util.VALUE_APP_ID,
                                requireView().findViewById(R.id.web_view)
                            )
                        }
                        "signup_complete" -> {
                            (activity as BaseActivity).logEventApp(
                                "Webview",
                                "イベント",
                                "REGIST_TEL_INPUT4",
                                "登録 ",
                                "REGIST_TEL_INPUT4",
                                "REGIST"
                            )
                            // The token "1" is stored before the result is set and the activity
                            // closes. A caller waiting for RESULT_OK can therefore read the stored
                            // token.
                            Pref.saveToken(context!!, "1")
                            activity!!.setResult(Activity.RESULT_OK)
                            activity!!.finish()
                        }
                    }
                    return true
                }

                // Runs after each page load, including the first. It ends the spinner, passes the
                // app id to the page, swaps in offline content when needed, sets the keyboard
                // mode, logs the screen, and then asks WebActivity to reload.
                override fun onPageFinished(view: WebView?, url: String?) {
                    dismissLoading()
                    // A null view throws here, before the offline and logging steps.
                    setAppIdToWebView(view!!)
                    super.onPageFinished(view, url)
                    // Skips the offline check when the fragment is no longer attached to an
                    // activity.
                    if (activity != null) {
                        // While offline, the already loaded page is handed to
                        // Util.getContentOffline together with the context.
                        if (!(activity as BaseActivity).isNetworkAvailable()) {
                            Util.getContentOffline(context!!, view)
                        }
                    }
                    // A detached fragment has no context, so the keyboard and screen-logging block
                    // below is skipped entirely in that case.
                    if (context != null) {
                        // The signup page resizes with the keyboard; other pages pan
                        if (url.toString().contains(
                                "https://webportal.example//{country_code}/register/signup?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)))
                            || url.toString().contains(
                                "https://webportal.example//{country_code}/register/signup?appId=".replace(
                                    "{country_code}",
                                    Util.getCurrentCountryCode(context!!)))
                        ) {
                            // The contains test matches the signup address only up to "appId=", so
                            // any app id after it still selects resize mode. The equality checks
                            // further down need the exact id.
                            activity!!.window
                                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                        } else {
                            activity!!.window
                                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                        }
                        // Each branch compares the whole address for equality with the template
                        // and the app id after "appId=", as the pages are loaded.
                        if (url == "https://webportal.example//{country_code}/register/email?appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_EMAIL_INPUT1"
                            )
                        } else if (url == "https://webportal.example//{country_code}/register/mobile?appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_TEL_INPUT1"
                            )
                        } else if (url == "https://portal.example//{country_code}/selectregis?appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "SELECT_REGIST"
                            )
                        } else if (url == "https://webportal.example//{country_code}/register/ecode?appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_EMAIL_INPUT2"
                            )
                        } else if (url == "https://webportal.example//{country_code}/register/passwordsettings?prev=ecode&appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_EMAIL_INPUT3"
                            )
                        } else if (url == "https://webportal.example//{country_code}/register/signup?appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_EMAIL_INPUT4"
                            )
                        } else if (url == "https://webportal.example//{country_code}/register/mcode?appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_TEL_INPUT2"
                            )
                        } else if (url == "https://webportal.example//{country_code}/register/passwordsettings?prev=mcode&appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_TEL_INPUT3"
                            )
                        } else if (url == "https://webportal.example//{country_code}/register/signup?appId=".replace(
                                "{country_code}",
                                Util.getCurrentCountryCode(context!!)
                            ) + Util.VALUE_APP_ID
                        ) {
                            (activity as BaseActivity).logScreenApp(
                                "Webview",
                                "画面表示完了",
                                "REGIST_TEL_INPUT4"
                            )
                        }
                    }
                    // The cast requires the host to be a WebActivity. The reload flag is cleared
                    // only after reloadWebview returns, on every page finish.
                    if (activity != null) {
                        (activity as WebActivity).reloadWebview(requireView().findViewById(R.id.web_view))
                        (activity as WebActivity).isReloadWebview = false
                    }
                }
            }
        // The app id is joined to link with no separator, so link must already end exactly where
        // the id belongs, for example just after "appId=".
        val url = link + Util.VALUE_APP_ID
        // After the first load, the activity's back button is bound to this WebView through
        // setBackTopBarClicked.
        loadingUrl(url, requireView().findViewById(R.id.web_view))
        (activity as WebActivity).setBackTopBarClicked(true,
            requireView().findViewById(R.id.web_view))
    }

    /**
     * Opens the address in whichever app handles browsable VIEW intents. Uri.parse does not check
     * the text, and startActivity throws ActivityNotFoundException when no app can handle it.
     */
    private fun goToWebBrowser(link: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }

    /**
     * Changes views owned by the activity: it sets the title text, a gray background and a white
     * back icon. Nothing in this fragment restores the earlier style, so the change lasts for
     * later pages.
     */
    private fun setTopBarWeb(title: String) {
        activity!!.findViewById<TextView>(R.id.tvTitle).text = title
        activity!!.findViewById<View>(R.id.topBarWeb).setBackgroundColor(
            ContextCompat.getColor(context!!,
                R.color.gray))
        activity!!.findViewById<ImageView>(R.id.btnBack)
            .setImageResource(R.drawable.ic_back_white)
    }
}
