/*
 * On a TextView click, dismisses the dialog if it is showing, then runs camera regardless.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class SelectCameraClick(private val dialog: Dialog, private val camera: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        camera()
    }
}
