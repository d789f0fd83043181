/*
 * Confirm click for the payment-method dialog that reports the chosen method to sure, judged by
 * which of the two rows is currently selected.
 */
package com.cynero.kskd.module

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView

internal class AppDialogEbjConfirmClick(
    private val llBankCard: LinearLayout,
    private val sure: (String) -> Unit,
    private val dialog: Dialog,
    private val llAliPay: LinearLayout
) : (TextView) -> Unit {
    override fun invoke(view: TextView) {
        // If both rows are selected, the bank card wins; if neither is, the click does nothing and
        // the dialog stays open.
        if (llBankCard.isSelected) {
            sure.invoke("bankCard")
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } else if (llAliPay.isSelected) {
            // Unlike the bank card branch, this branch passes "aliPay" without dismissing the
            // dialog.
            sure.invoke("aliPay")
        }
    }
}
