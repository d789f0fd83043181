/*
 * TextView click handler that closes the dialog if it is showing; it runs no callback.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class WxPublicDismissAction(
    private val dialog: Dialog
) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }

    }

}
