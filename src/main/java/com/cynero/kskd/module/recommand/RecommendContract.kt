/*
 * Pairs the view and presenter for the recommendation screen. The presenter loads the home page or
 * joins a product's login, and the view answers with products, a web page or the idle state.
 */
package com.cynero.kskd.module.recommand

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.net.loan.LoanMarketResponse
import com.cynero.kskd.net.loan.model.LoanMarketModel

class RecommendContract {
    interface View : BaseContract.IView {
        fun showProductList(data: LoanMarketResponse<ArrayList<LoanMarketModel>>)
        fun showWebView(url:String)

        fun showNoData()
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getLoanMarketHomePage()

        fun getLoanMarketJoinLogin(pId: String, pName: String)
    }
}
