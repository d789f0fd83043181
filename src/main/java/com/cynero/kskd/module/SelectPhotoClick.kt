/*
 * On a TextView click, dismisses the dialog if it is showing, then runs photo regardless.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class SelectPhotoClick(private val dialog: Dialog, private val photo: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        photo()
    }
}
