/*
 * Declares a navigation hook whose default body does nothing, so implementers override only when
 * needed.
 */
package com.norvania.app.feature.card

interface NavigationToMainApp {
    fun navigateToMain() {}
}
