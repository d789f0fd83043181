/*
 * Closes the given dialog when the image is clicked; a dialog that is not already showing is left
 * alone.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.ImageView

internal class AppDialogApplyLoanCloseClick(private val dialog: Dialog) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
