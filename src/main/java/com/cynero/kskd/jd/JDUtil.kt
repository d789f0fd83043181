/*
 * Opens the JD mobile home page through the Kepler web view service and shows a loading dialog
 * while it loads. Status callbacks are posted to mHandler: status 1 shows the dialog, and any
 * other status clears the stored task and dismisses the dialog.
 */
package com.cynero.kskd.jd

import android.content.Context
import android.os.Handler

import com.kepler.jd.Listener.OpenAppAction
import com.kepler.jd.login.KeplerApiManager
import com.kepler.jd.sdk.bean.KelperTask
import com.kepler.jd.sdk.bean.KeplerAttachParameter

/**
 * 京东联盟所需的util
 */
class JDUtil(val context: Context) {

    internal var kelperTask: KelperTask? = null
    private var dialog : JDLoadingDialog? = null

    private val jdHomeUrl = "http://m.jd.com"
    private val timeout = 15
    /**
     * The no-argument Handler binds to the looper of the thread that builds JDUtil, so dialog
     * calls run on that thread.
     */
    internal var mHandler = Handler()

    /**
     * 京东首页打开回调
     */
    var mOpenAppAction: OpenAppAction = object : OpenAppAction {
        override fun onStatus(status: Int) {
            mHandler.post {
                if (status == 1) {
                    //加载开始
                    dialogShow()
                } else {
                    kelperTask = null
                    //加载完成
                    dialogDismiss()
                }
            }
        }
    }


    internal fun dialogShow(){
        // One dialog is made and reused. Its cancel listener reads kelperTask when the cancel
        // happens, so it cancels whichever task is current.
        if (dialog == null){
            dialog = JDLoadingDialog(context)
            dialog!!.setOnCancelListener {
                kelperTask?.setCancel(true)
            }
        }
        dialog!!.show()
    }

    internal fun dialogDismiss(){
        if (dialog != null){
            dialog?.dismiss()
        }
    }

    /**
     * 跳转京东首页
     */
    fun goToJDStoreHome() : KelperTask? {
        kelperTask = KeplerApiManager.getWebViewService()
                .openJDUrlPage(jdHomeUrl, KeplerAttachParameter(), context, mOpenAppAction, timeout)
        return kelperTask
    }
}
