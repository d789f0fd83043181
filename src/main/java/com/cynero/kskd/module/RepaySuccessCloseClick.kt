/*
 * Handles an ImageView click by dismissing the dialog if it is showing, then calling close.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.ImageView

/**
 * 还款成功点击
 * @param dialog Dialog
 * @param close Function0<Unit>
 */
internal class RepaySuccessCloseClick(private val dialog: Dialog, private val close: () -> Unit) :
    (ImageView) -> Unit {
    override fun invoke(p1: ImageView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // Close runs even when the dialog had already been dismissed.
        close()
    }
}
