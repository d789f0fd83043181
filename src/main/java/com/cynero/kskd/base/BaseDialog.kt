/*
 * Builds centred dialogs: a loading indicator and short toast-style messages, each call creating a
 * fresh Dialog on the given activity. The class holds no state, so one lazily created instance is
 * shared. The loading dialog is returned open and stays until the caller dismisses it or the back
 * key cancels it. The toast dialogs close themselves after a delay posted to a Handler.
 */
package com.cynero.kskd.base

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.jalrimex.comm.util.Common
import com.cynero.kskd.R
import kotlin.LazyThreadSafetyMode

class BaseDialog private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy builds only one BaseDialog even if several threads ask for it at once.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BaseDialog() }

        /**
         * The property above compiles to a JVM getter named getInstance, which would clash with
         * this function, so JvmName gives the function the JVM name sharedInstance.
         */
        @JvmName("sharedInstance")
        fun getInstance(): BaseDialog = instance
    }

    /**
     * Loading Dialog
     *
     * @param activity Activity
     * @param content String
     * @return Dialog
     */
    fun showLoadingProgressDialog(activity: Activity, content: String): Dialog {
        val dialog = Dialog(activity, R.style.DialogFromCenter)
        dialog.setContentView(R.layout.dialog_loading_progress)
        val window = dialog.window!!
        val params = window.attributes
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        // The attributes object is edited and then set back, so the window applies the new width,
        // height and gravity.
        dialog.window!!.attributes = params
        // 返回键是否取消
        dialog.setCancelable(true)
        // 点击周围是否取消
        dialog.setCanceledOnTouchOutside(false)
        // 显示
        dialog.show()

        // The text is set after show(), on the view of the dialog that is already visible.
        val tv = dialog.findViewById<TextView>(R.id.tv_tip)
        tv.text = content

        // Returned so the caller can dismiss it; no timer closes the loading dialog.
        return dialog
    }

    /**
     * Toast Text Dialog
     *
     * @param activity Activity
     * @param content String
     */
    fun showToastTextDialog(activity: Activity, content: String) {
        val dialog = Dialog(activity, R.style.DialogNoDim)
        dialog.setContentView(R.layout.dialog_toast_text)
        val window = dialog.window!!
        val params = window.attributes
        // Width comes from Common.W rather than WRAP_CONTENT, unlike the other two dialog kinds.
        params.width = Common.W
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params
        // 返回键是否取消
        dialog.setCancelable(true)
        // 点击周围是否取消
        dialog.setCanceledOnTouchOutside(false)
        // 显示
        dialog.show()

        val tv = dialog.findViewById<TextView>(R.id.text)
        tv.text = content

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread. After 2000 ms the dialog is dismissed, unless the back
        // key has already closed it or the activity is finishing.
        Handler().postDelayed({
            if (dialog.isShowing && !activity.isFinishing) {
                dialog.dismiss()
            }
        }, 2000)
    }

    /**
     * Toast Custom Dialog
     *
     * @param activity Activity
     * @param content String
     */
    fun showToastSuccess(activity: Activity, content: String): Dialog {
        // The three toast variants share one layout and differ only in the icon resource passed
        // on.
        return showToastCustomDialog(activity, content, R.mipmap.ic_toast_success)
    }

    /**
     * Toast Custom Dialog
     *
     * @param activity Activity
     * @param content String
     */
    fun showToastFail(activity: Activity, content: String): Dialog {
        return showToastCustomDialog(activity, content, R.mipmap.ic_toast_fail)
    }

    /**
     * Toast Custom Dialog
     *
     * @param activity Activity
     * @param content String
     */
    fun showToastError(activity: Activity, content: String): Dialog {
        return showToastCustomDialog(activity, content, R.mipmap.ic_toast_error)
    }

    /**
     * Toast Custom Dialog
     *
     * @param activity Activity
     * @param content String
     * @param resId Int
     */
    private fun showToastCustomDialog(activity: Activity, content: String, resId: Int): Dialog {
        val dialog = Dialog(activity, R.style.DialogNoDim)
        dialog.setContentView(R.layout.dialog_toast_custom)
        val window = dialog.window!!
        val params = window.attributes
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params
        // 返回键是否取消
        dialog.setCancelable(true)
        // 点击周围是否取消
        dialog.setCanceledOnTouchOutside(false)
        // 显示
        dialog.show()

        val toastImage = dialog.findViewById<ImageView>(R.id.toast_icon)
        toastImage.setImageResource(resId)

        val toastContent = dialog.findViewById<TextView>(R.id.toast_content)
        toastContent.text = content

        // Same timed close as the text dialog, but after 1600 ms.
        Handler().postDelayed({
            if (dialog.isShowing && !activity.isFinishing) {
                dialog.dismiss()
            }
        }, 1600)
        // Returned so a caller can close it before the timer fires; the delayed isShowing check
        // then skips a second dismiss.
        return dialog
    }
}
