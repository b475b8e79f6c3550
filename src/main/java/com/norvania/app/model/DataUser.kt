/*
 * Holds a member's profile and card data, filled by Gson from the key in each SerializedName, and
 * passable as a Parcelable. Parceling keeps only card_name and point. Every other field, name,
 * email and location included, is null in a copy rebuilt from a Parcel.
 */
package com.norvania.app.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DataUser() : Parcelable {
    @SerializedName("C_NO")
    val c_no: String? = null

    @SerializedName("C_NO_JP")
    val c_no_jp: String? = null

    @SerializedName("CARD_NO")
    val card_no: String? = null

    @SerializedName("EXP_DATE")
    val exp_date: String? = null

    @SerializedName("Name")
    val name: String? = null

    @SerializedName("Email")
    val email: String? = null

    @SerializedName("Mobile")
    val mobile: String? = null

    @SerializedName("Gender")
    val gender: String? = null

    @SerializedName("Birthday")
    val birthday: String? = null

    @SerializedName("CARD_NAME")
    var card_name: String? = null

    @SerializedName("C_STATUS")
    val c_status: String? = null

    @SerializedName("POINT")
    var point: String? = null

    @SerializedName("LOCATION")
    val location: String? = null

    constructor(parcel: Parcel) : this() {
        // Must read card_name then point, the order writeToParcel writes them.
        card_name = parcel.readString()
        point = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(card_name)
        parcel.writeString(point)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android's Parcelable lookup finds it as the static creator
     * field.
     */
    companion object CREATOR : Parcelable.Creator<DataUser> {
        override fun createFromParcel(parcel: Parcel): DataUser {
            return DataUser(parcel)
        }

        override fun newArray(size: Int): Array<DataUser?> {
            return arrayOfNulls(size)
        }
    }

}
