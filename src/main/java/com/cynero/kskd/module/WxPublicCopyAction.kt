/*
 * TextView click handler that closes the dialog, copies the given text to the clipboard and shows
 * a success toast. After 800 ms it asks ShareManage to open WeChat.
 */
package com.cynero.kskd.module

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.widget.TextView

import cn.jalrimex.comm.util.Utils

import com.cynero.kskd.base.BaseDialog
import com.cynero.kskd.util.ShareManage

internal class WxPublicCopyAction(
    private val dialog: Dialog,
    private val activity: Activity,
    private val clipContent: String
) :
    (TextView) -> Unit {
    override fun invoke(v: TextView) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // Copy happens after dismissal.
        Utils.CopyTextToClipboard(activity, clipContent)
        BaseDialog.instance.showToastSuccess(activity, "公众号已复制到剪切板")
        // A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one, such as the UI thread.
        val handler = Handler()
        handler.postDelayed({
            ShareManage(activity).invokeToWeChat()
        }, 800)

    }

}
