/*
 * Shared base for the app's screens. onCreate makes one loading dialog and a Firebase Analytics
 * handle. It implements IBaseActivity so that fragments can ask the host to show loading, show
 * message dialogs or log events. A launch guard drops repeat startActivity(Intent) calls until the
 * screen resumes again.
 */
package com.norvania.app.base

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.norvania.app.util.Constant
import com.norvania.app.view.DialogMessage
import com.norvania.app.view.LoadingProgress

abstract class BaseActivity : AppCompatActivity(), IBaseActivity {

    /**
     * Made in onCreate. The methods that dereference it with !!, like the logging methods with
     * mFirebaseAnalytics, need onCreate to have run first.
     */
    private var loadingProgress: LoadingProgress? = null
    /**
     * Launch guard state: 0 after onResume, 2 after a launch. startActivity is skipped while it is
     * 2, so a second launch before the screen resumes again is dropped.
     */
    private var launchGuard: Byte = 0
    protected var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingProgress = LoadingProgress(this)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    }

    /**
     * Returns true only when the service is a ConnectivityManager reporting an active network that
     * is connected. A missing service or no active network gives false.
     */
    fun isNetworkAvailable(): Boolean {

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE)
        if (connectivityManager is ConnectivityManager) {
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo?.isConnected ?: false
        }
        return false
    }


    override fun showLoading() {


            // The isShowing check makes repeated calls do nothing while the dialog is up.
            if (!loadingProgress!!.isShowing) {
                loadingProgress!!.show()
            }


    }


    override fun onDestroy() {
        // A loading dialog that is still showing is dismissed before super.onDestroy, so its
        // window is not left on a destroyed activity. Any exception is printed and swallowed, so
        // super.onDestroy still runs.
        try {
            if (loadingProgress != null) {
                if (loadingProgress!!.isShowing)
                    loadingProgress!!.dismiss()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        super.onDestroy()
    }

    override fun dismissLoading() {
        // Skipped while finishing, because onDestroy dismisses the dialog in that case.
        if (!isFinishing) {
            if (loadingProgress!!.isShowing)
                loadingProgress!!.dismiss()
        }
    }

    /**
     * Builds and shows a dialog for msg and returns it so that the caller can act on it further.
     * showDialogSuccess and showDialogPermission do the same.
     */
    override fun showDialogError(msg: String): DialogMessage {
        val dialogMessage = DialogMessage(this@BaseActivity, msg)
        dialogMessage.show()
        return dialogMessage
    }


    override fun forceDismissLoading() {
        loadingProgress!!.forceDismiss()
    }

    override fun showDialogSuccess(msg: String): DialogMessage {
        val dialogMessage = DialogMessage(this@BaseActivity, msg)
        dialogMessage.show()
        return dialogMessage
    }

    override fun onResume() {
        super.onResume()
        // Reopens the guard. With two quick taps, the first startActivity sets it to 2 and the
        // second returns early. Coming back to this screen resets it here.
        launchGuard = 0
    }

    /**
     * Only this overload is guarded. Other startActivity overloads bypass the launchGuard check.
     */
    override fun startActivity(intent: Intent) {
        if (launchGuard == 2.toByte()) {
            return
        }
        super.startActivity(intent)
        launchGuard = 2
    }

    override fun showDialogPermission(msg: String) {
        showDialogSuccess(msg)
    }

    /**
     * Adds on top of whatever the container already holds. No back stack entry is made, so Back
     * does not undo it, and commit runs later, not at once.
     */
    fun addFragment(fragmentId: Int, fragment: Fragment, name: String) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(fragmentId, fragment)
        fragmentTransaction.commit()
    }

    /**
     * Removes the fragments now in the container and puts this one in, again with no back stack
     * entry.
     */
    fun replaceFragment(fragmentId: Int, fragment: Fragment, name: String) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(fragmentId, fragment)
        fragmentTransaction.commit()
    }
    /**
     * Logs "action_screen" with the arguments under their keys, except event_action_name, which is
     * always Constant.LOG_EVENT_ACTION_NAME.
     */
    override fun logEventApp(screenType: String,eventName: String,screenName: String,eventButtonName: String,eventButtonCategoryName: String,eventLabelName: String) {
        val bundle = Bundle()
        bundle.putString("screen_type", screenType)
        bundle.putString("event_name", eventName)
        bundle.putString("screen_name", screenName)
        bundle.putString("event_button_name", eventButtonName)
        bundle.putString("event_category_name", eventButtonCategoryName)
        bundle.putString("event_action_name", Constant.LOG_EVENT_ACTION_NAME)
        bundle.putString("event_label_name", eventLabelName)
        mFirebaseAnalytics!!.logEvent("action_screen", bundle)
    }

    /**
     * Logs "display_screen" with only the screen type, event name and screen name.
     */
    override fun logScreenApp(screenType: String,eventName: String,screenName: String){
        val bundle = Bundle()
        bundle.putString("screen_type", screenType)
        bundle.putString("event_name", eventName)
        bundle.putString("screen_name", screenName)
        mFirebaseAnalytics!!.logEvent("display_screen", bundle)
    }
}
