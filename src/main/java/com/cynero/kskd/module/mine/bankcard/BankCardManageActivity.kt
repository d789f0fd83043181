/*
 * Shows the user's bound bank card, or an add-card prompt, and lets the user change or add a card.
 * initView asks the presenter for the card list. The presenter answers through hasUserBankCardInfo
 * or noUserBankCardInfo, which switch between the add layout and the show and manage layouts. Both
 * click paths open the change-card route for a result under one request code, and a result code of
 * 200 repeats the list request to refresh the screen. The lifecycle overrides wrap each base call
 * with NBS tracing hooks.
 */
package com.cynero.kskd.module.mine.bankcard

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.certification.CertificationUtil
import com.cynero.kskd.module.certification.step.card.NewBankCardBean
import com.cynero.kskd.util.BankCardUtils
import com.cynero.kskd.util.Store

/**
 * @description 银行卡管理页面
 */
@Route(path = "/mine/bankcard/manage")
@NBSInstrumented
class BankCardManageActivity : BaseAppCompatActivity<BankCardManagePresenter, BankCardManageContract.View>(), BankCardManageContract.View {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * Shared by both navigations below; onActivityResult reacts only to results returned under
     * this code (0x11, i.e. 17).
     */
    private val BANK_CARD_CHANGE_REQUEST_CODE = 0x11

    override fun initPresenter() = BankCardManagePresenter(this, this)

    override fun initView() {
        // The pair 2 and 1 goes to the presenter as type and loan. The refresh in onActivityResult
        // sends the same pair, so change both together.
        mPresenter?.getUserBankCardList(2, 1)
        findViewById<ConstraintLayout>(R.id.cl_manage_card).clickWithTrigger {
            // The same route serves both change and add; only the "changeBankCard" extra differs
            // ("bankCardChange" here, "bankCardAdd" below). navigation with a request code starts
            // it for a result.
            ARouter.getInstance().build("/mine/bankcard/change_bankcard").withString("changeBankCard", "bankCardChange").navigation(this, BANK_CARD_CHANGE_REQUEST_CODE)
        }
        findViewById<RelativeLayout>(R.id.rl_add_bank_card).clickWithTrigger {

            val user = Store.getUser()
            // Only an explicit true goes to the add-card page. A null user, null is_ocr or false
            // goes to ID-card certification first, with the bean's default source when none is
            // stored.
            if (user?.is_ocr != null && user.is_ocr) {
                ARouter.getInstance().build("/mine/bankcard/change_bankcard").withString("changeBankCard", "bankCardAdd").navigation(this, BANK_CARD_CHANGE_REQUEST_CODE)
            } else {
                // In this branch is_ocr is null or false, so the third argument is always false
                // here.
                CertificationUtil.switchControl(user?.face_discern_source ?: "ali",
                        "idCard", user?.is_ocr ?: false, true)
            }
        }
    }

    /**
     * Hides the add prompt and shows the card and manage layouts. The card and its card_num must
     * be non-null, or the !! throws before any text or image is set.
     */
    override fun hasUserBankCardInfo(newBankCardBean: NewBankCardBean) {
        findViewById<View>(R.id.layout_bank_card_add).visibility = View.GONE
        findViewById<View>(R.id.layout_bank_card_show).visibility = View.VISIBLE
        findViewById<View>(R.id.layout_bank_card_manage).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_card_number).text =
                BankCardUtils.formatBankCardManage(newBankCardBean.card?.card_num!!)
        findViewById<TextView>(R.id.tv_name).text = newBankCardBean.card?.bank_name_show
        // If the icon fails to load, Glide shows the local ic_zs_bank drawable instead; both the
        // icon and the fallback are cropped to a circle.
        Glide.with(this)
                .load(newBankCardBean.card?.bank_icon)
                .apply(RequestOptions().error(R.drawable.ic_zs_bank).circleCrop())
                .into(findViewById<ImageView>(R.id.iv_bank))
    }

    /**
     * Exact inverse of hasUserBankCardInfo: only the add-card layout stays visible.
     */
    override fun noUserBankCardInfo() {
        findViewById<View>(R.id.layout_bank_card_add).visibility = View.VISIBLE
        findViewById<View>(R.id.layout_bank_card_show).visibility = View.GONE
        findViewById<View>(R.id.layout_bank_card_manage).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only 200 from the change-card route triggers a reload. Any other result, including a
        // cancel, leaves the current view as it is.
        if (requestCode == BANK_CARD_CHANGE_REQUEST_CODE && resultCode == 200) {
            //变更成功，获取新的绑定卡信息
            mPresenter?.getUserBankCardList(2, 1)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_bankcard_manage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate and its end is marked after it, so the base class
        // setup falls inside the trace.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // Same pattern as onCreate: a begin hook before the super call and an end hook after it.
        // onStart and onStop report to the state monitor first instead.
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
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
