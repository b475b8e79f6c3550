/*
 * Retrofit interface for three JSON POST endpoints, resolved against the base URL given to
 * RetrofitClient. Each takes a JsonObject body built by the caller and returns a Call that has not
 * yet run. Two decode into UserInfor and one into PointInfo.
 */
package com.norvania.app.service

import com.google.gson.JsonObject
import com.norvania.app.model.PointInfo
import com.norvania.app.model.UserInfor

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ApiServiceApp {

    @Headers("Content-Type:application/json")
    @POST("setLocation")
    fun getChangeLocationPost(@Body appId: JsonObject): Call<UserInfor>

    @Headers("Content-Type:application/json")
    @POST("qryCust")
    fun getInforPost(@Body appId: JsonObject): Call<UserInfor>

    @Headers("Content-Type:application/json")
    @POST("qryPoint")
    fun getPointInfo(@Body appId: JsonObject): Call<PointInfo>

}
