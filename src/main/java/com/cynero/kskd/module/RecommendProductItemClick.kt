/*
 * Passes each clicked LoanMarketModel straight through to applyButton, unchanged and with nothing
 * else done.
 */
package com.cynero.kskd.module

import com.cynero.kskd.net.loan.model.LoanMarketModel

internal class RecommendProductItemClick(private val applyButton: (LoanMarketModel) -> Unit) :
    (LoanMarketModel) -> Unit {
    override fun invoke(it: LoanMarketModel) {
        applyButton(it)
    }
}
