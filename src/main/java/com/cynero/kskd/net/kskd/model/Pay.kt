/*
 * Holds payment amounts as floats, nested under LoanExamineInfoModel.pay; both default to zero.
 */
package com.cynero.kskd.net.kskd.model

data class Pay(
    val total_amount: Float = 0f,
    val pre_insurance: Float = 0f,
)
