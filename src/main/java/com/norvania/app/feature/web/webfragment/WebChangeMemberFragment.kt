/*
 * Hosts the change-member-info web page and reacts to actions the page signals through its
 * navigations. newInstance packs the link into the arguments, onCreate reads it back, and
 * onViewCreated sets up the WebView and installs a client before loading the link with the app id
 * appended. Each navigation is reloaded in the same WebView, and its URL is decoded through
 * Util.getCookieName and Gson into a ModelCookies action. A completion action closes this screen
 * and starts MainActivity. A find-post action either opens a link read from the page in an
 * external app or shows the offline page. Each resource load reapplies the app id, and each
 * finished page logs the screen.
 */
package com.norvania.app.feature.web.webfragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.base.BaseFragment
import com.norvania.app.feature.main.MainActivity
import com.norvania.app.feature.web.WebActivity
import com.norvania.app.model.ModelCookiesWeb
import com.norvania.app.util.Constant
import com.norvania.app.util.Util

class WebChangeMemberFragment: BaseFragment() {

    fun newInstance(link: String): WebChangeMemberFragment {
        val fragment = WebChangeMemberFragment()
        val args = Bundle(1)
        args.putString("link", link)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.arguments != null) {
            this.link = this.arguments!!.getString("link")
        }
    }

    override fun getResLayoutId(): Int {
        return R.layout.fragment_webview
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, instead of panning it.
        activity!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        initSetKeyBoard()
        initWebView(requireView().findViewById(R.id.web_view))

        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                dismissLoading()
                super.onPageFinished(view, url)

                // The screen event is logged on every finished page, including navigations inside
                // the form and the offline page.
                if (activity != null) {
                    if (view != null && !(activity as BaseActivity).isNetworkAvailable()) {
                        Util.getContentOffline(context!!, view)
                    }
                    (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "CHANGE_MEMBER_INFO")
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The URL is loaded here and true is returned below, so the WebView never handles
                // a navigation on its own and every URL stays in this WebView.
                if (url != null && view != null) {
                    view.loadUrl(url)
                }

                // The URL is passed to Util.getCookieName and the result is parsed as JSON into
                // ModelCookies, of which only the action is read; the !! throws if getCookieName
                // returns null.
                val action = Gson().fromJson(Util.getCookieName(url)!!, ModelCookiesWeb.ModelCookies::class.java).action
                // Any other action, including null, leaves only the reload above in effect.
                if (action == "changememberinfor_complete") {
                    // This activity is finished first, then MainActivity starts with the
                    // change-member request code. The event is still logged through the same
                    // activity reference.
                    activity!!.finish()
                    startActivityForResult(Intent(context!!, MainActivity::class.java), Constant.REQ_CODE_CHANGE_MEMBER)
                    (activity as BaseActivity).logEventApp("Webview", "Webview", "CHANGE_MEMBER_INFO", "登録", "CHANGE_MEMBER_INFO", "REGIST")
                } else if (action == "signup_find-post") {
                    // With network, the page's FIND_POST_LINK value is read by script. The
                    // callback receives it as a JSON string, so the double quotes are stripped
                    // before it is opened; for example, "abc" with quotes becomes abc.
                    if ((activity as BaseActivity).isNetworkAvailable()) {
                        requireView().findViewById<WebView>(R.id.web_view).evaluateJavascript("FIND_POST_LINK") { s ->
                            goToWebBrowser(
                                s.replace(
                                    "\"",
                                    ""
                                )
                            )
                        }
                    } else {
                        // Without network, the WebView shows the fixed offline page instead of
                        // opening another app.
                        requireView().findViewById<WebView>(R.id.web_view).loadUrl(Constant.WEB_OFFLINE)
                    }
                }
                return true
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // The app id is reapplied for each resource the page loads; view!! throws if the
                // callback passes null.
                setAppIdToWebView(view!!)
            }
        }

        // Util.VALUE_APP_ID is joined directly onto the link with no separator added.
        loadingUrl(link + Util.VALUE_APP_ID, requireView().findViewById(R.id.web_view))

        (activity as WebActivity).setBackTopBarClicked(false, requireView().findViewById(R.id.web_view))
    }

    /**
     * ACTION_VIEW with the BROWSABLE category hands the link to another app, such as a browser;
     * startActivity throws ActivityNotFoundException if no app can handle it.
     */
    private fun goToWebBrowser( link: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }
}
