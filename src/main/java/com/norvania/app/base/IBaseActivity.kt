/*
 * Contract that BaseActivity implements and BaseFragment reaches by casting its context: control
 * of the loading dialog, message dialogs handed back to the caller, and analytics logging.
 */
package com.norvania.app.base

import com.norvania.app.view.DialogMessage

interface IBaseActivity {
    fun showLoading()
    fun dismissLoading()
    fun forceDismissLoading()
    fun showDialogError(msg:String):DialogMessage
    fun showDialogSuccess(msg:String):DialogMessage
    fun showDialogPermission(msg: String)
    fun logEventApp(screenType: String,eventName: String,screenName: String,eventButtonName: String,eventButtonCategoryName: String,eventLabelName: String)
    fun logScreenApp(screenType: String,eventName: String,screenName: String)
}
