/*
 * TextView click handler that closes the dialog if it is showing and then always runs the
 * left-click callback.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class XcLeftClickAction(
    private val dialog: Dialog,
    private val leftClick: () -> Unit
) : (TextView) -> Unit {

    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        leftClick()
    }

}
