/*
 * Wraps a captcha SDK: init registers the app id with the shared instance, and verify builds a
 * dialog configuration and starts a check. The success, fail and error messages from the SDK are
 * logged and forwarded unchanged to the caller's QPCaptchaCallBack. Cancel and load-finished
 * events stop here and are not passed on.
 */
package com.cynero.kskd.module.login

import android.app.Activity
import android.content.Context

import cn.jalrimex.comm.util.Common
import cn.jalrimex.comm.util.LUtil

import com.welronia.capatcha.QPCapatcha
import com.welronia.capatcha.QPCaptchaConfig
import com.welronia.capatcha.QPCaptchaListener

import org.json.JSONObject

object QPCaptchaUtil {

    fun init(context: Context) {
        QPCapatcha.getInstance().init(context, "YOUR_QPCAPTCHA_APP_ID")
    }

    fun verify(
        activity: Activity,
        captchaCallBack: QPCaptchaCallBack,
        langPackModel: JSONObject? = null
    ) {
        // The dialog width is Common.W minus 90 dp converted to pixels. For example, if Common.W
        // is 1080 and the density is 3, 90 dp is 270 px and the width is 810. The dialog uses
        // alpha 0.7, shows a loading view and uses the "zh-cn" language, with an optional language
        // pack.
        val config: QPCaptchaConfig = QPCaptchaConfig.Builder(activity)
            .setAlpha(0.7f)
            .setWidth(Common.W - Common.dip2px(activity, 90f))
            .setLangPackModel(langPackModel)
            .showLoadingView(true)
            .setLang("zh-cn")
            .setCallback(object : QPCaptchaListener {
                override fun onSuccess(msg: String) {
                    //成功
                    LUtil.d("onSuccess >> $msg")
                    captchaCallBack.onSuccess(msg)
                }

                override fun onFail(msg: String) {
                    LUtil.d("onFail >> $msg")
                    //失败
                    captchaCallBack.onFail(msg)
                }

                override fun onError(msg: String) {
                    LUtil.d("onError >> $msg")
                    //错误回调
                    captchaCallBack.onError(msg)
                }

                // The caller's callback has no cancel method, so a dismissed check produces no
                // callback at all.
                override fun onCancel() {
                    //取消回调
                }

                override fun onLoaded() {
                    //加载完成回调
                }
            })
            .build()
        QPCapatcha.getInstance().verify(config)
    }

    /**
     * The caller receives exactly the message string the SDK supplied for each outcome.
     */
    interface QPCaptchaCallBack {
        fun onSuccess(msg: String)
        fun onFail(msg: String)
        fun onError(msg: String)
    }

}
