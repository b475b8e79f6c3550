/*
 * Shape of the login cookie JSON: an action, a type and a data block.
 */
package com.norvania.app.model

class ModelCookiesWeb {
    data class ModelCookies(
        val action: String,
        val type: String,
        val data: Data
    )

    data class Data(
        var location: String,
        val exp_date: String,
        val point: Int
    )
}
