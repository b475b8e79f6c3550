/*
 * Shows a single link in the layout's WebView and logs a screen event when certain known pages
 * finish loading. newInstance puts the link into the fragment arguments, onCreate reads it back,
 * and onViewCreated loads it. Before loading, onViewCreated sets the keyboard mode, the WebView
 * setup, the cache mode and a page-finished client. When a page finishes, that client hides the
 * loading indicator, swaps in offline content if the activity reports no network, and compares the
 * URL against page addresses built from the current country code. onResume switches the WebView to
 * software rendering, and onStop hides the loading indicator again.
 */
package com.norvania.app.feature.web.webfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norvania.app.R
import com.norvania.app.base.BaseActivity
import com.norvania.app.base.BaseFragment
import com.norvania.app.feature.web.WebActivity
import com.norvania.app.util.Pref
import com.norvania.app.util.Util

open class BaseWebFragment: BaseFragment() {

    /**
     * Builds a new fragment rather than configuring this one; its arguments carry the link under
     * the key "link", which onCreate reads back.
     */
    fun newInstance(link: String): BaseWebFragment {
        val baseWebFragment = BaseWebFragment()
        val args = Bundle(1)
        args.putString("link", link)
        baseWebFragment.arguments = args
        return baseWebFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, link keeps its existing value; with arguments but no "link" key,
        // getString gives null.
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

        // ADJUST_PAN pans the window instead of resizing it when the soft keyboard opens; the
        // other two fragments use ADJUST_RESIZE.
        activity!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        initSetKeyBoard()
        initWebView(requireView().findViewById(R.id.web_view))
        // Cached copies are used whenever present, even if stale, and the network only on a miss.
        // Setting this after initWebView means it replaces any cache mode chosen there.
        requireView().findViewById<WebView>(R.id.web_view).settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        requireView().findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                dismissLoading()
                super.onPageFinished(view, url)
                // Offline content replaces the page only when the activity's network check fails
                // and the callback passed a WebView.
                if (activity != null && !(activity as BaseActivity).isNetworkAvailable() && view != null) {
                    Util.getContentOffline(context!!, view)
                }
                // Log the screen event for known static pages
                when {
                    // The template's {country_code} is replaced with the current code and the app
                    // id appended, as WebActivity loads it, and the URL must match exactly. A null
                    // url becomes "null", so no branch matches and nothing is logged.
                    url.toString() == "https://portal.example//{country_code}/termofservice?appId=".replace("{country_code}", Util.getCurrentCountryCode(context!!)) + Util.VALUE_APP_ID -> {
                        (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "CONTRACT")
                    }
                    url.toString() == "https://portal.example//{country_code}/faq?appId=".replace("{country_code}", Util.getCurrentCountryCode(context!!)) + Util.VALUE_APP_ID ->  (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "FAQ")

                    // The privacy-policy address is read from preferences for the current country
                    // code rather than built from a template, so it matches whatever URL is stored
                    // there.
                    url.toString() == Pref.getPrivacyPolicy(context!!, Util.getCurrentCountryCode(context!!)) -> {
                        (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "PRIVACYPOLICY")
                    }
                    url.toString() == "https://portal.example//{country_code}/contacts?appId=".replace("{country_code}", Util.getCurrentCountryCode(context!!)) + Util.VALUE_APP_ID -> (activity as BaseActivity).logScreenApp("Webview", "画面表示完了", "CONTACT_US")
                }
            }
        }
        // Loaded last, so the cache mode and client set above apply to the very first request.
        loadingUrl(link, requireView().findViewById(R.id.web_view))

        (activity as WebActivity).setBackTopBarClicked(false, requireView().findViewById(R.id.web_view))
    }

    override fun onResume() {
        super.onResume()
        // Software rendering is set again on every resume; requireView needs the view to exist,
        // which holds between onViewCreated and onDestroyView.
        requireView().findViewById<WebView>(R.id.web_view).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun onStop() {
        super.onStop()
        // Hides the loading indicator when the fragment stops, in case a load that was cut short
        // never reached onPageFinished.
        dismissLoading()
    }
}
