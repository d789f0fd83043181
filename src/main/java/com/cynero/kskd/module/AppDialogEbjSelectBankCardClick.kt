/*
 * Click on the bank card row: it selects that row and its icon and clears the Alipay pair, leaving
 * only the bank card choice for the confirm click to read.
 */
package com.cynero.kskd.module

import android.widget.ImageView
import android.widget.LinearLayout

/*设置选择支付宝或者银行卡的点击事件*/
internal class AppDialogEbjSelectBankCardClick(
    private val llAliPay: LinearLayout,
    private val imgBankCard: ImageView,
    private val imgAliPay: ImageView
) : (LinearLayout) -> Unit {
    override fun invoke(layout: LinearLayout) {
        layout.isSelected = true
        llAliPay.isSelected = false
        imgBankCard.isSelected = true
        imgAliPay.isSelected = false
    }
}
