/*
 * Lets the user enter or confirm a debit card, get an SMS code and bind the card through
 * BankCardChangePresenter, in one of three modes chosen by the injected fromSource. The change and
 * add modes have editable fields, a bank picker built from cached bank data and a camera scan. The
 * resign mode fills locked fields from the cardInfo JSON. The flow runs as follows. A tap on
 * tv_code is checked by canSendSms and sent as applyBindCard. applyBindCardSuccess keeps the
 * returned signId and starts the countdown. A tap on tv_confirm sends bindCardConfirm with that
 * signId. bindCardConfirmSuccess then either broadcasts and finishes, or calls chooseCard, whose
 * success sets result 200 and finishes. Text watchers keep tv_confirm's selected state current
 * through updateSubmitView.
 */
package com.cynero.kskd.module.mine.bankcard

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.jalrimex.comm.util.SpUtils
import cn.jalrimex.comm.util.Utils

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseHandler
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.step.card.BankCardQueryInfo
import com.cynero.kskd.module.certification.step.card.BankCardScanInfo
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.net.kskd.model.SelectItem
import com.cynero.kskd.util.Store
import com.cynero.kskd.widget.TitleView
import kotlinx.android.synthetic.main.activity_bankcard_change.*

/**
 * 更换银行卡页面
 */
@Route(path = "/mine/bankcard/change_bankcard")
@NBSInstrumented
class BankCardChangeActivity : BaseAppCompatActivity<BankCardChangePresenter, BankCardChangeContract.View>(), BankCardChangeContract.View,
    TextWatcher {

    // @JvmField exposes this NBS trace unit as a plain Java field, with no getter or setter.
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    // Filled by the generated syringe from the "changeBankCard" extra. If the value matches none
    // of the when branches, initView sets no title and attaches no watchers, so tv_confirm stays
    // unselected.
    @Autowired(name = "changeBankCard")
    lateinit var fromSource: String
    // This JSON is parsed into CardInfo, and only in resign mode.
    @Autowired(name = "bankCardInfo")
    lateinit var cardInfo: String


    // The request code sent with the scan navigation, which onActivityResult matches before it
    // reads the scan result.
    private val bankCardInfoRequest = 1312

    // Set by applyBindCardSuccess and passed back in bindCardConfirm. It stays empty until a code
    // has been sent.
    private var signId = ""
    private var bankCardId = ""//新增得银行卡卡ID
    // Set true by bindCardConfirmSuccess and reset to false by every successful code send.
    private var bindCardConfirm = false//是否已经认证确定

    override fun getLayoutID(): Int = R.layout.activity_bankcard_change

    override fun initPresenter() = BankCardChangePresenter(this, this)

    override fun initView() {
        // This must run before the when below, because it fills the lateinit fromSource, and
        // reading it earlier would throw.
        ARouter.getInstance().inject(this)
        // Resize mode keeps the form above the keyboard, and the always-hidden state stops the
        // keyboard from opening on entry.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        //fromSource  bankCardChange 更换一张银行卡   bankCardResign 收款账户确认   bankCardAdd 添加储蓄卡
        when (fromSource) {
            "bankCardChange" -> {
                findViewById<TitleView>(R.id.title_view).setTitleContent("更换储蓄卡")
                initChangeCardData()
            }
            "bankCardResign" -> {
                findViewById<TitleView>(R.id.title_view).setTitleContent("收款账户确认")
                initResignCardData()
            }
            "bankCardAdd" -> {
                findViewById<TitleView>(R.id.title_view).setTitleContent("添加储蓄卡")
                initChangeCardData()
            }
        }

        // canSendSms toasts the first failing field. The last argument is 1 in resign mode and 0
        // otherwise.
        findViewById<TextView>(R.id.tv_code).clickWithTrigger {
            if (canSendSms()) {
                mPresenter?.applyBindCard(
                    et_card.getTextStr(),
                    tv_bank_select.getTextStr(),
                    et_phone.getTextStr(),
                    et_name.getTextStr(),
                    if (fromSource == "bankCardResign") 1 else 0
                )
            }
        }

        // updateSubmitView uses isSelected as the enable flag, so taps while it is unselected do
        // nothing.
        findViewById<TextView>(R.id.tv_confirm).clickWithTrigger {
            if (tv_confirm.isSelected) {
                // Once a confirm has succeeded, later taps skip a second confirm for the same card
                // and reuse the stored bankCardId, until a new code is sent.
                if (bindCardConfirm) {
                    //已经认证确认过，直接按确认成功处理
                    bindCardConfirmSuccess(bankCardId)
                } else {
                    // The bank select text is passed in both the second and the seventh position.
                    // signId is empty if no code was sent first.
                    mPresenter?.bindCardConfirm(
                        et_card.getTextStr(),
                        tv_bank_select.getTextStr(),
                        et_phone.getTextStr(),
                        et_name.getTextStr(),
                        et_code.getTextStr(),
                        signId,
                        tv_bank_select.getTextStr(),
                        if (fromSource == "bankCardResign") 1 else 0
                    )
                }
            }
        }
    }

    private fun initChangeCardData() {
        /*银行卡所支持的银行信息*/
        val bankSpData = SpUtils.open(this).getSpData("bank_card.exe", "")

        // Parsed once here. The picker lambdas below reuse this array for both names and icons.
        val bankSelect = SpUtils.stringToArray(bankSpData, Array<SelectItem>::class.java)

        val idCard = Store.getUserIDCardInfo()
        val user = Store.getUser()

        // Prefilled from the stored ID card and user data. A null from the safe call gives
        // setText(null), which shows empty text.
        findViewById<EditText>(R.id.et_name).setText(idCard?.name)
        findViewById<EditText>(R.id.et_phone).setText(user?.phone_num)

        // All four inputs recompute the confirm state on each change, and onTextChanged can also
        // start a bank lookup.
        findViewById<EditText>(R.id.et_name).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_card).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(this)

        // Camera permission is required before the scan screen opens. Its result comes back
        // through onActivityResult under bankCardInfoRequest.
        findViewById<ImageView>(R.id.iv_photo).clickWithTrigger {
            requestPermission(object : BaseAppCompatActivity.PermissionCallBack {
                override fun hasPermission() {
                    ARouter.getInstance()
                        .build("/certification/face_plus/bankcard_camera_scan")
                        .navigation(mActivity, bankCardInfoRequest)
                }

                override fun lossPermission() {
                    toastFail("请打开拍摄权限")
                }

                override fun showPrompt() {
                    toastFail("请打开拍摄权限")
                }
            }, Manifest.permission.CAMERA)
        }

        findViewById<TextView>(R.id.tv_bank_select).clickWithTrigger {
            val bankList = mutableListOf<String>()
            // Cached bank names are used when there are any, and R.array.bank is the fallback.
            // name!! throws if a cached item has a null name.
            if (bankSelect.isNotEmpty()) {
                bankSelect.forEach {
                    bankList.add(it.name!!)
                }
            } else {
                bankList.addAll(resources.getStringArray(R.array.bank).asList())
            }

            // Preselects the first entry whose name contains the current text. For example, "招商"
            // selects "招商银行". Empty text is contained in every name, so it selects index 0, and no
            // match also falls back to 0.
            val selectIndex =
                bankList.indices.firstOrNull { (bankList[it].contains(tv_bank_select.getTextStr())) } ?: 0
            AppDialog.getInstance().showSelectionsDialog(
                this, bankList, "选择银行卡",
                selectIndex
            ) { index ->
                tv_bank_select.text = bankList[index]
                tv_bank_select.hint = ""

                // An icon loads only when the chosen name equals a cached item's name. Names taken
                // from the R.array.bank fallback leave iv_bank_query unchanged.
                bankSelect.forEach {
                    if (bankList[index] == it.name) {
                        Glide.with(this).load(it.icon_oss_url)
                            .apply(RequestOptions().circleCrop().error(R.drawable.ic_zs_bank)).into(iv_bank_query)
                    }
                }
                updateSubmitView()
            }
        }

        // Sets the initial confirm state after the prefills above.
        updateSubmitView()
    }

    // In resign mode the card details are fixed, so only the phone and code fields stay editable.
    private fun initResignCardData() {
        et_name.isEnabled = false
        et_phone.isEnabled = true
        et_card.isEnabled = false
        iv_photo.isEnabled = false
        tv_bank_select.isEnabled = false

        val gson = Gson()
        // The local val shadows the injected cardInfo string. It parses the string through the NBS
        // Gson wrapper and fills the fields below.
        val cardInfo = NBSGsonInstrumentation.fromJson(gson, cardInfo, CardInfo::class.java)
        et_name.setText(cardInfo.card_username)
        et_phone.setText(cardInfo.phone_num)
        et_card.setText(cardInfo.card_num)
        tv_bank_select.text = cardInfo.bank_name_show
        Glide.with(this).load(cardInfo.bank_icon)
            .apply(RequestOptions().circleCrop().error(R.drawable.ic_zs_bank)).into(iv_bank_query)

        // Only the phone and code fields get watchers, because the other inputs are disabled.
        et_phone.addTextChangedListener(this)
        et_code.addTextChangedListener(this)
        updateSubmitView()
    }


    // Presenter callback for queryBankCardByNumber, reached from either the scan or typing. It
    // shows the bank name and icon and then rechecks the confirm state.
    override fun getBankCardQueryInfo(bankCardQueryInfo: BankCardQueryInfo) {
        tv_bank_select.text = bankCardQueryInfo.bank_name_show
        tv_bank_select.hint = ""

        Glide.with(this).load(bankCardQueryInfo.bank_icon)
            .apply(RequestOptions().circleCrop().error(R.drawable.ic_zs_bank)).into(iv_bank_query)

        updateSubmitView()
    }

    // The scan screen answers the iv_photo request with its bankCardInfo JSON (number and bank name).
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scan result is used only when the request code matches, the result is RESULT_OK and
        // data is present.
        if (requestCode == bankCardInfoRequest && resultCode == RESULT_OK && data != null) {
            val scan = Gson().fromJson(data.getStringExtra("bankCardInfo"), BankCardScanInfo::class.java)
            // Spaces are removed, so "6222 0000 1111" becomes "622200001111". This setText also
            // fires onTextChanged, which can send a second lookup if et_card has focus and holds
            // more than 15 characters.
            et_card.setText(scan.num.replace(" ", ""))
            mPresenter?.queryBankCardByNumber(et_card.getTextStr())
        }
    }

    // Keeps the new signId and clears bindCardConfirm, so the next confirm verifies again with the
    // new code.
    override fun applyBindCardSuccess(signId: String) {
        this.signId = signId
        bindCardConfirm = false
        toastSuccess("发送成功")
        startCountDown()
    }

    // In resign mode it broadcasts a loan status refresh and finishes. Otherwise it keeps the card
    // id, so a repeat tap can skip the confirm, and asks the presenter to choose that card with
    // type 2.
    override fun bindCardConfirmSuccess(cardId: String) {
        bindCardConfirm = true
        if (fromSource == "bankCardResign") {
            BroadcastConst.refreshLoanStatus(this)
            finish()
        } else {
            bankCardId = cardId
            mPresenter?.chooseCard(2, cardId)
        }
    }

    override fun chooseCardSuccess() {
        // 200 is a custom result code and differs from RESULT_OK, so the caller must check for
        // 200.
        setResult(200)
        finish()
    }

    override fun afterTextChanged(s: Editable?) {
        updateSubmitView()
    }

    // Runs on every change in any watched field. The lookup fires once the card number has 16
    // characters and again on each further character, while et_card has focus.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        /*# 输入银行卡号后校验*/
        if (et_card.hasFocus() && (et_card.getTextStr().length > 15)) {// 卡号超过 15 位时查询所属银行
            mPresenter?.queryBankCardByNumber(et_card.getTextStr())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // Checks only that all five fields are non-empty. The phone format is checked in canSendSms,
    // not here.
    internal fun updateSubmitView() {
        tv_confirm.isSelected =
            et_name.getTextStr().isNotEmpty() &&
                    et_card.getTextStr().isNotEmpty() &&
                    tv_bank_select.getTextStr().isNotEmpty() &&
                    et_phone.getTextStr().isNotEmpty() &&
                    et_code.getTextStr().isNotEmpty()
    }

    /**
     * 检查是否可以发送验证码
     */
    private fun canSendSms(): Boolean {
        // The checks run in order and stop at the first empty or invalid field. The SMS code is
        // not needed to send a code.
        if (findViewById<EditText>(R.id.et_name).getTextStr().isEmpty()) {
            toastFail("持卡人姓名不能为空")
            return false
        }
        if (findViewById<EditText>(R.id.et_card).getTextStr().isEmpty()) {
            toastFail("银行卡号不能为空")
            return false
        }
        if (findViewById<TextView>(R.id.tv_bank_select).getTextStr().isEmpty()) {
            toastFail("所属银行不能为空")
            return false
        }
        if (findViewById<EditText>(R.id.et_phone).getTextStr().isEmpty()) {
            toastFail("手机号不能为空")
            return false
        }
        if (findViewById<EditText>(R.id.et_phone).getTextStr().isEmpty()) {
            toastFail("手机号不能为空")
            return false
        }
        // The phone must also pass Utils.isMobileExact before a code is sent.
        if (!Utils.isMobileExact(findViewById<EditText>(R.id.et_phone).getTextStr())) {
            toastFail("请输入正确的手机号")
            return false
        }
        return true
    }


    /*# 倒计时*/
    private var countDownMsg = 0
    // Created in startCountDown, and each tick re-posts the next message through it.
    private lateinit var handler: BaseHandler

    /*
     倒计时时长
   */
    private var countDownNum = 59

    @SuppressLint("SetTextI18n")
    private fun startCountDown() {
        findViewById<TextView>(R.id.tv_code).background = null
        findViewById<TextView>(R.id.tv_code).isEnabled = false
        findViewById<TextView>(R.id.tv_code).text = "重新发送${countDownNum}s"
        // Each call replaces the handler. countDownNum is shared across calls and is not reset
        // here.
        handler = object : BaseHandler(this) {
            override fun handleMessage(msg: Message, what: Int) {
                // Checks the message id and that tv_code can still be found before changing it.
                if (msg.what == countDownMsg && findViewById<TextView>(R.id.tv_code) != null) {
                    countDownNum -= 1
                    if (countDownNum < 0) {
                        findViewById<TextView>(R.id.tv_code).isEnabled = true
                        findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                        countDownNum = 59
                    } else {
                        findViewById<TextView>(R.id.tv_code).background = null
                        findViewById<TextView>(R.id.tv_code).isEnabled = false
                        findViewById<TextView>(R.id.tv_code).text = "重新发送${countDownNum}s"
                        handler.sendEmptyMessageDelayed(countDownMsg, 1000)
                    }
                }
            }
        }
        handler.sendEmptyMessageDelayed(countDownMsg, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate so the base activity setup falls inside the trace.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Records the key press with NBS before the normal key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // The restart begin and end hooks bracket super.onRestart so its time is measured.
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        // The resume begin and end hooks bracket super.onResume in the same way.
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart() {
        // The NBS state monitor is told the activity started before super.onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        // The NBS state monitor is told the activity stopped before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
