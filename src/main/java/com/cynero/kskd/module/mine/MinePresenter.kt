/*
 * Asks the server for friend-invite details and passes the url, content and share url to the view.
 * Nothing reaches the view when the reply has no data or the request fails; errors are only
 * printed.
 */
package com.cynero.kskd.module.mine

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class MinePresenter(fragment: RxFragment, view: MineContract.View) : BasePresenter<MineContract.View>(fragment, view), MineContract.Presenter {


    override fun inviteFriend() {
        execute(KskdApi.getService(mFragment!!.activity!!).inviteFriend(), {
            onNext {
                // If hasData is true but url, content or share_url is null, the !! throws and the
                // view is not called.
                if (it.hasData) {
                    mView?.getFriendInvite(it.data?.url!!, it.data?.content!!, it.data?.share_url!!)
                }
            }
            onError {
                it.printStackTrace()
            }
        })
    }

}
