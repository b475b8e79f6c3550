/*
 * Declares one method, UpdateScreen, taking no arguments and returning nothing.
 */
package com.norvania.app.feature.setting

interface ISettingFresh {
    fun UpdateScreen()
}
