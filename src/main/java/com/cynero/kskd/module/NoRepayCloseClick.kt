/*
 * Dismisses the dialog on a Button click, only when it is currently showing.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.Button

internal class NoRepayCloseClick(private val dialog: Dialog) : (Button) -> Unit {
    override fun invoke(p1: Button) {
        if (dialog.isShowing) dialog.dismiss()
    }
}
