/*
 * Runs the password-login request and turns its result into one of the view's three callbacks,
 * hiding the loading indicator first in each branch.
 */
package com.cynero.kskd.module.login.password

import cn.jalrimex.comm.util.SpUtils

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectSPKey
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

class LoginPasswordPresenter(
    fragment: RxFragment,
    view: LoginPasswordContract.View
) : BasePresenter<LoginPasswordContract.View>(fragment, view),LoginPasswordContract.Presenter {
    override fun loginPassword(phone: String, password: String, imei: String) {
        mView?.showLoading("正在登录...")
        execute(KskdApi.getService(mFragment?.activity!!).loginPassword(phone, password, imei)){

            onNext { response ->
                mView?.hideLoading()
                if (response.hasData) {
                    // Copies the token from the response onto the user before it is stored in
                    // Store.user; the !! throws inside onNext if data or user is null.
                    response.data?.user!!.token = response.data?.token
                    Store.user = response.data?.user!!
                    // Saves the user's source under USER_SOURCE before the view is told of
                    // success.
                    SpUtils.open(mFragment?.activity!!).putSpData(ProjectSPKey.USER_SOURCE,response.data?.user!!.source)
                    mView?.loginSuccess()
                } else {
                    mView?.loginFail(response.msg)
                }
            }
            onError { error ->
                error.printStackTrace()
                mView?.hideLoading()
                mView?.loginError(error)
            }
        }
    }
}
