/*
 * Save click for the QR code dialog that only calls the save callback; the clicked view is
 * ignored.
 */
package com.cynero.kskd.module

import android.widget.TextView

internal class AppDialogQrCodeSaveClick(private val save: () -> Unit) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        save.invoke()
    }
}
