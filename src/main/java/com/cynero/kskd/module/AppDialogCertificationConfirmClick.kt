/*
 * Confirm click for the certification dialog: it dismisses the dialog if it is showing, then
 * always runs the supplied block.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class AppDialogCertificationConfirmClick(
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
