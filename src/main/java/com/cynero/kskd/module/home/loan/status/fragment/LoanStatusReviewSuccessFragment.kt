/*
 * Shows the result of a passed loan review in one of two layouts: a confirm layout that offers a
 * protection or insurance purchase, and a success layout that offers withdrawal. initView picks
 * the layout from a per-phone flag in shared preferences, then asks the presenter for the review
 * details and two agreement lists. The presenter answers through showLoanInfo and showDocument,
 * which fill both layouts and assemble the agreement sentence. currentMode, taken from the model's
 * pre_type, decides the labels, what each purchase-dialog button does, and whether an insurance
 * agreement is listed. Finishing the purchase flow writes the "#1" flag and swaps the layouts
 * after a delay.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jalrimex.comm.util.SpUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewSuccessContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusReviewSuccessPresenter
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.Store
import com.cynero.kskd.widget.RingView

import java.util.Locale
import java.util.Random
import java.util.regex.Matcher
import java.util.regex.Pattern

class LoanStatusReviewSuccessFragment :
    LoanStatusBaseFragment<LoanStatusReviewSuccessPresenter, LoanStatusReviewSuccessContract.View>(),
    LoanStatusReviewSuccessContract.View {

    /**
     * Kept so that later callbacks can dismiss the purchase dialog opened by preDialog: the cancel
     * button in financing mode, or the signing callback in insurance mode.
     */
    private var insuranceDialog: Dialog? = null

    /**
     * Holds the stored flag, which is the phone number followed by "#0" (confirm layout) or "#1"
     * (success layout).
     */
    private var layoutStatus: String? = null
    private var loanExamineInfoModel: LoanExamineInfoModel? = null
    /**
     * -1 means no card. Both layout builders set it from bank_id, and the withdrawal button
     * refuses to proceed while it is still -1.
     */
    private var bankCardId = -1
    /**
     * Replaced as a whole by showDocument. The common list below is appended to, and the insurance
     * list is rebuilt from the loan model.
     */
    private var protocolLoanList = arrayListOf<DocumentBean.DocumentContent>()
    private var protocolInsuranceList = arrayListOf<DocumentBean.DocumentUrl>()
    private var protocolCommonList = arrayListOf<DocumentBean.DocumentUrl>()
    /**
     * These type codes are passed to presenter.document and to Clickable, which uses them to
     * choose how an agreement opens.
     */
    private val typeLoanList = 3
    private val typeInsuranceList = 4
    private val typeCommonList = 5

    /**
     * Defaults to financing. showLoanInfo changes it only for pre_type "POLICY" or "GUARANTEE", so
     * any other value keeps the previous mode.
     */
    var currentMode = ProjectGlobal.MODE_FINANCING

    override fun initPresenter(): LoanStatusReviewSuccessPresenter {
        return LoanStatusReviewSuccessPresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_status_review_success
    }

    override fun initView() {
        //按本地记录的状态切换显示确认页或成功页
        val spUtil = SpUtils.open(activity!!)
        // The default equals the "#0" form, so a user with no stored flag sees the confirm layout.
        // With no user, both sides of the comparison become "null#0" through nullable string
        // concatenation, and they still match.
        layoutStatus = spUtil.getSpData(
            "examineSuccessStatus"
            , Store.getUser()?.phone_num + "#0"
        )
        if (layoutStatus == Store.getUser()?.phone_num + "#0") {
            requireView().findViewById<View>(R.id.layout_review_sure_success).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.layout_review_success).visibility =
                View.INVISIBLE
        } else if (layoutStatus == Store.getUser()?.phone_num + "#1") {
            requireView().findViewById<View>(R.id.layout_review_sure_success).visibility =
                View.INVISIBLE
            requireView().findViewById<View>(R.id.layout_review_success).visibility =
                View.VISIBLE
        }

        // This one fixed phone number always gets the success layout, whatever flag is stored.
        if (Store.getUser()?.phone_num == "13800000000") {
            requireView().findViewById<View>(R.id.layout_review_sure_success).visibility =
                View.INVISIBLE
            requireView().findViewById<View>(R.id.layout_review_success).visibility =
                View.VISIBLE
        }

        //请求审核结果详情
        mPresenter?.loanInfo(3)
        //审核结果相关协议 type: 3借款相关协议，4外部保险协议，5平台协议
        protocolLoanList.clear()
        // The lists are cleared before the requests because showDocument appends to
        // protocolCommonList, and repeated initView calls would otherwise list the same platform
        // agreements twice.
        protocolInsuranceList.clear()
        protocolCommonList.clear()
        // Only types 3 and 5 are fetched here. The insurance entry (type 4) comes from the loan
        // model in initLayoutSuccess.
        mPresenter?.document(typeLoanList)
        mPresenter?.document(typeCommonList)
    }

    /**
     * If the presenter passes null, the previously stored model stays in place and both layouts
     * are rebuilt from it. Before any model arrives, the text views show strings such as "¥ null".
     */
    override fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel?) {
        //重新获取三方授权信息
        mPresenter?.initTrustProtocol()
        if (loanExamineInfoModel != null) {
            this.loanExamineInfoModel = loanExamineInfoModel
            // For example, pre_type "POLICY" switches to insurance mode and "GUARANTEE" switches
            // to financing mode.
            currentMode = when (loanExamineInfoModel.pre_type) {
                "POLICY" -> {
                    //预约保险
                    ProjectGlobal.MODE_INSURANCE
                }
                "GUARANTEE" -> {
                    //预约保障
                    ProjectGlobal.MODE_FINANCING
                }
                else -> {
                    currentMode
                }
            }
        }
        // Both builders branch on currentMode, so the mode has to be set before either of them
        // runs.
        initLayoutSureSuccess()
        initLayoutSuccess()
    }

    /**
     * For type 3, each text-type bean (is_use_url 0) with content replaces the loan list, so the
     * last one wins. For type 5, each URL-type bean adds its first URL. The sentence is rebuilt
     * only once platform agreements exist, so loan agreements stay hidden until type 5 arrives,
     * whichever reply comes first.
     */
    override fun showDocument(type: Int, list: ArrayList<DocumentBean>) {
        if (type == typeLoanList) {
            for (bean in list) {
                //is_use_url:0-内容文字，1-地址
                if (bean?.is_use_url == 0) {
                    if (!bean.document_content.isNullOrEmpty()) {
                        protocolLoanList = bean.document_content!!
                        if (protocolCommonList.isNotEmpty() && protocolCommonList.isNotEmpty()) {
                            initProtocol()
                        }
                    }
                }
            }
        } else if (type == typeCommonList) {
            for (bean in list) {
                if (bean?.is_use_url == 1) {
                    if (!bean.document_url.isNullOrEmpty()) {
                        // Only the first URL entry of each bean is used. Any further URLs in the
                        // same bean are ignored.
                        protocolCommonList.add(bean.document_url!![0])
                        if (protocolCommonList.isNotEmpty() && protocolCommonList.isNotEmpty()) {
                            initProtocol()
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initLayoutSureSuccess() {
        // Only the two known modes set the labels. Any other mode keeps the texts from the layout
        // file.
        if (currentMode == ProjectGlobal.MODE_INSURANCE) {
            requireView().findViewById<TextView>(R.id.tv_warning).text = "建议您购买保险"
            requireView().findViewById<TextView>(R.id.tv_sure_insurance_).text = "借款人综合险"
            requireView().findViewById<TextView>(R.id.tv_pre_pay_text).text = "预购任性付"
        } else if (currentMode == ProjectGlobal.MODE_FINANCING) {
            requireView().findViewById<TextView>(R.id.tv_warning).text = "建议您加入风险保障计划"
            requireView().findViewById<TextView>(R.id.tv_sure_insurance_).text = "风险保障计划"
            requireView().findViewById<TextView>(R.id.tv_pre_pay_text).text = "参加保障计划"
        }
        requireView().findViewById<TextView>(R.id.tv_sure_money).text = "¥ " + loanExamineInfoModel?.loan_money
        requireView().findViewById<TextView>(R.id.tv_sure_num).text = loanExamineInfoModel?.period.toString() + "期"
        requireView().findViewById<TextView>(R.id.tv_sure_bank).text = loanExamineInfoModel?.bank_info
        bankCardId = loanExamineInfoModel?.bank_id ?: -1
        // The bank logo is loaded from the model's logo field. If that field is null, Glide
        // receives a null source.
        Glide.with(activity!!).load(loanExamineInfoModel?.logo).into(requireView().findViewById<ImageView>(R.id.img_sure_bank))

        val pay = loanExamineInfoModel?.pay
        pay?.let {
            requireView().findViewById<TextView>(R.id.tv_sure_hk).text =
                String.format(Locale.CHINA, "%.2f/期", it.total_amount)
            requireView().findViewById<TextView>(R.id.tv_sure_insurance).text = "¥ " + it.pre_insurance
        }
        //保险
        requireView().findViewById<LinearLayout>(R.id.ll_pre_pay).clickWithTrigger {
            preDialog(it)
        }
        //继续还款
        requireView().findViewById<Button>(R.id.btn_continue_pay).clickWithTrigger {
            showLoading("处理中")
            // Waits 1000 or 2000 ms before showing the dialog: nextInt(2) returns 0 or 1, one is
            // added, and the result is multiplied by 1000.
            it.postDelayed({
                hideLoading()
                AppDialog.getInstance()
                    .showNoRepayDialog(activity!!, currentMode) {
                        preDialog(it)
                    }
            }, (Random().nextInt(2) + 1) * 1000L)
        }
    }

    /**
     * Opens a web-view dialog at aggregate_url, with the user and fee data appended as a query
     * string. In insurance mode, the first callback records a point and checks the signing status,
     * and the second opens the agreement page. In financing mode, the first callback closes the
     * dialog and switches to the success layout, and the second checks the signing status.
     */
    private fun preDialog(v: View) {
        val map = hashMapOf<String, String>()
        // When pay or pre_insurance is null, toString on the nullable value puts the literal text
        // "null" into the query.
        map["fee"] = loanExamineInfoModel?.pay?.pre_insurance.toString()
        // The empty-string concatenation turns a missing name or ID number into the literal text
        // "null" rather than leaving out the key.
        map["applicant"] = Store.getUserIDCardInfo()?.name + ""
        map["insured"] = Store.getUserIDCardInfo()?.name + ""
        map["idCard"] = Store.getUserIDCardInfo()?.num + ""
        map["modelType"] = currentMode
        //保险投保
        insuranceDialog = AppDialog.getInstance().showWebViewDialog(
            activity!!,
            getUrlParamsByMap(loanExamineInfoModel?.insurance?.aggregate_url, map), {
                if (currentMode == ProjectGlobal.MODE_INSURANCE) {
                    BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1079#200"])
                    //点击投保-签署
                    mPresenter?.getTrustSignStatus()
                } else if (currentMode == ProjectGlobal.MODE_FINANCING) {
                    //点击投保-取消
                    insuranceDialog?.let { if (it.isShowing) it.dismiss() }
                    changeViewState()
                }
            }, {
                if (currentMode == ProjectGlobal.MODE_INSURANCE) {
                    //点击查看协议
                    ARouter.getInstance()
                        .build("/webview/normal")
                        .withString("title", "协议")
                        .withString(
                            "type",
                            ActivityParameter.VALUE_WEBVIEW_TYPE_URL
                        )
                        .withString(
                            "content",
                            loanExamineInfoModel?.insurance?.pre_insurance_url
                        )
                        .navigation()
                } else if (currentMode == ProjectGlobal.MODE_FINANCING) {
                    //点击投保-同意并加入
                    mPresenter?.getTrustSignStatus()
                }
            })
    }

    /**
     * Returns "" for a null or empty URL. Otherwise it joins the entries as key=value pairs
     * separated by "&", in HashMap iteration order. For example, "u" with {fee=5} becomes
     * "u?fee=5", and an empty map gives "u?".
     */
    private fun getUrlParamsByMap(url: String?, map: HashMap<String, String>): String {
        if (url.isNullOrEmpty()) return ""
        val sb = StringBuffer()
        for ((key, value) in map) {
            sb.append("$key=$value").append("&")
        }
        var query = sb.toString()
        // The loop leaves a trailing "&" after the last pair, and this step removes it.
        if (query.endsWith("&")) {
            query = query.substring(0, query.length - 1)
        }
        return "$url?$query"
    }

    /**
     * Statuses 1 and 3 behave the same way: the third-party setup is started again and a retry
     * toast is shown. Status 2 opens the file dialog. Any other status does nothing.
     */
    override fun showTrustSignStatus(status: Int, fileUrl: String) {
        when (status) {
            1 -> {
                //再次初始化三方
                mPresenter?.initTrustProtocol()
                if (currentMode == ProjectGlobal.MODE_INSURANCE) {
                    toastFail("当前购保人数太多，请点击重试")
                } else if (currentMode == ProjectGlobal.MODE_FINANCING) {
                    toastFail("当前加入预购任性付人数太多，请点击重试")
                }

            }
            2 -> {
                if (currentMode == ProjectGlobal.MODE_INSURANCE) {
                    // In insurance mode, the signing callback closes the purchase dialog and moves
                    // to the success layout.
                    AppDialog.getInstance()
                        .showFileDialog(activity!!, fileUrl,true) {
                            //签署回调
                            insuranceDialog?.let { if (it.isShowing) it.dismiss() }
                            changeViewState()
                        }
                } else if (currentMode == ProjectGlobal.MODE_FINANCING) {
                    //直接加入任性付
                    AppDialog.getInstance().showFileDialog(activity!!, fileUrl,false){

                    }
                }
            }
            3 -> {
                //再次初始化三方
                mPresenter?.initTrustProtocol()
                if (currentMode == ProjectGlobal.MODE_INSURANCE) {
                    toastFail("当前购保人数太多，请点击重试")
                } else if (currentMode == ProjectGlobal.MODE_FINANCING) {
                    toastFail("当前加入预购任性付人数太多，请点击重试")
                }
            }
        }
    }

    /**
     * Called after a cancel in financing mode or after signing in insurance mode. The loading
     * indicator stays up until the delayed task runs.
     */
    private fun changeViewState() {
        showLoading("处理中")
        // The delay is 2000 or 3000 ms. Writing "#1" makes later initView calls open on the
        // success layout for this phone number, also when the screen has closed meanwhile.
        val activity = activity!!
        // The delay is (0 or 1) + 2 seconds. The layouts are read through the nullable view, so a
        // destroyed view only skips the visibility changes.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                SpUtils.open(activity).putSpData(
                    "examineSuccessStatus",
                    Store.getUser()?.phone_num + "#1"
                )
                view?.findViewById<View>(R.id.layout_review_sure_success)?.visibility =
                    View.INVISIBLE
                view?.findViewById<View>(R.id.layout_review_success)?.visibility =
                    View.VISIBLE
                if (!activity.isDestroyed) hideLoading()
            }
        }, (Random().nextInt(2) + 2) * 1000L)
    }

    /**
     * Fills the success layout: the day ring, the insurance row according to the mode, loan
     * figures, the withdrawal button, and the agreement checkbox.
     */
    @SuppressLint("SetTextI18n")
    private fun initLayoutSuccess() {
        //显示天数计划
        val days = loanExamineInfoModel?.days
        if (days != null) {
            val totalDay = days.total_day
            val restDay = days.rest_day
            requireView().findViewById<TextView>(R.id.tv_day).text = totalDay.toString()
            requireView().findViewById<TextView>(R.id.tv_day_unit).text = "天"
            requireView().findViewById<TextView>(R.id.tv_note_2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_note_2).text =
                String.format(Locale.CHINA, "距收款有效期还剩%d天", restDay)
            // The ring shows the elapsed share of the period. For example, total 30 and rest 12
            // give an offset of 18/30 = 0.6. It is skipped when the total is 0 to avoid dividing
            // by zero.
            if (totalDay != 0) {
                (requireView().findViewById<RingView>(R.id.ringView)).apply {
                    setOffset((totalDay - restDay).toFloat() / totalDay)
                    show()
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_note_2).visibility = View.GONE
        }
        //保险
        if (currentMode == ProjectGlobal.MODE_INSURANCE) {
            requireView().findViewById<TextView>(R.id.tv_insurance_).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_insurance_).text = "借款人综合险"
            requireView().findViewById<TextView>(R.id.tv_insurance).visibility = View.VISIBLE
            //协议中显示保险协议
            val insuranceStatus = loanExamineInfoModel?.insurance_status
            // The insurance agreement is listed only for status 1 or 2. Each showLoanInfo call
            // lists it anew and rebuilds the text once the platform agreements are there.
            protocolInsuranceList.clear()
            if (insuranceStatus == 1 || insuranceStatus == 2) {
                protocolInsuranceList.add(DocumentBean.DocumentUrl().apply {
                    this.name = loanExamineInfoModel?.insurance_title
                    this.url = loanExamineInfoModel?.insurance_url
                })
            }
            // This uses the same rule as showDocument: the sentence is rebuilt only when platform
            // agreements are already present.
            if (protocolCommonList.isNotEmpty()) initProtocol()
        } else if (currentMode == ProjectGlobal.MODE_FINANCING) {
            // In financing mode, both insurance views are hidden, so the label set next and the
            // fee set in the pay block are never seen.
            requireView().findViewById<TextView>(R.id.tv_insurance_).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_insurance_).text = "参加保障计划"
            requireView().findViewById<TextView>(R.id.tv_insurance).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_money).text =
            "¥ " + loanExamineInfoModel?.loan_money
        requireView().findViewById<TextView>(R.id.tv_num).text = "${loanExamineInfoModel?.period}期"
        requireView().findViewById<TextView>(R.id.tv_bank).text =
            loanExamineInfoModel?.bank_info
        bankCardId = loanExamineInfoModel?.bank_id ?: -1
        Glide.with(activity!!).load(loanExamineInfoModel?.logo)
            .into(requireView().findViewById<ImageView>(R.id.img_bank))

        val pay = loanExamineInfoModel?.pay
        pay?.let {
            requireView().findViewById<TextView>(R.id.tv_hk).text =
                String.format(Locale.CHINA, "%.2f/期", it.total_amount)
            requireView().findViewById<TextView>(R.id.tv_insurance).text =
                "¥ " + it.pre_insurance
        }
        //去提现
        requireView().findViewById<Button>(R.id.btn_get_money).clickWithTrigger {
            // The checks run in order: the card must be known, then the agreement box must be
            // ticked, and only then is applyLoan called with the card id.
            if (bankCardId == -1) {
                toastFail("银行卡号异常，重新选择")
                return@clickWithTrigger
            }
            if (!requireView().findViewById<ImageView>(R.id.iv_checked).isSelected) {
                toastFail("请阅读并同意相关条款")
                return@clickWithTrigger
            }
            mPresenter?.applyLoan(bankCardId)
        }
        //底部说明
        requireView().findViewById<TextView>(R.id.tv_note_3).text =
            HintMessageUtil.readContentByType(
                activity!!,
                10
            )
        //设置协议选中效果
        requireView().findViewById<ImageView>(R.id.iv_checked).clickWithTrigger {
            requireView().findViewById<ImageView>(R.id.iv_checked).apply {
                isSelected = !isSelected
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initProtocol() {
        val sb = StringBuilder()
        sb.append("已阅读并同意")
        for (bean in protocolLoanList) {
            sb.append("《${bean.name}》")
        }
        for (bean in protocolInsuranceList) {
            sb.append("《${bean.name}》")
        }
        for (bean in protocolCommonList) {
            sb.append("《${bean.name}》")
        }
        val spannableString = SpannableString(sb.toString())
        for (bean in protocolLoanList) {
            // The name is quoted so that any regex characters in it match literally.
            val pLoan: Pattern = Pattern.compile(Pattern.quote("《${bean.name}》"))
            val mLoan: Matcher = pLoan.matcher(spannableString.toString())
            // If the same name appears in more than one list, each of its occurrences gets spans
            // from every matching list, and those spans overlap.
            while (mLoan.find()) {
                val start: Int = mLoan.start()
                val end: Int = mLoan.end()
                spannableString.setSpan(
                    Clickable(typeLoanList, "${bean.name}", "${bean.content}", "")
                    , start, end
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        for (bean in protocolInsuranceList) {
            val pInsurance: Pattern = Pattern.compile(Pattern.quote("《${bean.name}》"))
            val mInsurance: Matcher = pInsurance.matcher(spannableString.toString())
            while (mInsurance.find()) {
                val start: Int = mInsurance.start()
                val end: Int = mInsurance.end()
                spannableString.setSpan(
                    Clickable(typeInsuranceList, "${bean.name}", "", "${bean.url}")
                    , start, end
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        for (bean in protocolCommonList) {
            val pCommon: Pattern = Pattern.compile(Pattern.quote("《${bean.name}》"))
            val mCommon: Matcher = pCommon.matcher(spannableString.toString())
            while (mCommon.find()) {
                val start: Int = mCommon.start()
                val end: Int = mCommon.end()
                spannableString.setSpan(
                    Clickable(typeCommonList, "${bean.name}", "", "${bean.url}")
                    , start, end
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tv_agree_content).apply {
            text = spannableString
            // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * A tappable agreement link. Loan agreements open their HTML text in the normal web view.
     * Insurance and platform agreements open their URL, and only platform agreements also pass
     * openJSBridge as true.
     */
    inner class Clickable(
        private val protocolType: Int,
        private val title: String,
        private val content: String,
        val url: String
    ) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            when (protocolType) {
                typeLoanList -> {
                    ARouter.getInstance().build("/webview/normal")
                        .withString("title", title)
                        .withString(
                            "type",
                            ActivityParameter.VALUE_WEBVIEW_TYPE_HTML
                        )
                        .withString(
                            "content",
                            content
                        )
                        .navigation()
                }
                typeInsuranceList -> {
                    ARouter.getInstance().build("/webview/normal")
                        .withString("title", title)
                        .withString(
                            "type",
                            ActivityParameter.VALUE_WEBVIEW_TYPE_URL
                        )
                        .withString(
                            "content",
                            url
                        )
                        .navigation()
                }
                typeCommonList -> {
                    ARouter.getInstance().build("/webview/normal")
                        .withString("title", title) // 文件标题
                        .withString("content", url) // 文件地址
                        .withString(
                            "type",
                            ActivityParameter.VALUE_WEBVIEW_TYPE_URL
                        )
                        .withBoolean("openJSBridge", true)
                        .navigation()
                }
            }
        }

        /**
         * Sets a fixed link color and turns off the underline, so every agreement link looks the
         * same regardless of its type.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#FF4A6AFF")
            ds.isUnderlineText = false
        }
    }

    /**
     * Reloads only the loan details. The agreement lists are not fetched again, and showLoanInfo
     * rebuilds both layouts with the current mode.
     */
    override fun refresh() {
        //请求审核结果详情
        mPresenter?.loanInfo(3)
    }
}
