/*
 * Runs the base-info step's two network calls and sends each outcome to the view. Both calls show
 * a loading message first and hide it on every reply or error. Loading falls back to
 * showUserInfoCache(null) when the reply is not ok or the request fails. Saving splits failures
 * into a server message and a thrown error.
 */
package com.cynero.kskd.module.certification.step.baseinfo

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.request.JsonRequestBody

import java.util.HashMap

class StepBaseInfoPresenter(fragment: RxFragment, view: StepBaseInfoContract.View) :
    BasePresenter<StepBaseInfoContract.View>(fragment, view), StepBaseInfoContract.Presenter {


    override fun getUserInfoCache() {
        mView?.showLoading("初始化...")
        // The fragment's activity is asserted non-null here, so this must only run while the
        // fragment is attached.
        execute(KskdApi.getService(mFragment?.activity!!).getUserInfoCache()) {
            onNext({
                mView?.hideLoading()
                // A non-ok reply is handled like an empty cache: the view gets null and no error
                // is reported.
                if (it.isOk) {
                    mView?.showUserInfoCache(it.data)
                } else {
                    mView?.showUserInfoCache(null)
                }
            })
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.showUserInfoCache(null)
            }
        }

    }

    override fun saveUserInfo(map: HashMap<String, Any>) {
        mView?.showLoading("处理中...")
        // The field map is sent as a JSON request body built from its entries.
        execute(KskdApi.getService(mFragment?.activity!!).saveUserInfo(JsonRequestBody.create(map))) {
            onNext({
                mView?.hideLoading()
                if (it.isOk) {
                    mView?.saveUserInfoSuccess()
                } else {
                    mView?.saveUserInfoFail(it.msg)
                }
            })

            // Request failures pass the Throwable on, while a non-ok reply passes the server's msg
            // instead.
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.saveUserInfoError(it)
            }
        }
    }

}
