/*
 * On a TextView click, dismisses the dialog if it is showing, then always runs block.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

/**
 * 提交成功弹框的点击事件
 */
internal class SubmitSuccessClick(private val dialog: Dialog, private val block: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(it: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        block()
    }
}
