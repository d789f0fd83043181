/*
 * Dismisses the dialog when an ImageView is clicked, but only if it is currently showing.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.ImageView

internal class RecommendProductCloseClick(private val dialog: Dialog) : (ImageView) -> Unit {
    override fun invoke(p1: ImageView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
