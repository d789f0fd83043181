/*
 * Requests loan-market data for the current user and hands the results to the view or opens a web
 * page. Both calls send the user's phone number, or "0" when there is none; the home-page call
 * also sends the device type and a channel code, which falls back to "0" when empty. Responses
 * pass through execute with onNext and onError handlers.
 */
package com.cynero.kskd.module.recommand

import cn.jalrimex.comm.util.SpUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.ProjectSPKey
import com.cynero.kskd.net.loan.LoanMarketApi
import com.cynero.kskd.net.request.JsonRequestBody
import com.cynero.kskd.util.Store

class RecommendPresenter(fragment: RxFragment, view: RecommendContract.View) : BasePresenter<RecommendContract.View>(fragment, view), RecommendContract.Presenter {
    override fun getLoanMarketHomePage() {
        var phoneNum = Store.getUser()?.phone_num
        if (phoneNum.isNullOrEmpty()) {
            phoneNum = "0"
        }
        // The !! throws if the fragment is not attached to an activity when this runs.
        var channelCode = SpUtils.open(mFragment?.activity!!).getSpData(ProjectSPKey.USER_SOURCE, "")
        if (channelCode.isEmpty()) {
            channelCode = "0"
        }
        val params = HashMap<String, String>()
        params["phone"] = phoneNum
        params["deviceType"] = "android"
        params["channelCode"] = channelCode
        execute(LoanMarketApi.service.getLoanMarketHomePage(JsonRequestBody.create(params)),
            {
                // A successful response shows the product list; otherwise, if isShowH5 holds,
                // defaultPageUrl opens in a web view. If neither holds, nothing is shown.
                onNext {
                    if (it.isOk()) {
                        mView?.showProductList(it)
                    } else if (it.isShowH5()) {
                        mView?.showWebView(it.defaultPageUrl)
                    }
                }
                onError {
                    // Any request failure puts the view into its no-data state.
                    mView?.showNoData()
                }
            })
    }

    override fun getLoanMarketJoinLogin(pId: String, pName: String) {
        var phoneNum = Store.getUser()?.phone_num
        if (phoneNum.isNullOrEmpty()) {
            phoneNum = "0"
        }
        val params = HashMap<String, String>()
        params["phone"] = phoneNum
        params["prodId"] = pId
        execute(LoanMarketApi.service.getLoanMarketJoinLogin(JsonRequestBody.create(params)),
            {
                onNext {
                    if (it.isOk()) {
                        // On success the product link opens in the normal web view, titled with
                        // the product name and loaded from the returned url.
                        ARouter.getInstance()
                            .build("/webview/normal")
                            .withString("title", pName)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                            .withString("content", it.url)
                            .navigation()
                    }
                }
                // Failures produce no visible feedback, and a response that is not OK is also
                // ignored.
                onError {

                }
            })
    }

}
