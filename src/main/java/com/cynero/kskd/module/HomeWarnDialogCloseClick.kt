/*
 * Dismisses the dialog when a TextView is clicked, and skips the call if it is not showing.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

//关闭点击
internal class HomeWarnDialogCloseClick(private val dialog: Dialog) : (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
