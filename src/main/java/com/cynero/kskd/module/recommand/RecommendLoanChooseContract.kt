/*
 * Contract for a paged product-choice screen. The presenter fetches products by type and page, or
 * joins a product's login.
 */
package com.cynero.kskd.module.recommand

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.net.loan.model.LoanMarketModel

class RecommendLoanChooseContract {
    interface View : BaseContract.IView {
        fun showProductList(list:List<LoanMarketModel>?)

        /**
         * The presenter calls this with the page number it has just loaded.
         */
        fun finishLoad(page:Int)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getProdList(productType: String,page:Int)
        fun getLoanMarketJoinLogin(pId: String, pName: String)
    }
}
