/*
 * Gson model of a response envelope: Code defaults to 0, while Message and Data may be null.
 */
package com.norvania.app.model

import com.google.gson.annotations.SerializedName

class UserInfor {
    @SerializedName("Code")
    val code: Int = 0
    @SerializedName("Message")
    val message: String? = null
    @SerializedName("Data")
    val dataUser: DataUser? = null
}
