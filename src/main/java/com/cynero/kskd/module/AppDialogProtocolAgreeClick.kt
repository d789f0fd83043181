/*
 * Agree click for the protocol dialog: it dismisses the dialog if showing, then always calls
 * hasAgreeProtocol.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.Button

internal class AppDialogProtocolAgreeClick(
    private val dialog: Dialog,
    private val hasAgreeProtocol: () -> Unit
) : (Button) -> Unit {
    override fun invoke(button: Button) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        hasAgreeProtocol.invoke()
    }
}
