/*
 * Left-button click for the common dialog: it dismisses the dialog if showing, then always calls
 * leftClick.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class AppDialogCommonLeftClick(
    private val dialog: Dialog,
    private val leftClick: () -> Unit
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        leftClick.invoke()
    }
}
