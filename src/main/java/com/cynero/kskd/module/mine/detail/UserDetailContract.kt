/*
 * MVP pair for the user detail screen: the presenter checks certification state, logs out and
 * uploads an avatar body, and it reports each result through the matching View callback.
 */
package com.cynero.kskd.module.mine.detail

import com.cynero.kskd.base.BaseContract

import okhttp3.RequestBody

class UserDetailContract {

    interface View : BaseContract.IView {

        fun getUserOcrStateSuccessful(state: Int?)

        fun exitUserCallback()

        fun uploadAvatarSuccessful(avatarUrl: String?)

        fun uploadAvatarFail(msg: String?)

        fun uploadAvatarError(e: Throwable?)
    }

    interface Presenter : BaseContract.IPresenter<View> {

        fun checkUserOcrState()

        fun exitUser()

        fun uploadAvatar(body: RequestBody)
    }


}
