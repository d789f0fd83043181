/*
 * Defines the message center contract: the presenter takes a message type (1 or 2) to mark all
 * read, and the view gets one of three outcomes: success with that type, a server message, or an
 * exception.
 */
package com.cynero.kskd.module.message

import com.cynero.kskd.base.BaseContract

/**
 * 消息中心
 */
class MessagesContract {

    interface View : BaseContract.IView {
        /**
         * 全部已读成功
         */
        fun msgAllReadSuccessful(msgType: Int)

        /**
         * 全部已读失败
         */
        fun msgAllReadFail(msg: String?)

        /**
         * 全部已读发生异常
         */
        fun msgAllReadError(e: Throwable)

    }

    interface Presenter : BaseContract.IPresenter<View> {

        /**
         * 全部已读
         *
         * @param msgType 消息类型(1=系统消息，2=公告)
         */
        fun messageAllRead(msgType: Int)

    }
}
