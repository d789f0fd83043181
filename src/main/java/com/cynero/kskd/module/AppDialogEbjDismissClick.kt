/*
 * Cancel click for the payment-method dialog that dismisses it only while it is showing.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class AppDialogEbjDismissClick(private val dialog: Dialog) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
