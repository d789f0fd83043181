/*
 * Right-button click for the common dialog: it dismisses the dialog if showing, then always calls
 * rightClick.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class AppDialogCommonRightClick(
    private val dialog: Dialog,
    private val rightClick: () -> Unit
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        rightClick.invoke()
    }
}
