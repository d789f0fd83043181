/*
 * Hosts a multi-step personal certification flow: one activity that holds four step fragments in
 * R.id.fl_content, below a header of three step icons and labels. initView reads the routed
 * certifyStep string, paints the matching header, shows the matching fragment and records that
 * step as initStep. stepStatus, the CertifyPersonalStepCallBack method, repaints the header, swaps
 * the visible fragment and records callBackStep. Back presses lower callBackStep one step at a
 * time until it reaches initStep, then close the activity, sometimes after a prompt dialog. The
 * remaining overrides pass activity results to the fragments and report lifecycle events to the
 * NBS agent.
 */
package com.cynero.kskd.module.certification.step

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.addFragment
import com.cynero.kskd.extended.hideFragment
import com.cynero.kskd.extended.showFragment
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.step.baseinfo.StepBaseInfoFragment
import com.cynero.kskd.module.certification.step.card.creditcard.StepCreditCardFragment
import com.cynero.kskd.module.certification.step.card.debitcard.StepDebitCardFragment
import com.cynero.kskd.module.certification.step.creditcertification.StepCertificationFragment
import kotlinx.android.synthetic.main.activity_certify_personal_info.*

@Route(path = "/certification/certify_personal_info")
@NBSInstrumented
class CertifyPersonalInfoActivity : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(), BaseContract.IView, CertifyPersonalStepCallBack {

    // @JvmField exposes this as a bare public Java field with no accessor methods.
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    //##############################页面参数######################################

    @Autowired(name = "certifyPersonalInfo")
    lateinit var certifyStep:String

    //##############################页面变量######################################

    private val fragments = ArrayList<RxFragment>()

    // This is the lowest step that back navigation returns to. Once callBackStep is at or below
    // it, back closes the activity.
    private var initStep = ProjectGlobal.stepBasicInfo //当前页面初始化时的状态

    // initView sets only initStep, so this value stays at stepBasicInfo until stepStatus first
    // runs.
    private var callBackStep = ProjectGlobal.stepBasicInfo //按下返回键或者界面切换时的状态 0 基础介绍 1借记卡 2或者信用卡 3，信用认证


    //##############################页面方法######################################

    override fun initPresenter(): BasePresenter<BaseContract.IView> = BasePresenter(this, this)

    override fun initView() {
        // This must run before certifyStep is read below, because the lateinit field is filled
        // only by this injection.
        ARouter.getInstance().inject(this)
        //添加每一步的Fragment
        fragments.apply {
            // The insertion order fixes each fragment's index, and changeFragment uses the step
            // value as that index, so the ProjectGlobal step constants must follow this order.
            add(StepBaseInfoFragment())
            add(StepDebitCardFragment())
            add(StepCreditCardFragment())
            add(StepCertificationFragment())
        }
        // A value that matches no branch paints no header and leaves initStep at its default,
        // stepBasicInfo.
        when (certifyStep) {
            "certifyStepBasicInfo" -> {
                stepBasicInfo()
                initStep = ProjectGlobal.stepBasicInfo
            }
            "certifyStepDebitCard" -> {
                stepDebitCard()
                initStep = ProjectGlobal.stepDebitCard
            }
            "certifyStepCreditCard" -> {
                stepCreditCard()
                initStep = ProjectGlobal.stepCreditCard
            }
            "certifyStepCreditCertification" -> {
                stepCreditCertification()
                initStep = ProjectGlobal.stepCreditCertification
            }
        }

        changeFragment(initStep)

        //设置返回键按钮点击事件
        title_view.setOnTitleBackListener { onBackPressed() }
    }

    // Only the fragment at position is made visible: it is added on first use and shown on later
    // uses, while each other added fragment is hidden. For example, position 2 with only fragment
    // 0 added adds fragment 2, hides 0 and skips 1 and 3. A position outside 0 until size hides
    // every added fragment.
    private fun changeFragment(position: Int) {
        val size = fragments.size
        for (i in 0 until size) {
            val fragment = fragments[i]
            if (i == position) {
                if (!fragment.isAdded) {
                    this.addFragment(fragments[i], R.id.fl_content)
                } else {
                    this.showFragment(fragments[i])
                }
            } else {
                if (fragment.isAdded) {
                    this.hideFragment(fragment)
                }
            }
        }
    }

    // Labels of the current and earlier steps use #FF9092A5 and later ones use #FFC2CADC, the same
    // scheme as the other three header methods.
    private fun stepBasicInfo() {
        title_view.setTitleContent("个人信息")
        iv_step1.setImageResource(R.drawable.ic_step1)
        iv_step2.setImageResource(R.drawable.ic_step_gray2)
        iv_step3.setImageResource(R.drawable.ic_step_gray3)
        tv_step1.text = "个人信息"
        tv_step1.setTextColor(Color.parseColor("#FF9092A5"))
        tv_step2.text = "绑定银行卡"
        tv_step2.setTextColor(Color.parseColor("#FFC2CADC"))
        tv_step3.text = "信息认证"
        tv_step3.setTextColor(Color.parseColor("#FFC2CADC"))
    }

    private fun stepDebitCard() {
        title_view.setTitleContent("绑定储蓄卡")
        iv_step1.setImageResource(R.drawable.ic_step_finish)
        iv_step2.setImageResource(R.drawable.ic_step2)
        iv_step3.setImageResource(R.drawable.ic_step_gray3)
        tv_step1.text = "个人信息"
        tv_step1.setTextColor(Color.parseColor("#FF9092A5"))
        tv_step2.text = "绑定储蓄卡"
        tv_step2.setTextColor(Color.parseColor("#FF9092A5"))
        tv_step3.text = "信息认证"
        tv_step3.setTextColor(Color.parseColor("#FFC2CADC"))
    }

    // This differs from stepDebitCard only in the title and the second label text; both mark step
    // 1 finished and step 2 active.
    private fun stepCreditCard() {
        title_view.setTitleContent("认证信用卡")
        iv_step1.setImageResource(R.drawable.ic_step_finish)
        iv_step2.setImageResource(R.drawable.ic_step2)
        iv_step3.setImageResource(R.drawable.ic_step_gray3)
        tv_step1.text = "个人信息"
        tv_step1.setTextColor(Color.parseColor("#FF9092A5"))
        tv_step2.text = "认证信用卡"
        tv_step2.setTextColor(Color.parseColor("#FF9092A5"))
        tv_step3.text = "信息认证"
        tv_step3.setTextColor(Color.parseColor("#FFC2CADC"))
    }

    // This is the final header state: icons 1 and 2 show as finished and all three labels use the
    // active colour.
    private fun stepCreditCertification() {
        title_view.setTitleContent("信息认证")
        iv_step1.setImageResource(R.drawable.ic_step_finish)
        iv_step2.setImageResource(R.drawable.ic_step_finish)
        iv_step3.setImageResource(R.drawable.ic_step3)
        tv_step1.text = "个人信息"
        tv_step1.setTextColor(Color.parseColor("#FF9092A5"))
        tv_step2.text = "绑定银行卡"
        tv_step2.setTextColor(Color.parseColor("#FF9092A5"))
        tv_step3.text = "信息认证"
        tv_step3.setTextColor(Color.parseColor("#FF9092A5"))
    }

    // Each press moves back one step until callBackStep reaches initStep. For example, with
    // initStep 0 and callBackStep 3, presses go 3 to 2, 2 to 1 and 1 to 0, and the fourth press
    // closes the activity.
    override fun onBackPressed() {
        if (callBackStep <= initStep) {
            // The global flag decides whether closing goes through the certification prompt; on
            // that path finish runs only from the dialog's callback.
            if (ProjectGlobal.certifyWarningDialogIsShow) {
                AppDialog.getInstance().showCertificationPromptDialog(this@CertifyPersonalInfoActivity){
                    finish()
                }
            } else {
                finish()
            }
        } else {
            // Reusing stepStatus changes the header, the visible fragment and callBackStep
            // together.
            callBackStep--
            stepStatus(callBackStep)
        }
    }

    /**
     * 回调中根据Fragment中当前处于的状态设置界面效果
     * @param callBackStep 0 基础介绍 1借记卡 2或者信用卡 3，信用认证
     */
    override fun stepStatus(callBackStep: Int) {
        // A value that matches none of the four constants skips the header update but still
        // reaches changeFragment and is still stored.
        if (callBackStep == ProjectGlobal.stepBasicInfo) {
            stepBasicInfo()
        } else if (callBackStep == ProjectGlobal.stepDebitCard) {
            stepDebitCard()
        } else if (callBackStep == ProjectGlobal.stepCreditCard) {
            stepCreditCard()
        } else if (callBackStep == ProjectGlobal.stepCreditCertification) {
            stepCreditCertification()
        }
        changeFragment(callBackStep)
        // The value is stored after the switch so that the next back press steps down from this
        // step.
        this.callBackStep = callBackStep
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed to every fragment the manager holds, and each fragment decides from
        // requestCode whether the result is its own.
        val fragments = supportFragmentManager.fragments
        //得到当前activity的所有fragment
        if (!fragments.isNullOrEmpty()) {
            val list = supportFragmentManager.fragments
            //遍历所有的fragment，在其中找到相应能处理的Fragment
            for (fragment in list) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    //##############################页面布局######################################

    override fun getLayoutID(): Int = R.layout.activity_certify_personal_info

    //##############################性能监控######################################

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing opens before super.onCreate and closes after it, so the measured span covers the
        // base class's creation work.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // The begin and end hooks wrap the super call, the same bracketing as in onCreate.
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
        // The NBS state monitor is notified before the super call, here and in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }

}
