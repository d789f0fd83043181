/*
 * Holds one loan product's display data as an immutable value, and every field has a default so a
 * partly filled instance can still be built.
 */
package com.cynero.kskd.net.loan.model

import com.cynero.kskd.module.recommand.Label

data class LoanMarketModel(

        val id: Int = -1,
        val logoUrl: String = "",
        val productName: String = "",
        val remark: String = "",
        val labels: List<Label> = listOf(),
        val clickUrl: String = "",
        val dailyRate: String = "",
        val loanDuration: String = "",
        val quota: String = "",
        val major: String = "",
        val timeLimit:String = "",//借款周期
        val buryPoint: String = ""
)
