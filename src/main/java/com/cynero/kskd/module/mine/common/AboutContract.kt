/*
 * Declares the contract between the about screen and its presenter: the presenter loads the
 * protocols and the user info, and the view receives the protocol list.
 */
package com.cynero.kskd.module.mine.common

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.module.protocol.DocumentBean.DocumentUrl

class AboutContract {
    interface View : BaseContract.IView{
        /**
         * 获取协议成功
         */
        fun getProtocolSuccessful(list:ArrayList<DocumentUrl>)
    }

    interface Presenter:BaseContract.IPresenter<View>{
        /**
         * 获取登录注册协议
         */
        fun getLoginRegisterProtocol()

        /**
         * 获取用户信息
         */
        fun getUserInfo()
    }
}
