/*
 * Fetches the user's face result through KskdApi and turns it into exactly one view callback. The
 * request runs through BasePresenter.execute, using onNext for responses and onError for thrown
 * errors.
 */
package com.cynero.kskd.module.certification.ali

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi

class RPAuthResultPresenter(activity: RxAppCompatActivity, view: RPAuthResultContract.View) :
    BasePresenter<RPAuthResultContract.View>(activity, view),
    RPAuthResultContract.Presenter {

    override fun getAuthState() {
        execute(KskdApi.getService(mActivity!!).getUserFaceResult()) {
            onNext {
                // Only an ok response with status 1002 counts as success; 1003, 1005, any other
                // status or null data all show failure.
                if (it.isOk) {
                    when {
                        it.data?.status == 1002 -> mView?.getAuthStateSuccess()
                        it.data?.status == 1003 -> mView?.getAuthStateFail(it.msg + "")
                        it.data?.status == 1005 -> mView?.getAuthStateFail(it.msg + "")
                        else -> mView?.getAuthStateFail(it.msg + "")
                    }
                } else {
                    // A response that is not ok both shows the failure screen and toasts the
                    // message.
                    mView?.getAuthStateFail(it.msg + "")
                    mView?.toastFail(it.msg + "")
                }
            }
            onError {
                it.printStackTrace()
                // A null error message reaches the view as "null".
                mView?.getAuthStateFail(it.message + "")
                mView?.toastError(it)
            }
        }
    }
}
