/*
 * Handles a ConstraintLayout click by dismissing the dialog if it is showing, then running sure.
 */
package com.cynero.kskd.module

import android.app.Dialog

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * 还款失败点击确认
 * @param dialog
 * @param sure
 */
internal class RepayFailSureClick(
    private val dialog: Dialog,
    private val sure: () -> Unit
) : (ConstraintLayout) -> Unit {
    override fun invoke(p1: ConstraintLayout) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // Sure runs even when the dialog had already been dismissed.
        sure()
    }
}
