/*
 * Handles a TextView click by dismissing the dialog if it is showing, then calling goto.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

/**
 * 还款成功跳转
 * @param dialog Dialog
 * @param goto Function0<Unit>
 */
internal class RepaySuccessGotoClick(private val dialog: Dialog, private val goto: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // Goto runs even when the dialog had already been dismissed.
        goto()
    }
}
