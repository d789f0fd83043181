/*
 * TextView click handler that closes the dialog if it is showing and then always runs the cancel
 * callback.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class UpdateDialogCancelAction(
    private val dialog: Dialog,
    private val cancel: () -> Unit?
) : (TextView) -> Unit {

    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        cancel()
    }

}
