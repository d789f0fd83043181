/*
 * Apply click for one recommended product: it passes this row's LoanMarketModel to the adapter's
 * applyButton callback, so one adapter-level handler serves every row.
 */
package com.cynero.kskd.module

import android.widget.TextView

import com.cynero.kskd.net.loan.model.LoanMarketModel

internal class AppDialogRecommendProductClick(private val adapter: AppDialog.RecommendProductAdapter, private val item: LoanMarketModel) :
    (TextView) -> Unit {
    override fun invoke(view: TextView) {
        adapter.applyButton.invoke(item)
    }
}
