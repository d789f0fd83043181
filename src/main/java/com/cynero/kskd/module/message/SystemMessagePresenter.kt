/*
 * Presents paged system messages and marks single messages as read, sending each request through
 * the inherited execute call and routing its outcome to the view. Both methods need mFragment to
 * be attached to an activity when called, because the service is built from that activity.
 */
package com.cynero.kskd.module.message

import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class SystemMessagePresenter(fragment: RxFragment, view: SystemMessageContract.View) : BasePresenter<SystemMessageContract.View>(fragment, view), SystemMessageContract.Presenter {
    override fun getSystemMessage(page: Int) {
        execute(KskdApi.getService(mFragment!!.activity!!).getSystemMessage(page), {
            onNext {
                // The view's loading state is closed before the result is checked, so it ends on
                // both success and server failure; onError closes it too.
                mView?.finishLoad(page)
                if (it.isOk()) {
                    if (it.data != null) {
                        mView?.getMessageList(it.data!!.list)
                    } else {
                        // A successful reply with no data passes null, so the view's
                        // getMessageList must accept a null list.
                        mView?.getMessageList(null)
                    }
                } else {
                    mView?.toastFail(it.msg.toString());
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

    /**
     * Only id goes to the server; position is handed back through hasMessageRead so the view knows
     * which row to update.
     */
    override fun setMessageRead(id: Int, position: Int) {
        execute(KskdApi.getService(mFragment!!.activity!!)
                .setMessageRead(id), {
            onNext {
                if (it.isOk()) {
                    mView?.hasMessageRead(position)
                } else {
                    mView?.toastFail(it.msg.toString())
                }
            }
            // Failures here are only printed; the view gets no notice.
            onError {
                it.printStackTrace()
            }
        })
    }
}
