/*
 * A title-less, non-cancellable dialog on a transparent window that shows loading_progress until
 * code dismisses it.
 */
package com.norvania.app.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.norvania.app.R

/**
 * Loading indicator of BaseActivity. It can't be cancelled by the user; the screen dismisses it.
 */
class LoadingProgress(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.loading_progress)
        // Back key and outside taps don't close it, so only dismiss or forceDismiss do.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Dismisses whatever state the screen is in, also while it is finishing.
     */
    fun forceDismiss() {
        // A repeated call, or one made before show, does nothing.
        if (isShowing) dismiss()
    }
}
