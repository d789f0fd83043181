/*
 * Screen for the "ali" face result. It shows a loading overlay, asks its presenter for the
 * authentication state, and then renders the outcome. The presenter calls back exactly one of
 * getAuthStateSuccess or getAuthStateFail. Both callbacks log a buried-point event, hide the
 * loading overlay, show the status block and set up the bottom button. On success the button
 * continues to the personal info step; on failure it shows tips and closes the screen so the user
 * can retry. The lifecycle overrides report to the NBS agent around their super calls.
 */
package com.cynero.kskd.module.certification.ali

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.util.BuriedPointUtil

/**
 * This path is the one CertificationUtil opens for the "ali" face step.
 */
@Route(path = "/certification/rp_auth_result")
@NBSInstrumented
class RPAuthResultActivity : BaseAppCompatActivity<RPAuthResultPresenter, RPAuthResultContract.View>(), RPAuthResultContract.View {

    /**
     * JvmField exposes this as a plain Java field with no getter or setter.
     */
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * This activity is passed in both as the lifecycle-bound activity and as the view that
     * receives results.
     */
    override fun initPresenter(): RPAuthResultPresenter {
        return RPAuthResultPresenter(this, this)
    }

    /**
     * The overlay stays visible until a callback hides it; if mPresenter is null, no request is
     * made and the overlay stays.
     */
    override fun initView() {
        findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE
        mPresenter?.getAuthState()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_rp_auth_result
    }

    /**
     * Logs the "1085#200" table entry before changing any views.
     */
    override fun getAuthStateSuccess() {
        BuriedPointUtil.record(
            this,
            BuriedPointConfig.TABLE["1085#200"]
        )
        this.findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
        this.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        this.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_face_success)
        this.findViewById<TextView>(R.id.tv_status).text = "认证成功！"
        // The tips block is hidden here and shown only by getAuthStateFail.
        this.findViewById<ConstraintLayout>(R.id.cl_tips).visibility = View.GONE
        this.findViewById<TextView>(R.id.tv_next).text = "下一步"
        // Continues to the personal info route, telling it to open at the certifyStepBasicInfo
        // step.
        this.findViewById<TextView>(R.id.tv_next).clickWithTrigger {
            ARouter.getInstance()
                .build("/certification/certify_personal_info")
                .withString(
                    "certifyPersonalInfo",
                    "certifyStepBasicInfo"
                )
                .navigation()
        }
    }

    /**
     * If TABLE has no "1085#400" entry, biBean is null: the response is not set and null is passed
     * to record.
     */
    override fun getAuthStateFail(msg: String?) {
        val biBean =
            BuriedPointConfig.TABLE["1085#400"]
        // A null msg becomes the text "null" here, because null + "" yields "null" in Kotlin.
        biBean?.response = msg + ""
        BuriedPointUtil.record(
            this,
            biBean
        )
        this.findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
        this.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        this.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_face_failure)
        this.findViewById<TextView>(R.id.tv_status).text = "认证失败！"
        this.findViewById<ConstraintLayout>(R.id.cl_tips).visibility = View.VISIBLE
        this.findViewById<TextView>(R.id.tv_tips_title).text = "温馨提示："
        this.findViewById<TextView>(R.id.tv_tips_content).text =
            "请确保是本人真实身份认证，\n识别过程请避免遮挡、模糊、闪光等情况，\n保证面部清晰，避免重复操作。"
        this.findViewById<TextView>(R.id.tv_next).text = "返回重试"
        // Closing this screen returns the user to the previous screen in the back stack so they
        // can try again.
        this.findViewById<TextView>(R.id.tv_next).clickWithTrigger {
            finish()
        }
    }

    // Lifecycle hooks reporting to the Tingyun performance agent
    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate and the end marker follows it, so the measured span
        // includes the base class's creation work.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Reports the key to the agent, then returns the result of the superclass handler
        // unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // Restart and resume are each bracketed by begin and end markers around the super call.
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        // Start reports the state change before super and an end marker after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        // Stop reports only before super; it has no end marker.
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
