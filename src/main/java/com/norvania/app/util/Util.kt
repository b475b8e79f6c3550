/*
 * Helpers that map the locale to a country code, read and clear a token cookie through the system
 * CookieManager, read screen size and window brightness, and inject offline text into a WebView.
 * VALUE_APP_ID is a mutable process-wide string, exposed to Java as a static field.
 */
package com.norvania.app.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView

import com.norvania.app.R

import java.net.URLDecoder
import java.util.Locale

object Util {
    @JvmStatic
    var VALUE_APP_ID = ""

    /**
     * Uses only the first two characters of the default locale: zh maps to twn, ja to jpn, and
     * anything else to en. For example, ja_JP gives jpn and fr_FR gives en.
     */
    fun getCurrentCountryCode(context: Context): String {
        val languageCountry = Locale.getDefault().toString()
        val language = languageCountry.substring(0, 2)
        return if (language == Constant.CHINA_LOCALE) {
            Constant.COUNTRY_CODE_TWN
        } else {
            if (language == Constant.JAPAN_LOCALE) {
                Constant.COUNTRY_CODE_JPN
            } else Constant.COUNTRY_CODE_EN
        }
    }

    /**
     * Finds the first cookie entry whose text contains "token", URL-decodes the part after "=",
     * and strips a leading or trailing twn, jpn or en. For example, token=abc123en gives abc123.
     * Returns an empty string when the URL has no cookies or no entry matches.
     */
    fun getCookieName(url: String?): String? {
        val cookies = CookieManager.getInstance().getCookie(url) ?: return ""
        val cookieEntries = cookies.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var value: String? = null
        var nameValue: Array<String>
        var isFound = false
        for (entry in cookieEntries) {
            if (entry.contains("token")) {
                nameValue = entry.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                isFound = true
                value = URLDecoder.decode(nameValue.getOrElse(1) { "" }, "UTF-8")
                break
            }
        }
        return if (isFound) {
            value?.replace(Regex("^(twn|jpn|en)|(twn|jpn|en)$"), "")
        } else ""
    }

    fun clearCookies(url: String?) {
        if (getCookieName(url) != null) {
            // removeAllCookie clears cookies for every site, not only for url.
            CookieManager.getInstance().removeAllCookie()
        }
    }

    fun getWidthScreen(context: Context): Int {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // Pixel size of the default display as reported by getMetrics. The height getter below
        // works the same way.
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun getHeightScreen(context: Context): Int {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    fun getBrightness(activity: Activity): Float {
        // A negative value means the window sets no override and the system brightness applies.
        return activity.window.attributes.screenBrightness
    }

    fun setBrightness(activity: Activity, brightness: Float) {
        val layout: WindowManager.LayoutParams = activity.window.attributes
        layout.screenBrightness = brightness
        // The change takes effect only when the attributes are reassigned; editing the returned
        // object alone does not apply it.
        activity.window.attributes = layout
    }

    fun getContentOffline(context: Context, webView: WebView) {
        // The string resource is placed inside a single-quoted JavaScript literal, so it must not
        // contain an unescaped single quote or a line break.
        val cmd =
            "javascript:(function(){document.getElementById('offline').innerHTML = '" + context.resources.getString(
                R.string.content_offline
            ) + "';})()"
        webView.loadUrl(cmd)
    }
}
