/*
 * Drives the loan status screen: it fetches the latest flash message, marks a header notice as
 * read and then opens it in a web view, and loads home image info. Each request runs through
 * BasePresenter's execute with an onNext and onError block. Results go to the view through the
 * nullable mView, so a detached view is silently skipped. The service is built from the fragment's
 * activity, so calls need an attached fragment.
 */
package com.cynero.kskd.module.home.loan

import com.alibaba.android.arouter.launcher.ARouter
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.net.kskd.model.HeaderMessage

class LoanStatusPresenter(fragment: RxFragment, view: LoanStatusContract.View) : BasePresenter<LoanStatusContract.View>(fragment, view), LoanStatusContract.Presenter {
    /**
     * 获取最新消息
     */
    override fun getFlashInfo() {
        execute(KskdApi.getService(mFragment?.activity!!).newMsg) {
            onNext {
                if (it.hasData) {
                    mView?.showFlashInfo(it.data!!)
                } else {
                    // With no data, null is passed so the view can clear the flash area before the
                    // failure toast.
                    mView?.showFlashInfo(null)
                    mView?.toastFail(it.msg + "")
                }
            }

            onError {
                mView?.toastError(it)
            }
        }
    }

    /**
     * 设置消息为已读
     */
    override fun setNoticeMessageRead(headerMessage: HeaderMessage) {
        execute(KskdApi.getService(mFragment?.activity!!).setNoticeMessageRead(headerMessage.id)) {
            onNext {
                if (it.isOk) {
                    // The read flag is set on the caller's object before the view is told, so its
                    // list shows the new state.
                    headerMessage.isread = 1
                    mView?.hasNoticeMessageRead()
                    // An ish5 value of 1 opens url as a page; any other value renders content as
                    // HTML.
                    if (headerMessage.ish5 == 1) {
                        ARouter.getInstance().build("/webview/normal").withString("title", headerMessage.title).withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL).withString("content", headerMessage.url).navigation()
                    } else {
                        ARouter.getInstance().build("/webview/normal").withString("title", headerMessage.title).withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_HTML).withString("content", headerMessage.content).withInt("loadType", 0).navigation()
                    }
                } else {
                    mView?.toastFail(it.msg + "")
                }
            }

            onError {
                it.printStackTrace()
                mView?.toastError(it)
            }
        }
    }

    override fun getHomeImageInfo() {
        execute(KskdApi.getService(mFragment?.activity!!).homeImageInfo) {
            onNext {
                // Without data nothing is shown, and errors below are only logged, so this call
                // never toasts.
                if (it.hasData) {
                    mView?.showHomeImageInfo(it.data?.image_info)
                }
            }

            onError {
                it.printStackTrace()
            }
        }
    }
}
