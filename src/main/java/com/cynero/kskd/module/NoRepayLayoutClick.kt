/*
 * On a LinearLayout click, dismisses the dialog if it is showing, then runs payInsurance whether
 * or not it was showing.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.LinearLayout

internal class NoRepayLayoutClick(
    private val dialog: Dialog,
    private val payInsurance: () -> Unit
) : (LinearLayout) -> Unit {
    override fun invoke(p1: LinearLayout) {
        if (dialog.isShowing) dialog.dismiss()
        payInsurance()
    }
}
