/*
 * Click on the Alipay row: it marks the row and its icon as selected and clears the bank card
 * pair, so the confirm click then reports "aliPay".
 */
package com.cynero.kskd.module

import android.widget.ImageView
import android.widget.LinearLayout

internal class AppDialogEbjSelectAliPayClick(
    private val llBankCard: LinearLayout,
    private val imgAliPay: ImageView,
    private val imgBankCard: ImageView
) : (LinearLayout) -> Unit {
    override fun invoke(layout: LinearLayout) {
        layout.isSelected = true
        llBankCard.isSelected = false
        imgAliPay.isSelected = true
        imgBankCard.isSelected = false
    }
}
