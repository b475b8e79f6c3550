/*
 * Gson model holding one privacy policy text per language key; any may be null.
 */
package com.norvania.app.model

import com.google.gson.annotations.SerializedName

class PrivacyPolicy {
    @SerializedName("twn")
    val twn: String? = null
    @SerializedName("en")
    val en: String? = null
    @SerializedName("jpn")
    val jpn: String? = null
}
