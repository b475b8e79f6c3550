/*
 * Builds the ApiServiceApp proxy from the shared Retrofit instance, pointed at BASE_URL.
 */
package com.norvania.app.service

object ApiUtils {
    val BASE_URL = "https://lms.shop.example/ws/app/"
    fun getApiService(): ApiServiceApp {
        return RetrofitClient.getClient(BASE_URL)!!
            .create(ApiServiceApp::class.java)
    }
}
