/*
 * Holds point-card data that Gson fills from the upper-case JSON keys, and that can pass through a
 * Parcel. Only point and point_ly are written and read, in that order. The card number, customer
 * numbers and expiry date therefore come back null after a Parcel round trip.
 */
package com.norvania.app.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class DataPoint() : Parcelable {
    @SerializedName("CARD_NO")
    val card_no: String? = null

    @SerializedName("C_NO")
    val c_no: String? = null

    @SerializedName("C_NO_JP")
    val c_no_jp: String? = null

    @SerializedName("EXP_DATE")
    val exp_date: String? = null

    @SerializedName("POINT")
    var point: String? = null

    @SerializedName("POINT_LY")
    var point_ly: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads must follow the order writeToParcel uses.
        point = parcel.readString()
        point_ly = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(point)
        parcel.writeString(point_ly)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DataPoint> {
        override fun createFromParcel(parcel: Parcel): DataPoint {
            return DataPoint(parcel)
        }

        override fun newArray(size: Int): Array<DataPoint?> {
            return arrayOfNulls(size)
        }
    }

}
