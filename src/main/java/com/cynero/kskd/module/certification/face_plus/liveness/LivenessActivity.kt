/*
 * Runs a liveness check through one of two routes, chosen by the realNameSource intent extra. On
 * every resume it asks the presenter whether a cached result exists, and the reply switches the
 * main button between skipping and starting detection. A tap either skips or checks the limit.
 * Once the limit check clears, the screen requests camera and storage permissions. It then starts
 * the Alipay RP flow, or it fetches a bizToken, runs the face capture SDK and sends the result to
 * faceVerify. The success and failure callbacks both open the result route and forward the reset
 * count.
 */
package com.cynero.kskd.module.certification.face_plus.liveness

import android.Manifest
import android.os.Bundle
import android.view.KeyEvent

import cn.jalrimex.kskd.faceppidcard.util.GenerateSign

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.meglive_sdk.listener.DetectCallback
import com.megvii.meglive_sdk.listener.PreCallback
import com.megvii.meglive_sdk.manager.MegLiveManager
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.bean.UserIDCardInfo
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.ali.RPAuthUtil
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.Store
import com.cynero.kskd.widget.TitleView

import kotlinx.android.synthetic.main.activity_liveness.*

@NBSInstrumented
@Route(path = "/certification/face_plus/face")
class LivenessActivity : BaseAppCompatActivity<LivenessPresenter, LivenessContract.View>()
    , LivenessContract.View {
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * 用户按照ID进行封装
     */
    private var userIDCardInfo: UserIDCardInfo? = null
    /**
     * 活体检测认证方式
     *  - ali : 支付宝
     *  - face++ : face++ app 认证
     * */
    @field:[Autowired(name = "realNameSource")]
    lateinit var realNameSource: String

    /**
     * 活体检测重置次数
     * */
    @field:[Autowired(name = "livenessReset")]
    lateinit var reset: String

    override fun initPresenter(): LivenessPresenter {
        return LivenessPresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_liveness
    }
    /**
     * 支付宝rpToken
     * */
    @field:[Autowired(name = "ali_rpToken")]
    lateinit var rpToken: String

    // Computed once in initView and reused for both getBizToken and faceVerify, so both requests
    // carry the same signature.
    private var sign = ""
    override fun initView() {
        // Must run first: realNameSource, reset and rpToken are lateinit and set only here, from
        // intent extras. If an extra is missing, the field stays unset, and the first read of it
        // throws UninitializedPropertyAccessException.
        ARouter.getInstance().inject(this)
        //鉴权
        val nowTime: Long = System.currentTimeMillis()
        // Both time arguments are passed in whole seconds: milliseconds divided by 1000, with the
        // remainder truncated.
        sign = GenerateSign.appSign(
            "YOUR_FACEPP_API_KEY",
            "YOUR_FACEPP_API_SECRET",
            nowTime / 1000,
            (System.currentTimeMillis() + 60 * 60 * 100) / 1000
        )
        // Read once per initView; the face++ branch of permission checks this snapshot for a name
        // and ID number.
        userIDCardInfo = Store.getUserIDCardInfo()

        tv_tip_info.text = HintMessageUtil.readContentByType(this, 3)

        title_view.setOnTitleBackListener {
            onBackPressed()
        }

        // isSkipLiveness stays false until the cache lookup started in onResume reports success,
        // so a tap before that reply goes through getFaceLimit.
        tv_face.clickWithTrigger {
            if (!isSkipLiveness) {
                mPresenter?.getFaceLimit()
            } else {
                mPresenter?.skipFaceIdentify()
            }
        }

        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2009])
    }


    // After permission is granted, any realNameSource other than "ali" or "face++" matches no
    // branch and does nothing.
    private fun permission() {
        requestPermission(object : BaseAppCompatActivity.PermissionCallBack {
            override fun hasPermission() {
                when (realNameSource) {
                    "ali" -> {
                        RPAuthUtil.startAuth(mActivity!!, rpToken)
                    }
                    "face++" -> {
                        // If userIDCardInfo, its name or its number is null or empty, this returns
                        // with no request and no message.
                        if (userIDCardInfo?.name.isNullOrEmpty()
                            || userIDCardInfo?.num.isNullOrEmpty()
                        )
                            return
                        // The !! assertions cannot throw here because the check above already
                        // returned on null.
                        mPresenter?.getBizToken(
                            userIDCardInfo?.name!!, userIDCardInfo?.num!!
                            , sign
                        )
                    }
                }
            }

            override fun showPrompt() {
                toastFail("请授权拍照权限")
            }

            override fun lossPermission() {
            }

        }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    /**
     * 获取bizToken成功
     */
    override fun getBizTokenSuccess(bizToken: String) {
        // Two-stage SDK flow: preDetect prepares a session for bizToken against the face host, and
        // only an onPreFinish errorCode of 1000 goes on to startDetect. Any other code shows the
        // SDK's message.
        MegLiveManager.getInstance()
            ?.preDetect(
                this,
                bizToken, null, ServerUrl.HOST_FACE_PLUS,
                object : PreCallback {
                    override fun onPreStart() {}
                    override fun onPreFinish(token: String?, errorCode: Int, errorMessage: String?) {
                        if (errorCode == 1000) {
                            try {
                                // An exception thrown while starting detection is caught and
                                // reported as an initialization failure toast.
                                MegLiveManager.getInstance()?.startDetect(object : DetectCallback {
                                    override fun onDetectFinish(
                                        token: String?, errorCode: Int, errorMessage: String?,
                                        transactionId: String?
                                    ) {
                                        // A null or empty transactionId or token counts as the
                                        // user cancelling. Otherwise the UTF-8 bytes of
                                        // transactionId and the detect token go to faceVerify with
                                        // the stored sign.
                                        if (transactionId === null || transactionId.toByteArray().isEmpty() || token.isNullOrEmpty()) {
                                            toastFail("取消认证")
                                            return
                                        }
                                        mPresenter?.faceVerify(transactionId.toByteArray(), token, sign)
                                    }

                                })
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                toastFail("初始化失败")
                            }
                        } else {
                            // A null errorMessage is rendered by the string template as the text
                            // "null".
                            toastFail("$errorMessage")
                        }
                    }
                })
    }

    /**
     * 人脸验证成功
     */
    override fun faceVerifySuccess(requestId: String, confidence: String) {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1009#200"])
        // Sends status 1000 with the presenter's request ID and confidence. This activity is not
        // finished here, so it stays below the result screen.
        ARouter.getInstance().build("/certification/face_plus/face_result")
            .withString("livenessReset", reset)//重置次数
            .withString("livenessStatus", "1000")
            .withString("livenessRequestId", requestId)
            .withString("livenessConfidence", confidence)//验证分数
            .navigation()
    }

    /**
     * 人脸验证失败
     */
    override fun faceVerifyFail(status: String, msg: String) {
        // Only statuses "2000" and "-1" record a tracking event; every status, including others,
        // still navigates.
        if (status == "2000") {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1009#400"])
        } else if (status == "-1") {
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1009#500"])
        }

        // Failure results carry the given status, an empty request ID and the fixed confidence
        // string "65.0".
        ARouter.getInstance().build("/certification/face_plus/face_result")
            .withString("livenessReset", reset)
            .withString("livenessStatus", status)
            .withString("livenessRequestId", "")
            .withString("livenessConfidence", "65.0")
            .navigation()
    }

    /**
     * 获取缓存成功,允许略过face识别
     * */
    override fun getFaceIdentifyCacheSuccess() {
        // Puts the button into skip mode; getFaceIdentifyCacheFail clears it again.
        isSkipLiveness = true

        tv_face.text = "已识别,下一步"
    }

    override fun getFaceIdentifyCacheFail() {
        isSkipLiveness = false

        tv_face.text = "我已了解，现在进入人脸识别"
    }

    /**
     * 作为后期免人脸识别
     * */
    private var isSkipLiveness = false


    // The presenter reports that face recognition is not limited; continue to the permission
    // request.
    override fun faceNoLimit() {
        permission()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()

        // Re-queried on every resume, so returning from the result screen or another app
        // re-evaluates whether the button skips liveness.
        mPresenter?.getFaceIdentifyCache()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onBackPressed() {
        // While the global flag is set, leaving requires confirming the certification prompt
        // dialog. The title bar back button takes this same path.
        if (ProjectGlobal.certifyWarningDialogIsShow) {
            AppDialog.getInstance().showCertificationPromptDialog(this) {
                finish()
            }
        } else {
            finish()
        }
    }

    // Each lifecycle override places tracing hooks around the super call, so the traced span
    // includes the superclass work.
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
