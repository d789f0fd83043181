/*
 * Runs a login flow whose first call, loginWX, posts the given WXInfo profile and device details
 * and uses the returned bind_status to choose the next step. Status 1 routes to "/login/wx_login"
 * so a phone number can be bound. Status 2 stores the source and a token-only UserBean, then
 * getUserInfo fetches the full user and reports success. getLoginRegisterProtocol separately
 * fetches document(1), keeps the first URL of each entry that uses one, shows the list and caches
 * it. Every request goes through execute with onNext and onError handlers; the view is reached
 * null-safely, while mActivity is asserted non-null.
 */
package com.cynero.kskd.module.login

import cn.jalrimex.comm.util.SpUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectSPKey
import com.cynero.kskd.module.login.wx.WXInfo
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.module.user.UserBean
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.DeviceUtil
import com.cynero.kskd.util.Store

/**
 * des:登录presenter
 */
class PhoneLoginPresenter(activity: RxAppCompatActivity, view: PhoneLoginContract.View) :
    BasePresenter<PhoneLoginContract.View>(
        activity, view
    ), PhoneLoginContract.Presenter {

    /**
     * Blank nickname, city, province and country are sent as "sh" and a blank gender as "1", so
     * the server never receives those fields empty; openid, unionid and icon are passed unchanged.
     */
    override fun loginWX(info: WXInfo) {
        mView?.showLoading("正在验证...")
        val map = HashMap<String, Any>()
        map["openid"] = info.openid
        map["unionid"] = info.unionid
        map["nickname"] = if (info.nickname.isEmpty()) "sh" else info.nickname
        map["gender"] = if (info.gender.isEmpty()) "1" else info.gender
        map["city"] = if (info.city.isEmpty()) "sh" else info.city
        map["province"] = if (info.province.isEmpty()) "sh" else info.province
        map["country"] = if (info.country.isEmpty()) "sh" else info.country
        map["head"] = info.icon
        map["registration_id"] = ""
        map["device_os"] = 1
        map["device"] = DeviceUtil.getPhoneBrand()
        map["device_uuid"] = DeviceUtil.getIMEI(mActivity)
        execute(KskdApi.getService(mActivity!!).loginWX(map)) { helper ->
            helper.onNext { response ->
                mView?.hideLoading()
                // Loading is hidden before any branch, so every server reply, including one
                // without data, clears the indicator before wxLoginFail or navigation.
                if (response.hasData) {
                    when (response.data?.bind_status) {
                        // Status 1 needs both a non-null id and a non-empty openid; missing either
                        // one reports the fixed failure text instead. finish() removes this screen
                        // from the back stack once the binding screen opens.
                        1 -> if (response.data?.id != null && info.openid.isNotEmpty()) {
                            //绑定手机号
                            val postcard = ARouter.getInstance().build("/login/wx_login")
                            postcard.withString("loginWXId", response.data?.id)
                                .withString("loginWXOpenId", info.openid)
                                .navigation()
                            mActivity!!.finish()
                        } else {
                            mView?.wxLoginFail("微信登录失败")
                        }
                        // Status 2 first stores a UserBean holding only the token, which
                        // getUserInfo then replaces with the full user. Any other status,
                        // including a null one, falls through to wxLoginFail with the server
                        // message.
                        2 -> {
                            //用户已绑定手机号
                            SpUtils.open(mActivity!!)
                                .putSpData(ProjectSPKey.USER_SOURCE, response.data?.source)
                            val bean = UserBean()
                            bean.token = response.data?.token
                            Store.user = bean
                            //绑定成功后获取用户信息
                            getUserInfo()
                        }
                        else -> mView?.wxLoginFail(response.msg)
                    }
                } else {
                    mView?.wxLoginFail(response.msg)
                }
            }
            // Network or parsing errors also hide loading, then hand the raw throwable to
            // wxLoginError.
            helper.onError { throwable ->
                throwable.printStackTrace()
                mView?.hideLoading()
                mView?.wxLoginError(throwable)
            }
        }
    }


    /**
     * Success is reported to the view only here, after the full user is saved. No loading call is
     * made, since loginWX already hid it.
     */
    private fun getUserInfo() {
        execute(KskdApi.getService(mActivity!!).userInfo) { helper ->
            helper.onNext { response ->
                if (response.hasData) {
                    //保存用户信息
                    Store.user = response.data?.user!!
                    mView?.wxLoginSuccess()
                } else {
                    mView?.wxLoginFail(response.msg)
                }
            }
            helper.onError { throwable ->
                throwable.printStackTrace()
                mView?.wxLoginError(throwable)
            }
        }

    }

    /**
     * Example: entries [{is_use_url=1, urls=[a, b]}, {is_use_url=0, urls=[c]}, {is_use_url=1,
     * urls=[]}] yield [a]. Only the first URL of a qualifying entry is kept, and empty or null URL
     * lists are skipped.
     */
    override fun getLoginRegisterProtocol() {
        execute(KskdApi.getService(mActivity!!).document(1)) { helper ->
            helper.onNext { response ->
                if (response.hasData) {
                    val documentList = ArrayList<DocumentBean.DocumentUrl>()
                    response.data!!.forEach { bean ->
                        if (bean.is_use_url == 1) {
                            bean.document_url?.run {
                                if (this.isNotEmpty()) {
                                    documentList.add(this[0])
                                }
                            }
                        }
                    }
                    mView?.getProtocolSuccessful(documentList)
                    // The list is cached only after the view receives it. A reply without data or
                    // an error leaves both the view and the cache untouched.
                    SpUtils.open(mActivity!!).putSpData("login_register_protocol", documentList)
                }
            }
            helper.onError { throwable -> throwable.printStackTrace() }
        }
    }

}
