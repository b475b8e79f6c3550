/*
 * Builds a title-less dialog from dialog_message that shows the given text and closes when the
 * message view is tapped.
 */
package com.norvania.app.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.norvania.app.R

/**
 * Message dialog of the screens. A tap on the message closes it.
 */
class DialogMessage(context: Context, msg: String) : Dialog(context) {
    init {
        // Must come before setContentView, which Android otherwise rejects.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_message)
        findViewById<TextView>(R.id.txtMsg).text = msg
        findViewById<View>(R.id.message).setOnClickListener { dismiss() }
    }
}
