/*
 * Base for the app's fragments. It keeps the host as mContext and forwards loading and dialog
 * requests to it by casting to IBaseActivity, so the host must implement that interface. Most
 * forwards do nothing, or return null, when the fragment is detached or its activity is finishing.
 * It inflates the layout a subclass names and sets up WebViews, loading either the given page or
 * an offline page by the host's network check.
 */
package com.norvania.app.base

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.norvania.app.util.Constant
import com.norvania.app.util.Util
import com.norvania.app.view.DialogMessage

abstract class BaseFragment : Fragment {
    /**
     * Set by the context constructor or by onAttach.
     */
    var mContext: Context? = null
    var link: String? = null

    constructor() {}

     constructor(context: Context) {
        mContext = context
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mContext = context
    }

    @LayoutRes
    open fun getResLayoutId(): Int {
        return 0
    }
    /**
     * The view made by onCreateView; throws while there is none.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(getResLayoutId(), container,false)
    }

    fun showLoading() {
        if (mContext != null && activity != null) {
            if (!activity!!.isFinishing) {
                (mContext as IBaseActivity).showLoading()
            }
        }
    }
    fun dismissLoading() {
        if (mContext != null && activity != null) {
            if (!activity!!.isFinishing) {
                (mContext as IBaseActivity).dismissLoading()
            }
        }
    }

    fun showDialogError(msg: String): DialogMessage? {
        if (mContext != null && activity != null) {
            if (!activity!!.isFinishing) {
               return (mContext as IBaseActivity).showDialogError(msg)
            }
        }
        return null
    }
    fun forceDismissLoading() {
        // Unlike the other forwards, this checks only mContext, so it still runs while the
        // activity is finishing.
        if (mContext == null) return
        (mContext as IBaseActivity).forceDismissLoading()
    }

    fun showDialogSuccess(msg: String): DialogMessage? {
        if (mContext != null && activity != null) {
            if (!activity!!.isFinishing) {
                return (mContext as IBaseActivity).showDialogSuccess(msg)
            }
        }
        return null
    }
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebView(webView: WebView) {
        // Loading is shown before any page starts. The settings enable JavaScript and DOM storage
        // and fit the page to the view's width. The view draws in software.
        showLoading()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.builtInZoomControls = false
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)


    }
    fun initSetKeyBoard(){
        // The fragment must be attached, since activity!! throws otherwise.
        activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
    }

fun setAppIdToWebView(webView: WebView){
    if(context == null) return
    // Runs a script in the current page that writes Util.VALUE_APP_ID into the element with id
    // appId, so the page must already be loaded with that element.
    webView.loadUrl("javascript:(function(){document.getElementById('appId').value = '" + Util.VALUE_APP_ID + "';})()")

    }
    fun loadingUrl(url: String?, webView: WebView){
        // Needs a BaseActivity host. When online, a null url loads nothing. When offline, url is
        // ignored and Constant.WEB_OFFLINE loads instead.
        if((activity as BaseActivity).isNetworkAvailable()){
                url?.let { webView.loadUrl(it) }
        } else {
            webView.loadUrl(Constant.WEB_OFFLINE)
        }
    }
}
