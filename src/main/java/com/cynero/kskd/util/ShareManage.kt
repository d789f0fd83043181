/*
 * Shares a web page to WeChat Moments or to a WeChat contact through ShareSDK, and reports the
 * outcome as toasts. shareToWeChat builds the share parameters, picks the platform, registers this
 * object as the platform listener and starts the share. The cancel and error callbacks post a
 * numeric code to the handler, which maps each code to a success or failure toast. invokeToWeChat
 * works on its own: it opens WeChat's launcher screen, or shows a toast when that cannot be
 * started.
 */
package com.cynero.kskd.util

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import cn.sharesdk.wechat.utils.WechatClientNotExistException

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseDialog

import java.util.HashMap

/**
 * 功能： 分享管理
 */
@NBSInstrumented
class ShareManage(val activity: Activity) : PlatformActionListener {

    /**
     * 分享网页到微信朋友圈（type == 0）或微信好友
     */
    fun shareToWeChat(type: Int, shareContent: String?, shareUrl: String?) {
        val sp = Platform.ShareParams()
        sp.shareType = 4 //网页
        sp.text = shareContent
        // The thumbnail is decoded from an app resource on every call, so each share carries a
        // fresh bitmap.
        sp.imageData = NBSBitmapFactoryInstrumentation.decodeResource(activity.resources, R.mipmap.ic_share_image)
        sp.url = shareUrl
        // A type of 0 picks Moments and reuses the content as the title; any other value picks a
        // contact chat with an empty title.
        val plat = if (type == 0) {//微信朋友圈
            sp.title = shareContent
            ShareSDK.getPlatform(WechatMoments.NAME)
        } else {//微信好友
            sp.title = ""
            ShareSDK.getPlatform(Wechat.NAME)
        }
        // This must be set before share(), or the completion, cancel and error callbacks below
        // would not reach this object.
        plat.platformActionListener = this//设置分享事件回调
        plat.share(sp)//执行分享
    }

    /**
     * A finished share shows nothing: both platform branches are empty. plat is force-unwrapped,
     * so a null platform throws here.
     */
    override fun onComplete(plat: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        //分享完成时不提示
        when (plat!!.name) {
            WechatMoments.NAME //微信朋友圈
            -> {
            }
            Wechat.NAME //微信好友
            -> {
            }
        }
    }

    /**
     * A cancel posts code -1, which the handler shows as a "share cancelled" toast.
     */
    override fun onCancel(plat: Platform?, i: Int) {
        //取消
        handler.sendEmptyMessage(-1)
    }

    /**
     * A missing WeChat client (WechatClientNotExistException) posts code 3; every other error
     * posts code 4.
     */
    override fun onError(plat: Platform?, i: Int, throwable: Throwable?) {
        Log.e("TAG", "  ShareManage  onError -- ==${throwable!!.message}")
        throwable.printStackTrace()
        if (throwable is WechatClientNotExistException) {
            //未安装最新微信
            handler.sendEmptyMessage(3)
        } else {
            //分享失败
            handler.sendEmptyMessage(4)
        }
    }

    /**
     * Unknown codes fall through to the empty else branch and show nothing.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when (msg!!.what) {
                1 ->                    //朋友圈分享成功
                    BaseDialog.getInstance().showToastSuccess(activity, "朋友圈分享成功")
                2 ->                    //微信分享成功
                    BaseDialog.getInstance().showToastSuccess(activity, "微信分享成功")
                3 ->                    //请安装最新版微信
                    BaseDialog.getInstance().showToastFail(activity, "请安装最新版微信")
                4 ->                    //分享失败
                    BaseDialog.getInstance().showToastFail(activity, "分享失败")
                -1 ->                    //取消分享
                    BaseDialog.getInstance().showToastFail(activity, "取消分享")
                else -> {
                }
            }
        }
    }

    /**
     * invokeToWeChat  唤起微信
     */
    fun invokeToWeChat() {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The explicit component targets WeChat's launcher activity, and NEW_TASK starts it in
            // its own task.
            val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
            intent.component = cmp
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            //检查到手机没有安装微信，请安装后使用该功能
            BaseDialog.getInstance().showToastFail(activity, "检查到您手机没有安装微信，请安装后使用该功能")
        }
    }

}
