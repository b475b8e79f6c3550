/*
 * Wraps a points response: a numeric code, a message and the DataPoint under "Data".
 */
package com.norvania.app.model

import com.google.gson.annotations.SerializedName

class PointInfo() {
    @SerializedName("Code")
    val code: Int = 0

    @SerializedName("Message")
    val message: String? = null

    @SerializedName("Data")
    val dataPoint: DataPoint? = null

}
