/*
 * On a TextView click, dismisses the dialog if it is showing, then always runs noCard.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.TextView

internal class NoCardTipsNoCardClick(private val dialog: Dialog, private val noCard: () -> Unit) :
    (TextView) -> Unit {
    override fun invoke(p1: TextView) {
        if (dialog.isShowing) dialog.dismiss()
        noCard()
    }
}
