/*
 * Sends each contract request through the KskdApi service for the activity, using execute, and
 * maps each response to one of the view's callbacks: success, failure with the server message, or
 * error with the throwable. mView is nullable, so the callbacks are skipped when no view is
 * attached. Only loginCode shows and hides a loading indicator and writes shared state. When a
 * login completes, it stores the user with the response token in Store.user and saves the user's
 * source to shared preferences.
 */
package com.cynero.kskd.module.login.wx

import cn.jalrimex.comm.util.SpUtils
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectSPKey
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

class WXLoginPresenter(activity: RxAppCompatActivity, view: WXLoginContract.View):
        BasePresenter<WXLoginContract.View>(activity, view),WXLoginContract.Presenter{

    override fun wxIdCheck(id: String, phone: String) {
        execute(KskdApi.getService(mActivity!!).wxIdCheck(id,phone)){
            it.onNext {
                if (it.hasData) {
                    // An exists_status of 1 or 2 counts as success. Any other value, including a
                    // null data field, fails with a fixed message.
                    when(it.data?.exists_status){
                        1,2->mView?.wxCheckIdSuccess()
                        else->mView?.wxCheckIdFail("绑定手机号失败")
                    }
                } else {
                    mView?.wxCheckIdFail(it.msg)
                }
            }
            it.onError {
                it.printStackTrace()
                mView?.wxCheckIdError(it)
            }
        }
    }

    override fun sendSmsCode(phone: String, authenticate: String, token: String) {
        execute(KskdApi.getService(mActivity!!).sendSmsCode(phone,authenticate,token)) {
            it.onNext {
                if (it.isOk()) {
                    mView?.sendSmsCodeSuccess()
                } else {
                    mView?.sendSmsCodeFail(it.msg)
                }
            }
            it.onError {
                it.printStackTrace()
                mView?.sendSmsCodeError(it)
            }
        }
    }

    override fun loginCode(phone: String, code: String, imei: String, openId: String, source: String) {
        mView?.showLoading("正在验证...")
        execute(KskdApi.getService(mActivity!!).loginRegisterVerifyCode(phone,code, imei,openId,source)) {
            it.onNext {
                mView?.hideLoading()
                if (it.hasData){
                    when(it.data?.has_register) {//has_register：1、2 转注册，3 登录成功
                        1,2 -> mView?.register()
                        3 -> {
                            // Status 3 means the login succeeded. The response token is copied
                            // onto the user object before it becomes Store.user.
                            Store.user = it.data?.user?.apply { token = it.data?.token }!!
                            SpUtils.open(mActivity!!).putSpData(ProjectSPKey.USER_SOURCE,it.data?.user!!.source)
                            mView?.wxLoginSuccess()
                        }
                        else ->  mView?.wxLoginFail(it.msg)
                    }
                } else {
                    mView?.wxLoginFail(it.msg)
                }
            }
            it.onError {
                it.printStackTrace()
                // Loading is hidden on error as well, so the indicator is not left showing after a
                // thrown failure.
                mView?.hideLoading()
                mView?.wxLoginError(it)
            }
        }
    }

}
