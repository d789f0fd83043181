/*
 * Pairs a presenter that starts a friend-invite request with a view that receives the invite's
 * url, content and share url.
 */
package com.cynero.kskd.module.mine

import com.cynero.kskd.base.BaseContract

interface MineContract {
    interface Presenter : BaseContract.IPresenter<View> {
        fun inviteFriend()

    }

    interface View : BaseContract.IView {
        fun getFriendInvite(url: String, content: String, shareUrl: String)

    }
}
