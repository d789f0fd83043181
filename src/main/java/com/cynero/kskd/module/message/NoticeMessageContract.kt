/*
 * Defines the notice list contract. The presenter loads one page and marks a message read by id
 * and list position. The view receives the possibly null list, the position of the row now read,
 * and the page number whose load finished or failed.
 */
package com.cynero.kskd.module.message

import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.bean.NoticeMessageBean

/**
 * 公告
 */
class NoticeMessageContract {

    interface View : BaseContract.IView {
        /**
         * 获取公告列表
         */
        fun getMessageList(list: List<NoticeMessageBean>?)

        /**
         * 已读成功
         */
        fun hasMessageRead(position: Int)

        /**
         * 结束刷新加载
         */
        fun finishLoad(page:Int)

        /**
         * 加载失败的页
         */
        fun loadFail(page: Int)

    }

    interface Presenter : BaseContract.IPresenter<View> {
        /**
         * 获取公告列表
         */
        fun getNoticeMessage(page: Int)

        /**
         * 将消息设置已读
         */
        fun setMessageRead(id: Int,position: Int)
    }
}
