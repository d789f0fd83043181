/*
 * Dismisses the dialog on a TextView click, only when it is currently showing.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class RepayAllCloseClick(private val dialog: Dialog) : (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) dialog.dismiss()
    }
}
