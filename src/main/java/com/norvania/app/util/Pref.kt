/*
 * Stores and reads small pieces of app state in one private SharedPreferences file: the selected
 * card, a token, cached JSON for user and point info, the privacy policy text for each language,
 * and a brightness value. Every method reopens the same named file and every save uses apply().
 * Writes are therefore visible to later reads in the same process at once, while the disk write
 * happens in the background. String getters never return null; a missing value becomes a default
 * or an empty string.
 */
package com.norvania.app.util

import android.content.Context
import android.content.SharedPreferences

import com.norvania.app.model.PrivacyPolicy

object Pref {

    fun getCurrentCard(context: Context): String {
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // Falls back to Constant.TAIWAN when no card has been saved.
        val currentCard = pref.getString(CURRENT_CARD, Constant.TAIWAN).orEmpty()
        return currentCard
    }

    fun saveCurrentCard(context: Context, currentCard: String?) {
        // A null card is ignored, so the previous value stays in place instead of being cleared.
        if (currentCard != null) {
            val pref: SharedPreferences =
                context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(CURRENT_CARD, currentCard)
            editor.apply()
        }
    }

    fun saveToken(context: Context, token: String?) {
        // Same null rule as saveCurrentCard: passing null keeps the old token.
        if (token != null) {
            val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(TOKEN, token)
            editor.apply()
        }
    }

    fun getToken(context: Context): String {
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        return pref.getString(TOKEN, "").orEmpty()
    }

    fun savePrivacyPolicy(context: Context, data: PrivacyPolicy) {
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // The three languages are written in one batch. A null field removes that key, because
        // putString with null behaves like remove, and the getter then returns an empty string.
        editor.apply {
            putString(PRIVACYPOLICY_TWN, data.twn)
            putString(PRIVACYPOLICY_EN, data.en)
            putString(PRIVACYPOLICY_JPN, data.jpn)
            apply()
        }
    }

    fun getPrivacyPolicy(context: Context, countryCode: String): String {
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // Chooses by exact code: jpn and en select their own keys, and every other value falls
        // back to the Taiwan text. For example, "fr" returns the twn text.
        return if (countryCode == Constant.COUNTRY_CODE_JPN) pref.getString(PRIVACYPOLICY_JPN, "")
            .orEmpty() else if (countryCode == Constant.COUNTRY_CODE_EN) pref.getString(
            PRIVACYPOLICY_EN,
            ""
        ).orEmpty()
        else
            pref.getString(PRIVACYPOLICY_TWN, "")
                .orEmpty()
    }

    fun saveBrightnessDeviceFirst(context: Context, brightness: Float){
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // Overwrites any earlier value on every call.
        editor.apply {
            putFloat(BRIGHTNESS, brightness)
            apply()
        }
    }

    fun getBrightnessDeviceFirst(context: Context): Float{
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // Returns 0f when nothing has been saved.
        return pref.getFloat(BRIGHTNESS, 0f)
    }

    fun saveCurrentInfor(context: Context, json: String?) {
        // Stores the raw JSON text unparsed. A null argument leaves the previous JSON in place.
        if (json != null) {
            val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(CURRENT_INFOR_JSON, json)
            editor.apply()
        }
    }

    fun getCurrentInfor(context: Context): String {
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        val currentInfor = pref.getString(CURRENT_INFOR_JSON, "").orEmpty()
        return currentInfor
    }

    fun saveCurrentPointInfo(context: Context, json: String?) {
        // Same pattern as saveCurrentInfor: raw JSON is stored, and null is ignored.
        if (json != null) {
            val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            val editor = pref.edit()
            editor.putString(CURRENT_POINT_INFO, json)
            editor.apply()
        }
    }

    fun getCurrentPointInfo(context: Context): String {
        val pref: SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        val currentPointInfor = pref.getString(CURRENT_POINT_INFO, "").orEmpty()
        return currentPointInfor
    }

    /**
     * Name of the one file every method opens. Changing it, or any key below, makes previously
     * saved values unreachable.
     */
    private const val NAME = "norvania"

    private const val CURRENT_CARD = "current_card"

    private const val CURRENT_INFOR_JSON = "current_infor_json"

    private const val CURRENT_POINT_INFO = "current_point_info_json"

    private const val TOKEN = "token"

    private const val PRIVACYPOLICY_TWN = "privacy_policy_twn"

    private const val PRIVACYPOLICY_EN = "privacy_policy_en"

    private const val PRIVACYPOLICY_JPN = "privacy_policy_jpn"

    private const val BRIGHTNESS = "current_brightness"

}
