/*
 * Presenter for the user detail screen that runs three API calls through the base class's execute
 * helper and reports each result back to the view. Avatar upload reads the new image address from
 * the response data. Logout notifies the view on both the success and error paths. The OCR check
 * stores its returned code in a field before passing it to the view.
 */
package com.cynero.kskd.module.mine.detail

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi
import okhttp3.RequestBody

/**
 *  用户详情
 */
class UserDetailPresenter(activity: RxAppCompatActivity, view: UserDetailContract.View) : BasePresenter<UserDetailContract.View>(activity, view),
        UserDetailContract.Presenter {

    /**
     * Starts at 1003 and is replaced only when an OCR check response carries data. It can become
     * null if that data has no code.
     */
    var userOcrStatus: Int? = 1003

    override fun uploadAvatar(body: RequestBody) {
        execute(KskdApi.getService(mActivity!!).uploadAvatar(body), { helper ->
            helper.onNext { response ->
                run {
                    if (response.isOk) {
                        try {
                            // If the new_avatar field is missing, no view callback fires; a value
                            // that cannot be read as a string is caught below.
                            val userImg = response.data?.get("new_avatar")?.asString
                            userImg?.let {
                                mView?.uploadAvatarSuccessful(it)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        mView?.uploadAvatarFail(response.msg)
                    }
                }
            }
            helper.onError {
                run {
                    it.printStackTrace()
                    mView?.uploadAvatarError(it)
                }
            }

        })
    }

    override fun exitUser() {
        execute(KskdApi.getService(mActivity!!).loginOut(), { helper ->
            helper.onNext { result ->
                run {
                    if (!result.isOk) {
                        mView?.toastFail(result.msg!!)
                    }
                    // Runs after any failure toast, so the view is told logout finished even when
                    // the server rejects it.
                    mView?.exitUserCallback()
                }
            }
            helper.onError {
                mView?.exitUserCallback()

            }
        })
    }

    override fun checkUserOcrState() {
        execute(KskdApi.getService(mActivity!!).checkUserOcrValidDate(), { helper ->
            helper.onNext { response ->
                run {
                    // A response without data leaves the stored status unchanged and notifies
                    // nothing, and errors are ignored as well.
                    if (response.hasData) {
                        userOcrStatus = response.data?.code
                        mView?.getUserOcrStateSuccessful(userOcrStatus)
                    }
                }
            }
            helper.onError {
            }

        })
    }
}
