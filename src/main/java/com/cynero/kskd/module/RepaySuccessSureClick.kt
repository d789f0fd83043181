/*
 * Handles a TextView click by dismissing the dialog if it is showing, then calling sure.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

/**
 * 还款成功确认
 * @param dialog Dialog
 * @param sure Function0<Unit>
 */
internal class RepaySuccessSureClick(private val dialog: Dialog, private val sure: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // Sure runs even when the dialog had already been dismissed.
        sure()
    }
}
