/*
 * Forwards a dialog's dismiss event to dismissDialog and ignores which DialogInterface was
 * dismissed.
 */
package com.cynero.kskd.module

import android.content.DialogInterface

internal class HomeWarnDismissListener(private val dismissDialog: () -> Unit) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        dismissDialog()
    }
}
