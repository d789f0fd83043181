/*
 * Drives the final loan-submission screen: the user picks a loan purpose, sees the receiving bank
 * card and must accept a consent line made of clickable protocol titles before submitting.
 * initView fires presenter requests whose answers come back through the View callbacks, which fill
 * the fields that canSubmit and isReadProtocol later check. Trust-sign progress is kept as an
 * integer status and advanced by polling: a handler message makes the presenter call
 * getTrustSignUrl, and the presenter schedules or cancels further polls through startPolling and
 * resetPollStatus. Submitting needs a chosen purpose, the ticked checkbox, every origin protocol
 * opened, the complex authorization read and a completed trust sign.
 */
package com.cynero.kskd.module.certification.step.submit

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View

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
import com.cynero.kskd.base.BaseHandler
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BiBean
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.model.SelectItem
import com.cynero.kskd.util.BuriedPointUtil

import kotlinx.android.synthetic.main.activity_submit_credit.*

import java.util.regex.Pattern

@Route(path = "/certification/submit_credit")
@NBSInstrumented
class SubmitCreditActivity : BaseAppCompatActivity<SubmitCreditPresenter, SubmitCreditContract.View>(), SubmitCreditContract.View {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * Stays null until hasUserBankCardInfo runs; while null, tapping the bank row does nothing.
     */
    private var cardInfo: CardInfo? = null
    /**
     * Set only from the callback of the complex authorization dialog, opened either by a span
     * click or by recordTrustSignStatus.
     */
    private var isProtocolComplexRead = false
    private var isTrustSign = false
    /**
     * Type codes 0, 1 and 2 tell a Clickable span which action to run; they must stay distinct, or
     * the first matching branch in onClick wins.
     */
    private var typeProtocolTrustSign = 0
    /**
     * Request code for the bank card change screen; onActivityResult acts on it only together with
     * result code 200.
     */
    private val BANK_CARD_CHANGE_REQUEST_CODE = 17
    private var protocolTrustSign = "电子签章授权委托书"
    private var protocolComplexSignList = ArrayList<DocumentBean.DocumentUrl>()
    private var protocolOriginList = ArrayList<DocumentBean.DocumentContent>()
    private var typeProtocolComplexSignList = 1
    private var typeProtocolOriginList = 2
    /**
     * -1 means no usable card: submit shows a toast instead of calling submitLoan, and
     * getLoanInfoSuccess falls back to -1 when bank_id is null.
     */
    private var bankCardId = -1

    override fun initPresenter(): SubmitCreditPresenter = SubmitCreditPresenter(this, this)

    /**
     * The requests are fired together and their callbacks can arrive in any order; each callback
     * fills only its own fields.
     */
    override fun initView() {
        mPresenter?.initTrustProtocol()
        mPresenter?.getApplyProtocol()
        mPresenter?.getUserBankCardList(2, 1)
        mPresenter?.getLoanInfoBefore()
        mPresenter?.getSelectConfigInfo()

        rl_bank.clickWithTrigger { chooseBankCardListDialog() }
        iv_bank.clickWithTrigger { chooseBankCardListDialog() }
        iv_checked.clickWithTrigger { dealWithTrustSignStatus(true) }
        tv_submit.clickWithTrigger {
            if (canSubmit()) {
                if (bankCardId != -1) {
                    mPresenter?.submitLoan(loanUseId, bankCardId)
                    mPresenter?.advertiseLoanRequestPush()
                    mPresenter?.appList()
                } else {
                    toastFail("银行卡号异常，重新选择")
                }
            }
        }
        // Records the page-view event under the numeric key 2016.
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2016])
    }

    /**
     * Builds one string of the form prefix《trust》《complex…》《origin…》 and then searches it for each
     * title to attach a span. With one complex and two origin titles, the text holds four
     * bracketed titles and gets four spans.
     */
    private fun initProtocolContent() {
        val protocolContent = StringBuilder()
        protocolContent.append("已阅读并同意").append("《" + protocolTrustSign + "》")
        for (protocolComplexSign in protocolComplexSignList) {
            protocolContent.append("《" + protocolComplexSign.name + "》")
        }
        for (protocolOrigin in protocolOriginList) {
            protocolContent.append("《" + protocolOrigin.name + "》")
        }
        val span = SpannableString(protocolContent.toString())

        val pattern = Pattern.compile("《" + protocolTrustSign + "》")
        val matcher = pattern.matcher(span.toString())
        // Every occurrence of a title gets a span, so a title that shows up twice is clickable in
        // both places.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            span.setSpan(Clickable(typeProtocolTrustSign, ""), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        for (protocolComplexSign in protocolComplexSignList) {
            // Server-supplied names are quoted so that characters in them are matched literally,
            // not read as regex syntax.
            val pattern = Pattern.compile(Pattern.quote("《" + protocolComplexSign.name + "》"))
            val matcher = pattern.matcher(span.toString())
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                span.setSpan(Clickable(typeProtocolComplexSignList, protocolComplexSign.url + ""), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        // The index is passed to the span so a click marks the matching slot in isOriginRead.
        for (i in protocolOriginList.indices) {
            val pattern = Pattern.compile(Pattern.quote("《" + protocolOriginList[i].name + "》"))
            val matcher = pattern.matcher(span.toString())
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                span.setSpan(Clickable(typeProtocolOriginList, "", protocolOriginList[i], i), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        tv_agree_content.text = span
        // Without LinkMovementMethod the ClickableSpans would draw but would not receive taps.
        tv_agree_content.movementMethod = LinkMovementMethod.getInstance()
    }

    @NBSInstrumented
    inner class Clickable(private val protocolType: Int, val url: String, var documentContent: DocumentBean.DocumentContent? = null, val idx: Int = 0) : ClickableSpan() {
        override fun onClick(widget: View) {
            NBSActionInstrumentation.onClickEventEnter(widget, this)
            when {
                protocolType == typeProtocolTrustSign -> {
                    // With status 2 this asks the presenter for the status with showPdf true; in
                    // other states it re-inits or starts polling, as dealWithTrustSignStatus
                    // decides.
                    dealWithTrustSignStatus(false)
                    BuriedPointUtil.record(mActivity!!, BuriedPointConfig.TABLE["1078#200"])
                }
                // The dialog loads a fixed H5 path rather than this span's url, and the read flag
                // is set only in its callback.
                protocolType== typeProtocolComplexSignList -> AppDialog.getInstance().showApplyLoanAuthorizationDialog(mActivity!!, "${ServerUrl.HOST_H5_CURRENT}/#/toApp/jsbrigeAgreement/integratedAuthorization"){isProtocolComplexRead=true}
                protocolType == typeProtocolOriginList -> {
                    // The flag is set before navigating, so opening the page counts as read even
                    // if the user leaves it at once.
                    isOriginRead[idx]=true
                    ARouter.getInstance().build("/webview/normal").withString("title", documentContent?.name).withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_HTML).withString("content",documentContent?.content).navigation()
                }
            }
            NBSActionInstrumentation.onClickEventExit()
        }

        override fun updateDrawState(ds: TextPaint) {
            // Link text is drawn in a fixed ARGB blue without underline, replacing the default
            // link style.
            ds.color=Color.parseColor("#FF4A6AFF")
            ds.isUnderlineText=false
        }
    }

    /**
     * The dialog's callback opens the card change screen for a result, which onActivityResult
     * handles.
     */
    private fun chooseBankCardListDialog() {
        if (cardInfo != null)
            AppDialog.getInstance().showChangeBankCardDialog(this, "收款账户", cardInfo!!) {
                ARouter.getInstance().build("/mine/bankcard/change_bankcard").withString("changeBankCard", "bankCardChange")
                        .navigation(this@SubmitCreditActivity, BANK_CARD_CHANGE_REQUEST_CODE)
            }
    }


    /**
     * Keeps only the first url of each document with is_use_url 1, and each content item of
     * documents with is_use_url 0 whose name holds a fixed substring; documents with other values
     * are skipped. A null content name throws at the !! check.
     */
    override fun protocolList(documentList: ArrayList<DocumentBean>) {
        val protocolComplexSignList = ArrayList<DocumentBean.DocumentUrl>()
        val protocolOriginList = ArrayList<DocumentBean.DocumentContent>()
        for (document in documentList) {
            if (document.is_use_url == 1) {
                if (document.document_url != null && document.document_url.isNotEmpty()) {
                    protocolComplexSignList.add(document.document_url[0])
                }
            }
            if (document.is_use_url == 0) {
                if (document.document_content != null && document.document_content.isNotEmpty()) {
                    for (content in document.document_content) {
                        if (content.name!!.contains("晋商")) {
                            protocolOriginList.add(content)
                        }
                    }
                }
            }
        }
        this.protocolComplexSignList = protocolComplexSignList
        this.protocolOriginList = protocolOriginList

        // Appends one unread flag per origin protocol, so indexes line up with protocolOriginList
        // and with the idx passed to each span.
        for (i in protocolOriginList.indices) {
            isOriginRead.add(false)
        }

        initProtocolContent()
    }


    override fun hasUserBankCardInfo(cardInfo: CardInfo) {
        this.cardInfo = cardInfo
    }

    /**
     * Fills the bank row; a logo that fails to load falls back to a local drawable.
     */
    override fun getLoanInfoSuccess(submitLoanBean: SubmitLoanBean) {
        bankCardId = submitLoanBean.bank_id ?: -1
        tv_bank_name.text = submitLoanBean.bank_info
        Glide.with(this).load(submitLoanBean.bank_logo).apply(RequestOptions()
                .circleCrop() //转圆形
                .error(R.drawable.ic_zs_bank))
                .into(iv_bank)
    }

    private var loanUseList = ArrayList<String>()
    private var loanUseId = ""
    /**
     * Uses the server list when it has items and otherwise the string-array resource. A preset
     * loanUseId is shown by matching it against the 1-based index in plain or zero-padded form, so
     * "03" or "3" selects index 2.
     */
    override fun getDefaultLoanUseInfo(list: ArrayList<SelectItem>?) {
        if (list != null && list.isNotEmpty()) {
            for (item in list) {
                loanUseList.add(item.name!!)
            }
        } else {
            val loanUseList = resources.getStringArray(R.array.loan_use)
            for (loanUse in loanUseList) {
                this@SubmitCreditActivity.loanUseList.add(loanUse)
            }
        }
        for (index in loanUseList.indices) {
            if (loanUseId == "0${index + 1}" || loanUseId == "${index + 1}") {
                tv_loan_use.text = loanUseList[index]
            }
        }
        tv_loan_use.clickWithTrigger {
            AppDialog.getInstance().showSelectionsDialog(this@SubmitCreditActivity, loanUseList, "借款用途", 0, true) { position ->
                tv_loan_use.text = loanUseList[position]
                // The id is the 1-based position, zero-padded below 10: position 0 gives "01" and
                // position 9 gives "10".
                loanUseId = if (position < 9) {
                    "0${position + 1}"
                } else {
                    "${position + 1}"
                }
            }
        }
    }

    /**
     * Both the polling path and dealWithTrustSignStatus post this same what, so removeMessages in
     * resetPollStatus cancels either pending request.
     */
    private var baseHandlerMsg = 102
    private val baseHandler = object : BaseHandler(this) {
        override fun handleMessage(msg: Message, what: Int) {
            if (msg.what == baseHandlerMsg) {
                mPresenter?.getTrustSignUrl()
            }
        }
    }

    /**
     * Hides the loading shown by dealWithTrustSignStatus and drops any queued poll.
     */
    override fun resetPollStatus() {
        hideLoading()
        baseHandler.removeMessages(baseHandlerMsg)
    }

    /**
     * Each poll is scheduled one at a time, 4 seconds out; the presenter must call this again to
     * keep polling.
     */
    override fun startPolling() {
        baseHandler.sendEmptyMessageDelayed(baseHandlerMsg, 4000)
    }

    /**
     * -1 means the trust protocol has not been initialized; initTrustProtocolSuccess moves it to
     * 0.
     */
    private var recordCurrentTrustSignStatus = -1
    override fun initTrustProtocolSuccess() {
        recordCurrentTrustSignStatus = 0
    }

    /**
     * Only status 2 with showPdf false marks signing done, and it then opens the complex
     * authorization dialog if that has not been read yet.
     */
    override fun recordTrustSignStatus(status: Int, showPdf: Boolean) {
        recordCurrentTrustSignStatus = status
        if (status == 2 && !showPdf) {
            isTrustSign = true
            if (!isProtocolComplexRead) {
                AppDialog.getInstance().showApplyLoanAuthorizationDialog(mActivity!!, "${ServerUrl.HOST_H5_CURRENT}/#/toApp/jsbrigeAgreement/integratedAuthorization"){isProtocolComplexRead=true}
            }
        }
    }

    override fun submitLoanSuccess() {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1016#200"])
        AppDialog.getInstance().showSubmitSuccessDialog(this) { BroadcastConst.toHomePosition(this@SubmitCreditActivity);finish() }
    }

    override fun submitLoanFail(msg: String?) {
        val bean: BiBean? = BuriedPointConfig.TABLE["1016#400"]
        bean?.response = msg + ""
        BuriedPointUtil.record(this, bean)
    }

    override fun submitLoanError(e: Throwable) {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1016#500"])
    }

    /**
     * A card change returning 200 reloads both the loan info and the card list; request code 200
     * instead refreshes the trust-sign status without showing the PDF.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BANK_CARD_CHANGE_REQUEST_CODE && resultCode == 200) {
            mPresenter?.getLoanInfoBefore()
            mPresenter?.getUserBankCardList(2, 1)
        }
        if (requestCode == 200) {
            mPresenter?.getTrustSignStatus(false)
        }
    }

    /**
     * Statuses -1 and 3 restart initialization, 0 and 1 show loading and poll after 2 seconds, and
     * 2 marks signing done; any other value does nothing. Only at status 2 does a checkbox tap
     * toggle the tick, and only once all protocols are read.
     */
    private fun dealWithTrustSignStatus(isCheckBox: Boolean = false) {
        when (recordCurrentTrustSignStatus) {
            -1, 3 -> {      //未开通委托协议 & 审核不通过
                mPresenter?.initTrustProtocol()
            }
            0, 1 -> {           //已开通委托协议 & 待审核
                showLoading("加载中...")
                baseHandler.sendEmptyMessageDelayed(baseHandlerMsg, 2000)
            }
            2 -> {
                isTrustSign = true
                if (!isCheckBox) {
                    mPresenter?.getTrustSignStatus(true)
                } else {
                    if (!isReadProtocol()) {
                        toastFail("请阅读并同意所有相关条款")
                    } else {
                        iv_checked.isSelected = !iv_checked.isSelected
                    }
                }
            }
        }
    }

    /**
     * Index-aligned with protocolOriginList and filled in protocolList; Clickable sets each entry
     * to true.
     */
    private var isOriginRead: ArrayList<Boolean> = ArrayList()

    /**
     * Checks in order, so a missing purpose is reported before any missing consent.
     */
    private fun canSubmit() = if (loanUseId.isEmpty()) {
        toastFail("请选择借款用途")
        false
    } else if (!iv_checked.isSelected || !isReadProtocol()) {
        toastFail("请阅读并同意所有相关条款")
        false
    } else
        true

    /**
     * With no origin protocols the loop passes at once, and the result rests on the complex-read
     * and trust-sign flags alone.
     */
    private fun isReadProtocol():Boolean{
        for (b in isOriginRead) {
            if (!b)
                return false
        }
        return isProtocolComplexRead && isTrustSign
    }

    override fun getLayoutID(): Int = R.layout.activity_submit_credit

    /**
     * The instrumentation hooks bracket each lifecycle call: tracing starts before super and the
     * end marker follows it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    public override fun onKeyDown(keyCode: Int,event:KeyEvent):Boolean{
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart(){
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume(){
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    override fun onStart(){
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop(){
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
