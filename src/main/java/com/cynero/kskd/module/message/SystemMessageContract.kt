/*
 * Declares the view and presenter interfaces for the page-based system message list and for
 * marking a message as read.
 */
package com.cynero.kskd.module.message

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.MessageBean

class SystemMessageContract {

    interface View : BaseContract.IView {
        //停止加载刷新动画
        fun finishLoad(page: Int)
        //系统消息列表
        fun getMessageList(list: List<MessageBean>?)
        //加载失败的页
        fun loadFail(page: Int)

        /**
         * Receives the list position, not the message id.
         */
        fun hasMessageRead(position: Int)
    }

    interface Presenter : BaseContract.IPresenter<View> {
        fun getSystemMessage(page: Int)
        fun setMessageRead(id: Int, position: Int)
    }
}
