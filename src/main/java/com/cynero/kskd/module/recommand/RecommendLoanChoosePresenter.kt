/*
 * Sends the loan list's network requests and feeds the results back to the view. getProdList asks
 * for one page of 15 products of a type and calls finishLoad before showProductList, passing null
 * when the reply is not ok or the call fails, so the view treats both as an empty page.
 * getLoanMarketJoinLogin fetches a product's link and opens it in a web view. Both send the stored
 * phone, or "0" when there is none.
 */
package com.cynero.kskd.module.recommand

import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.net.loan.LoanMarketApi
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.Store

/**
 * description: 精选贷款Presenter
 */
class RecommendLoanChoosePresenter(fragment: RxFragment, view: RecommendLoanChooseContract.View) : BasePresenter<RecommendLoanChooseContract.View>(fragment, view), RecommendLoanChooseContract.Presenter {
    override fun getProdList(productType: String, page: Int) {
        val phoneNum = Store.getUser()?.phone_num
        val phone = if (phoneNum.isNullOrEmpty()) "0" else phoneNum
        val params = hashMapOf<String, Any?>()
        params["phone"] = phone
        params["productType"] = productType
        // The same page value is passed back in finishLoad, so the view stops the animation that
        // matches this request.
        params["pageNo"] = page
        params["pageSize"] = 15
        params["deviceType"]="android"
        execute(LoanMarketApi.service.getProdList(JsonRequestBody.create(params))) {
            onNext {
                mView?.finishLoad(page)
                if (it.isOk()) {
                    mView?.showProductList(it.products)
                } else {
                    mView?.showProductList(null)
                }
            }

            onError {
                it.printStackTrace()
                mView?.toastError(it)
                mView?.finishLoad(page)
                mView?.showProductList(null)
            }
        }
    }

    override fun getLoanMarketJoinLogin(pId: String,pName:String) {
        val phoneNum = Store.getUser()?.phone_num
        val phone = if (phoneNum.isNullOrEmpty()) "0" else phoneNum
        val params = hashMapOf<String, Any>()
        params["phone"] = phone
        params["prodId"] = pId

        execute(LoanMarketApi.service.getLoanMarketJoinLogin(JsonRequestBody.create(params))) {
            onNext {
                // Only an ok reply opens the web view route, with the product name as title and
                // the returned url as content; failed replies and errors do nothing.
                if (it.isOk()) {
                    ARouter.getInstance()
                        .build("/webview/normal")
                        .withString("title", pName)
                        .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                        .withString("content", it.url)
                        .navigation()
                }
            }

            onError { }
        }
    }
}
