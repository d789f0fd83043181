/*
 * On a TextView click, dismisses the dialog if it is showing and then always runs sure.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class NoCardTipsSureClick(private val dialog: Dialog, private val sure: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) dialog.dismiss()
        sure()
    }
}
