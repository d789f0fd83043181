/*
 * On a TextView click, dismisses the dialog if it is showing, then always runs sure afterwards.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

/**
 * 确认还款点击事件
 */
internal class RepaySureClick(private val dialog: Dialog, private val sure: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        sure()
    }
}
