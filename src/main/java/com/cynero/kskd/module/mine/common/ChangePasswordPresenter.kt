/*
 * Sends a password change for the stored user's phone number and routes the reply to the view. The
 * request goes through the base class's execute, and the server's isOk flag chooses between
 * success and failure with its message.
 */
package com.cynero.kskd.module.mine.common

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.net.kskd.KskdApi
import com.cynero.kskd.util.Store

class ChangePasswordPresenter(activity: RxAppCompatActivity, view: ChangePasswordContract.View) : BasePresenter<ChangePasswordContract.View>(activity,view), ChangePasswordContract.Presenter {
    override fun modifyPassword(old_password: String, new_password: String,password_confirmation:String) {

        val api = KskdApi.getService(mActivity!!)
        // Both non-null assertions throw if the activity is gone or no user is stored, so this may
        // only run while logged in.
        val user = Store.getUser()!!;
        val observable=api.modifyPassword(user.phone_num,old_password,new_password,password_confirmation);

        execute(observable){
            onNext {
                // The three passwords go to the server unchecked, so any mismatch comes back here
                // as a failure with its message.
                if(it.isOk){
                    mView?.changePasswordSuccessful()
                }else{
                    mView?.changePasswordFail(it.msg)
                }
            }

            // Network errors are printed and shown to the user.
            onError {
                it.printStackTrace();
                mView?.toastError(it)
            }

        }

    }
}
