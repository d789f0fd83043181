/*
 * Loads pages of notice messages and marks single notices as read, passing each server reply to
 * the view. Each call builds its request from the fragment's activity and hands it to execute. The
 * onNext block handles replies that arrive, checking isOk, and onError handles requests that fail.
 */
package com.cynero.kskd.module.message

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class NoticeMessagePresenter(fragment: RxFragment, view: NoticeMessageContract.View)
    : BasePresenter<NoticeMessageContract.View>(fragment, view), NoticeMessageContract.Presenter {

    override fun getNoticeMessage(page: Int) {

        // The !! needs the fragment to be attached to an activity when this is called, before any
        // request is sent.
        execute(KskdApi.getService(mFragment?.activity!!).getNoticeMessage(page), {
            onNext {
                // finishLoad comes before the isOk check, so the loading animation stops on both
                // success and a server-side failure.
                mView?.finishLoad(page)
                if (it.isOk()) {
                    val data = it.data
                    if (data != null) {
                        mView?.getMessageList(data.list)
                    } else {
                        // A successful reply with no data still reaches the view, as a null list.
                        mView?.getMessageList(null)
                    }

                } else {
                    mView?.toastFail(it.msg.toString())
                    mView?.loadFail(page)
                }
            }

            onError {
                it.printStackTrace()
                mView?.toastError(it)
                mView?.finishLoad(page)
                mView?.loadFail(page)
            }
        })
    }

    override fun setMessageRead(id: Int, position: Int) {

        execute(KskdApi.getService(mFragment?.activity!!).setNoticeMessageRead(id), {
            onNext {
                if (it.isOk()) {
                    mView?.hasMessageRead(position)

                } else {
                    mView?.toastFail(it.msg.toString())
                }
            }

            onError {
                // A failed read request is only logged; the view is not told.
                it.printStackTrace()
            }
        })
    }
}
