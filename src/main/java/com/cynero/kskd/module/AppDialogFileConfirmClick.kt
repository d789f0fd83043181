/*
 * Click listener for the file dialog that dismisses it if showing and then always calls
 * hasAgreeProtocol; the clicked view is ignored.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.view.View

internal class AppDialogFileConfirmClick(
    private val dialog: Dialog,
    private val hasAgreeProtocol: () -> Unit
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        hasAgreeProtocol.invoke()
    }
}
