/*
 * TextView click handler that closes the dialog if it is still showing and then always runs the
 * sure callback.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class OcrPromptSureAction(
    private val dialog: Dialog,
    private val sure: () -> Unit
) : (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        sure()
    }

}
