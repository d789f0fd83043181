/*
 * Sends the mark-all-read request for a message type and routes the reply to the view. An ok
 * payload reports success with the same type it was given, any other payload passes on its msg,
 * and a stream error is printed and then forwarded.
 */
package com.cynero.kskd.module.message

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

/**
 * 消息中心
 */
class MessagesPresenter(activity: RxAppCompatActivity, view: MessagesContract.View) :
    BasePresenter<MessagesContract.View>(activity, view), MessagesContract.Presenter {

    override fun messageAllRead(msgType: Int) {
        // Throws before any request is built if the activity reference is null.
        execute(KskdApi.getService(mActivity ?: throw NullPointerException()).setMessageAllRead(msgType)) {
            onNext { payload ->
                if (payload.isOk()) {
                    mView?.msgAllReadSuccessful(msgType)
                } else {
                    mView?.msgAllReadFail(payload.msg)
                }
            }
            onError { e ->
                e.printStackTrace()
                mView?.msgAllReadError(e)
            }
        }
    }
}
