/*
 * Cancel click for the certification dialog that only dismisses it, and only while it is showing.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class AppDialogCertificationDismissClick(private val dialog: Dialog) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
