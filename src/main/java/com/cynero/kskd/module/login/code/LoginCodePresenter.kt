/*
 * Sends SMS verification codes and logs in with them through the KskdApi service, then reports
 * each outcome to the view. Each request shows a loading message first and hides it in both the
 * response and error handlers before calling a view callback. A successful login stores the user
 * in Store and saves its source in shared preferences. The fragment must be attached to an
 * activity when these methods run, because the activity is force-unwrapped.
 */
package com.cynero.kskd.module.login.code

import cn.jalrimex.comm.util.SpUtils
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectSPKey
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

class LoginCodePresenter(fragment: RxFragment, view: LoginCodeContract.View) : BasePresenter<LoginCodeContract.View>(fragment, view), LoginCodeContract.Presenter {

    override fun sendSmsCode(phone: String, authenticate: String, token: String) {
        mView?.showLoading("正在验证...")
        val observable = KskdApi.getService(mFragment?.activity!!)
                .sendSmsCode(phone, authenticate, token)
        execute(observable) { subscriberHelper ->
            subscriberHelper.onNext({
                mView?.hideLoading()
                // A response that arrives but is not ok goes to sendSmsCodeFail with the server
                // message. Thrown errors go to onError and sendSmsCodeError instead.
                if (it.isOk()) {
                    mView?.sendSmsCodeSuccess()
                } else {
                    mView?.sendSmsCodeFail(it.msg)
                }
            })
            subscriberHelper.onError({
                it.printStackTrace()
                mView?.hideLoading()
                mView?.sendSmsCodeError(it)
            })

        }
    }

    /**
     * 验证码登录  has_register   1、2 跳转注册  3 登录成功  其他 登录失败
     */
    override fun loginCode(phone: String, code: String, imei: String, openId: String, source: String) {
        mView?.showLoading("正在验证...")
        val observable = KskdApi.getService(mFragment?.activity!!)
                .loginRegisterVerifyCode(phone, code, imei, openId, source)
        execute(observable) { subscriberHelper ->
            subscriberHelper.onNext({
                mView?.hideLoading()
                // A response without data is treated as a failed login. No has_register value is
                // read in that case.
                if (it.hasData) {
                    when (it.data?.has_register) {
                        1, 2 -> {
                            mView?.register()
                        }
                        3 -> {
                            // The session token comes back beside the user, so it is copied onto
                            // the user before the user is stored.
                            it.data!!.user!!.token = it.data!!.token
                            Store.user = it.data!!.user!!
                            SpUtils.open(mFragment?.activity!!).putSpData(ProjectSPKey.USER_SOURCE, it.data!!.user!!.source)
                            mView?.loginSuccess()
                        }
                        else -> {
                            mView?.loginFail(it.msg)
                        }
                    }
                } else {
                    mView?.loginFail(it.msg)
                }
            })
            // Errors raised by the request or by the handler above end up here, and the view
            // receives the throwable.
            subscriberHelper.onError({
                it.printStackTrace()
                mView?.hideLoading()
                mView?.loginError(it)
            })

        }
    }
}
