/*
 * Hosts the change-password web page and closes itself when the page signals completion. The link
 * comes through the arguments set by newInstance. It is loaded with the app id appended once the
 * WebView and its client are set up. The app id is pushed into the WebView once before loading,
 * then again on each resource load and each finished page. Each navigation is reloaded in place
 * and its URL is decoded into a ModelCookies action; the completion action finishes the activity
 * and logs a registration event.
 */
package com.norvania.app.feature.web.webfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.base.BaseFragment
import com.norvania.app.feature.web.WebActivity
import com.norvania.app.model.ModelCookiesWeb
import com.norvania.app.util.Util

class WebChangePassFragment: BaseFragment() {

    fun newInstance(link: String): WebChangePassFragment {
        val fragment = WebChangePassFragment()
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

        activity!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        initSetKeyBoard()
        initWebView(requireView().findViewById(R.id.web_view))

        // Applied once before the client exists or any page has loaded; the client below applies
        // it again as pages and resources load.
        setAppIdToWebView(requireView().findViewById(R.id.web_view))

        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                dismissLoading()
                // view!! throws if the callback passes null; the app id is set before
                // super.onPageFinished runs.
                setAppIdToWebView(view!!)
                super.onPageFinished(view, url)
                if (activity != null) {
                    // When offline, the page content is replaced and nothing is logged; only a
                    // page that finishes while online is logged as CHANGE_PW.
                    if (!(activity as BaseActivity).isNetworkAvailable()) {
                        Util.getContentOffline(context!!, view)
                    } else {
                        (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "CHANGE_PW")
                    }
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }

                // The !! throws if getCookieName returns null; any action other than
                // changepassword_complete leaves only the reload in effect.
                if ( Gson().fromJson(Util.getCookieName(url)!!, ModelCookiesWeb.ModelCookies::class.java).action == "changepassword_complete") {
                    // The event is logged after finish, through the same activity reference.
                    activity!!.finish()
                    (activity as BaseActivity).logEventApp("Webview", "Webview", "CHANGE_PW", "登録", "CHANGE_PW", "REGIST")
                }
                // Returning true stops the WebView from loading the URL a second time, since
                // loadUrl above already did.
                return true
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                setAppIdToWebView(view!!)
            }
        }

        // Loaded last, so the client set above receives the first page's callbacks.
        loadingUrl(link + Util.VALUE_APP_ID, requireView().findViewById(R.id.web_view))

        (activity as WebActivity).setBackTopBarClicked(false, requireView().findViewById(R.id.web_view))
    }
}
