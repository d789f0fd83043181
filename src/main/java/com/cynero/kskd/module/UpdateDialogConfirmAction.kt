/*
 * TextView click handler that closes the update dialog if it is showing. It then hands the stored
 * download URL to the update callback.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class UpdateDialogConfirmAction(
    private val dialog: Dialog,
    private val update: (String) -> Unit?,
    private val downloadUrl: String
) : (TextView) -> Unit {

    override fun invoke(view: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        update(downloadUrl)
    }

}
