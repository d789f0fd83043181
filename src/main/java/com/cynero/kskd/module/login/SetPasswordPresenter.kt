/*
 * Submits a phone number with a password and its confirmation. On a response carrying data, it
 * stores the returned user, saves the user's source in shared preferences and reports a device
 * identifier for the phone. The view's loading indicator is hidden on both the response path and
 * the error path before the view gets the outcome.
 */
package com.cynero.kskd.module.login

import cn.jalrimex.comm.util.SpUtils

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectSPKey
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.Store

class SetPasswordPresenter(activity: RxAppCompatActivity, view: SetPasswordContract.View) :
        BasePresenter<SetPasswordContract.View>(activity, view), SetPasswordContract.Presenter {

    override fun setPassword(phone: String, password: String, passwordConfirm: String) {
        mView?.showLoading("正在登录...")
        execute(KskdApi.getService(mActivity!!).setPassword(phone, password, passwordConfirm)) {
            onNext {
                mView?.hideLoading()
                if (hasData) {
                    advertiseRegisterPush(phone)
                    val user = data!!.user
                    // The token arrives beside the user in the response, so it is set on the user
                    // before the user is stored.
                    user!!.token = data!!.token
                    Store.user = user
                    SpUtils.open(mActivity!!).putSpData(ProjectSPKey.USER_SOURCE, user.source)
                    mView?.setPasswordSuccess()
                } else {
                    // A response without data goes to the fail path with the server message, which
                    // may be null.
                    mView?.setPasswordFail(msg)
                }
            }
            onError {
                it.printStackTrace()
                mView?.hideLoading()
                mView?.setPasswordError(it)
            }
        }
    }

    override fun advertiseRegisterPush(phone: String) {
        val imei = DeviceUtil.getIMEI(mActivity)
        val androidId = DeviceUtil.getAndroidId(mActivity)
        // Prefer the IMEI (type 1), fall back to the Android ID (type 2)
        if (imei.isNotEmpty()) {
            // The empty handler means the registration result is not acted on, whether it succeeds
            // or fails.
            execute(KskdApi.getService(mActivity!!).advertiseRegisterPush(phone, imei, 1)) {}
        } else if (androidId.isNotEmpty()) {
            execute(KskdApi.getService(mActivity!!).advertiseRegisterPush(phone, androidId, 2)) {}
        }

    }

}
