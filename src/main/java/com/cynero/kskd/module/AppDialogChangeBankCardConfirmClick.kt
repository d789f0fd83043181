/*
 * Confirm click for the change-bank-card dialog: it dismisses the dialog if showing, then always
 * runs the supplied block.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class AppDialogChangeBankCardConfirmClick(
    private val dialog: Dialog,
    private val block: () -> Unit
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        block.invoke()
    }
}
