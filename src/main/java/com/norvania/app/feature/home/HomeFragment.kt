/*
 * Shows a web page in a WebView tab and turns certain link clicks from that page into actions.
 * newInstance puts a link in the arguments and onCreate copies it into link. onViewCreated then
 * sets up the WebView and its client, and loads link plus the app id only when the main view pager
 * is on item 0. When a page finishes, the client hides the loading indicator and either logs the
 * screen or shows offline content. Each intercepted URL is loaded in the same WebView and then
 * parsed for a JSON action, which may read a link from page JavaScript and open it in an external
 * app.
 */
package com.norvania.app.feature.home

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
import com.norvania.app.model.ModelCookiesWeb
import com.norvania.app.util.Constant
import com.norvania.app.util.Util
import com.norvania.app.view.CustomViewPager

class HomeFragment : BaseFragment() {

    override fun getResLayoutId(): Int {
        return R.layout.fragment_home
    }


    /**
     * Called on an existing instance, it returns a new fragment whose arguments hold the given
     * link under "link".
     */
    fun newInstance(link: String): HomeFragment {
        val fragment = HomeFragment()
        val bundle = Bundle(1)
        bundle.putString("link", link)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, link keeps whatever value it already had.
        if (arguments != null) {
            link = arguments!!.getString("link")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pan mode moves the window to keep the focused field visible instead of resizing the
        // layout.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initSetKeyBoard()
        initWebView(view.findViewById(R.id.web))
        // Assigned after initWebView, so this client is the one in effect for the view.
        requireView().findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The loading indicator is dismissed on every finished page, whether or not the
                // network is available.
                dismissLoading()
                super.onPageFinished(view, url)
                activity?.apply {
                    if ((this as BaseActivity).isNetworkAvailable()) {
                        logScreenApp("Webview", "画面表示完了", "HOME")
                    } else {
                        Util.getContentOffline(
                            this@HomeFragment.context!!,
                            view
                        )
                    }

                }
            }

            // Each non-null URL is loaded in the same WebView first and is then parsed for an
            // action; returning true stops WebView from loading it again itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                // The action to perform is passed as JSON inside the URL
                val cookies = Util.getCookieName(url)!!
                // An action that matches none of the branches below leaves only the page load done
                // above.
                val cookiesItem: ModelCookiesWeb.ModelCookies =
                    Gson().fromJson(cookies, ModelCookiesWeb.ModelCookies::class.java)
                when (cookiesItem.action) {
                    "home_matsumotokiyoshi-tw" -> {
                        // Each action reads a named JavaScript value from the page, and the
                        // callback gets it JSON-encoded, so its double quotes are stripped before
                        // opening; for example, "\"abc\"" becomes abc.
                        if ((activity as BaseActivity).isNetworkAvailable()) {
                            requireView().findViewById<WebView>(R.id.web)
                                .evaluateJavascript("HOME_BANNER_LINK_TW") { value: String ->
                                    this@HomeFragment.goToWebBrowser(value.replace("\"", ""))
                                }
                        } else {
                            // Offline, the offline page is loaded instead of opening anything
                            // outside the app.
                            requireView().findViewById<WebView>(R.id.web)
                                .loadUrl(Constant.WEB_OFFLINE)
                        }
                    }
                    "home_matsumotokiyoshi-cn" -> {
                        if ((activity as BaseActivity).isNetworkAvailable()) {
                            requireView().findViewById<WebView>(R.id.web)
                                .evaluateJavascript("HOME_BANNER_LINK_CN") { value: String ->
                                    this@HomeFragment.goToWebBrowser(value.replace("\"", ""))
                                }
                        } else {
                            requireView().findViewById<WebView>(R.id.web)
                                .loadUrl(Constant.WEB_OFFLINE)
                        }
                    }
                    "home_membership" -> {
                        if ((activity as BaseActivity).isNetworkAvailable()) {
                            requireView().findViewById<WebView>(R.id.web)
                                .evaluateJavascript("HOME_MEMBERSHIP_LINK") { value: String ->
                                    this@HomeFragment.goToWebBrowser(
                                        value.replace("\"", "")
                                    )
                                }
                        } else {
                            requireView().findViewById<WebView>(R.id.web)
                                .loadUrl(Constant.WEB_OFFLINE)
                        }
                    }
                }
                return true
            }
        }

        // Only load the page when this tab is the one shown
        if (activity!!.findViewById<CustomViewPager>(R.id.mainViewPager).currentItem == 0) {
            // Util.VALUE_APP_ID is appended directly to link with no separator added.
            val paramsRequest = link + Util.VALUE_APP_ID
            loadingUrl(paramsRequest, requireView().findViewById(R.id.web))
        } else {
            // On other tabs only the loading indicator is hidden and nothing is loaded.
            dismissLoading()
        }
    }

    /**
     * ACTION_VIEW with CATEGORY_BROWSABLE hands the link to an app that can open it from a
     * browser-style link; if none can, startActivity throws ActivityNotFoundException.
     */
    private fun goToWebBrowser(link: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }
}
