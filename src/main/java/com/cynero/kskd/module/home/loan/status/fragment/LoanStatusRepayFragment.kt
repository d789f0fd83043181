/*
 * Shows the current loan repayment and starts repay actions. initView wires the pay, pay-all and
 * account-row clicks and calls initData, which sends several presenter requests. The presenter
 * answers through the View callbacks (showRepayInfo, showDialogSwitch, showBankCard, showDocument,
 * repaymentSuccess, getPayOrder), and these fill fields such as repayAmount, bankCardId,
 * ebjPayStatus and the welfare values that the click handlers and dialogs read later. When
 * ebjPayStatus is 1, a payment first goes through a method-choice dialog; its "aliPay" branch ends
 * in getPayOrder, which either opens an app or shows a QR code that can be saved to the gallery.
 * initData runs again after a successful card change and on refresh while the fragment is not
 * paused.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.jalrimex.comm.util.LUtil
import cn.jalrimex.comm.util.SpUtils

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.bean.RepayBean
import com.cynero.kskd.bean.RepaymentBean
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusRepayContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusRepayPresenter
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.net.kskd.model.JuHeModel
import com.cynero.kskd.net.kskd.model.PopupSwitchModel
import com.cynero.kskd.util.AliPayManager
import com.cynero.kskd.util.GalleryUtils
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.PermissionPageUtils
import com.cynero.kskd.util.ResUtil
import com.cynero.kskd.util.Store

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

/**
 * 还款
 */
class LoanStatusRepayFragment : LoanStatusBaseFragment<LoanStatusRepayPresenter
        , LoanStatusRepayContract.View>(), LoanStatusRepayContract.View {

    // Copied from the repay info. Only the value 1 makes both pay paths open the method-choice
    // dialog; any other value calls repay directly.
    var ebjPayStatus = 0       //是否支持ebj还款
    // Rounded at click time to two decimals with HALF_UP, so 12.5f is shown as "12.50".
    var repayAmount = 0.0f
    // Card from the latest repay info. The account-row tap builds cardInfo from it when
    // showBankCard has not set a card.
    var bankInfo: RepayBean.BankInfo? = null
    // Set by showBankCard or built from bankInfo on the first account-row tap. Once it is
    // non-null, the tap always takes the first branch.
    var cardInfo: CardInfo? = null
    // Both dialog references are kept so showRepayStatusDialog can skip opening a second copy
    // while one is still showing.
    private var repaySuccessDialog: Dialog? = null
    private var repayFailDialog: Dialog? = null
    // True between onPause and onResume. refresh does nothing while it is set.
    private var isOnPause = false

    // onActivityResult reloads data only when this code comes back together with resultCode 200.
    val BANK_CARD_CHANGE_REQUEST_CODE = 17
    // Stays -1 until repay info carries a card, and is passed unchanged to repay and repayment.
    var bankCardId: Int = -1;//选中的银行卡id
    private var bankCardSummaryId: Long = -1
    // Taken from repayBean.period and handed to the method-choice dialog.
    var repayPeriod = 1                 //当前期数

    private var welfareTitle = ""
    private var welfareUrl = ""
    // True only when the switch response has status 1. It is passed to the success dialog, and
    // welfareUrl is opened only when it is non-empty.
    private var welfareIsUse = false
    // Replaced by showDocument with a document's content list; initProtocol turns each entry into
    // a tappable title.
    private var protocolLoanList = ArrayList<DocumentBean.DocumentContent>()


    // Kept so getPayOrder can draw the QR code inside it and permission can dismiss it. While it
    // is null, an ALI_QR_CODE order is ignored.
    var showEbjRepayDialog: Dialog? = null
    // Set to 1 on the btn_pay path and 2 on the pay-all path before each payment. repay,
    // showEbjRepay and AliPayManager.openApp read it, the last one as a string.
    var repayType = 1
    // Set by createSaveFile; downloadAndSaveImg writes the downloaded image into this file and
    // uses the name for the gallery entry.
    private var saveQRCodeFile: File? = null
    private var saveQRCodeFileName = ""
    // Set when an ALI_QR_CODE order arrives and read by the download.
    private var qrCodeUrl: String? = null

    override fun initPresenter(): LoanStatusRepayPresenter {
        return LoanStatusRepayPresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_status_repay
    }

    // Data requests are sent before the click listeners are wired. All three listeners go through
    // clickWithTrigger.
    override fun initView() {
        initData()

        view!!.findViewById<Button>(R.id.btn_pay).clickWithTrigger {
            // If a repayment was made within the last hour, both pay buttons show the warning
            // dialog instead of paying.
            if (isShowRepayWarningDialog()) {
                AppDialog.getInstance().showRepayWarnDialog(activity!!)
            } else {
                AppDialog.getInstance().showRepayDialog(activity!!, BigDecimal(repayAmount.toDouble()).setScale(2, RoundingMode.HALF_UP).toString()
                ) {
                    // Reset to 1 here because an earlier pay-all run may have left 2, and repay,
                    // showEbjRepay and a later getPayOrder all read it.
                    repayType = 1
                    //支持ebj代扣还款 需要弹窗选择还款方式
                    if (ebjPayStatus == 1) {
                        var tempRepayAmount = BigDecimal(repayAmount.toDouble()).setScale(2, RoundingMode.HALF_UP).toString()
                        // A "bankCard" result repays with the selected card. An "aliPay" result
                        // asks for a payment order, which comes back through getPayOrder. Any
                        // other result does nothing.
                        showEbjRepayDialog = AppDialog.getInstance().showEbjRepay(activity!!, tempRepayAmount, repayType, repayPeriod, result = {
                            if (it == "bankCard") {
                                mPresenter?.repay(repayType, bankCardId)
                            } else if (it == "aliPay") {
                                mPresenter?.juHePay()
                            }
                        })
                    } else {
                        mPresenter?.repay(repayType, bankCardId)
                    }
                }
            }
        }

        // Pay-all first asks for repayment totals. The actual payment starts from the dialog that
        // repaymentSuccess opens.
        view!!.findViewById<Button>(R.id.btn_pay_all).clickWithTrigger {

            if (isShowRepayWarningDialog()) {
                AppDialog.getInstance().showRepayWarnDialog(activity!!)
            } else {
                mPresenter?.repayment(bankCardId)
            }
        }

        // When both cardInfo and bankInfo are null, the tap does nothing.
        view!!.findViewById<ConstraintLayout>(R.id.cl_account).clickWithTrigger {
            when {
                cardInfo != null -> {
                    // Confirming opens the card-change route. LogisticsCenter.completion resolves
                    // the route's destination class and extras so a plain Intent can be started
                    // for a result.
                    AppDialog.getInstance().showChangeBankCardDialog(activity!!, "收款账户", cardInfo!!, result = {
                        ARouter.getInstance()
                                .build("/mine/bankcard/change_bankcard")
                                .withString("changeBankCard", "bankCardChange") //用来区分是不是换绑定银行卡
                                // started from this fragment, so that the result comes back to its onActivityResult
                                .let { LogisticsCenter.completion(it); startActivityForResult(Intent(activity, it.destination).putExtras(it.extras), BANK_CARD_CHANGE_REQUEST_CODE) }
                    })
                }
                bankInfo != null -> {

                    // Each of the four bankInfo fields must be non-null here, or the !! throws.
                    cardInfo = CardInfo()
                    cardInfo!!.apply {
                        this.bank_name_show = bankInfo?.bank_name_show!!
                        this.card_num = bankInfo?.card_num!!
                        this.single_limit = bankInfo?.single_limit!!
                        this.bank_icon = bankInfo?.icon_oss_url!!
                    }
                    AppDialog.getInstance().showChangeBankCardDialog(activity!!, "收款账户", cardInfo!!, result = {
                        ARouter.getInstance()
                                .build("/mine/bankcard/change_bankcard")
                                .withString("changeBankCard", "bankCardChange") //用来区分是不是换绑定银行卡
                                // started from this fragment, so that the result comes back to its onActivityResult
                                .let { LogisticsCenter.completion(it); startActivityForResult(Intent(activity, it.destination).putExtras(it.extras), BANK_CARD_CHANGE_REQUEST_CODE) }
                    })
                }
            }
        }
    }

    // Called from initView, after a successful card change and from refresh. Each request answers
    // through its own View callback.
    private fun initData() {
        LUtil.d("LoanStatusRepayFragment>>showOcrOverDueDialog")
        // The success dialog opened from showRepayInfo reads welfareIsUse, welfareUrl and
        // welfareTitle, which are set by the switch response.
        mPresenter?.getDialogSwitch()//还代金券弹窗配置
        mPresenter?.repayInfo()
        mPresenter?.getUserBankCardList()
        mPresenter?.checkUserOcrValidDate()
        // The answer arrives in showDocument.
        mPresenter?.document(3)
    }

    // Each item with is_use_url 0 and a non-empty content list replaces protocolLoanList and
    // rebuilds the text, so if several items qualify the last one wins. The type argument is not
    // read.
    override fun showDocument(type: Int, list: ArrayList<DocumentBean>) {
        for (item in list) {
            if (item.is_use_url == 0) {
                val documentContent = item.document_content
                if (documentContent != null && documentContent.isNotEmpty()) {
                    protocolLoanList = item.document_content
                    initProtocol()
                }
            }
        }
    }

    // "ALI_APP" hands the url to AliPayManager with repayType as a string. "ALI_QR_CODE" draws the
    // code inside the open method-choice dialog. Other pay types are ignored.
    override fun getPayOrder(juHeModel: JuHeModel) {
        when (juHeModel.pay_type) {
            //跳APP
            "ALI_APP" -> {
                AliPayManager.openApp(activity!!, juHeModel.url, "$repayType", true)
            }
            //展示二维码
            "ALI_QR_CODE" -> {
                if (showEbjRepayDialog != null) {
                    qrCodeUrl = juHeModel.url
                    // The dialog's result callback starts the permission request that saves the QR
                    // image.
                    AppDialog.getInstance().qrCodeEbjRepayDialog(showEbjRepayDialog!!, juHeModel.url, result = {
                        permission()
                    })
                }
            }
        }
    }

    /**
     * 授权提示
     */
    private fun permission() {
        val permissions = arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // When permission is granted, the file is created, the download starts asynchronously, the
        // choice dialog closes and a loan-status refresh is broadcast. A denial and a prompt both
        // lead to the settings dialog.
        requestPermission(object : BaseAppFragment.PermissionCallBack {
            override fun hasPermission() {
                // Must run before the download, which does nothing while saveQRCodeFile is null.
                createSaveFile()
                downloadAndSaveImg()
                if (showEbjRepayDialog != null && showEbjRepayDialog?.isShowing!!) {
                    showEbjRepayDialog?.dismiss()
                }
                // The broadcast goes out right away, without waiting for the download to finish.
                BroadcastConst.refreshLoanStatus(activity!!)
            }

            override fun lossPermission() {
                customPermissionDialog()
            }

            override fun showPrompt() {
                customPermissionDialog()
            }
        }, *permissions)
    }

    /***
     * 自定义权限弹窗 跳转系统权限设置界面
     */
    private fun customPermissionDialog() {
        // The first action has an empty callback. The second opens the app's permission settings
        // page.
        AppDialog.getInstance().showCommonDialog(activity!!, "授权提示", "请到应用详情页面打开相关权限", "取消", "去 授 权", {
        }, {
            PermissionPageUtils.newInstance().jumpPermissionPage(activity!!)
        })
    }

    private fun createSaveFile() {
        // When external storage is not mounted, saveQRCodeFile keeps its previous value, which is
        // null on the first call.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val file = File(Environment.getExternalStorageDirectory(), "xiaoshan")
            if (!file.exists()) {
                file.mkdirs()
            }
            // The timestamp gives each save its own name, in the form pay_code_<millis>.jpg.
            this.saveQRCodeFileName = "pay_code_${System.currentTimeMillis()}.jpg"
            this.saveQRCodeFile = File(file, saveQRCodeFileName)
            // An existing file is deleted and a missing one is created. The later writeBytes
            // creates the file again in either case.
            if (saveQRCodeFile!!.exists())
                saveQRCodeFile!!.delete()
            else
                saveQRCodeFile!!.createNewFile()
        }
    }

    private fun downloadAndSaveImg() {
        if (saveQRCodeFile != null) {
            // subscribeOn moves the blocking OkHttp call to the io scheduler wherever it sits in
            // the chain, and observeOn delivers onNext and onError on the main thread for the
            // gallery insert and toasts. Exceptions thrown inside create, such as an IOException
            // from execute() or a bad URL when qrCodeUrl is null and "" is used, reach onError.
            // The save ends in the gallery also when the screen has closed meanwhile.
            val context = activity!!.applicationContext
            Observable.create { emitter: ObservableEmitter<File> ->
                val response = OkHttpClient.Builder().build().newCall(Request.Builder().url(qrCodeUrl ?: "").build()).execute()
                if (response.isSuccessful && response.body() != null) {
                    // The whole body is read into memory before it is written to the file.
                    val fileData: ByteArray? = response.body()?.bytes()
                    if (fileData != null) {
                        saveQRCodeFile!!.writeBytes(fileData)
                        emitter.onNext(saveQRCodeFile!!)
                    } else {
                        emitter.onError(java.lang.IllegalStateException(getString(R.string.save_qrcode_fail)))
                    }
                } else {
                    emitter.onError(java.lang.IllegalStateException(getString(R.string.save_qrcode_fail)))
                }
            }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<File> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: File) {
                            // Adds the file to the gallery as image/jpeg under the saved name,
                            // then shows the success toast through the application context.
                            GalleryUtils.insertImage(context, t, saveQRCodeFileName, "image/jpeg")
                            toastSuccess(context.getString(R.string.save_qrcode_success))
                        }

                        override fun onError(e: Throwable) {
                            toastError(e)
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    // Builds "查看" followed by each name in 《》, then marks every occurrence of each name. With
    // names A and B the text is "查看《A》《B》", with spans at 2..5 and 5..8.
    private fun initProtocol() {
        val sb: StringBuilder = StringBuilder()
        sb.append("查看")
        //所有需要点击的文字
        for (item in protocolLoanList) {
            sb.append("《${item.name}》")
        }
        val spannable = SpannableString(sb.toString())
        for (item in protocolLoanList) {
            // Pattern.quote makes names that contain regex characters match literally. If two
            // items share a name, each occurrence gets a span from both items.
            val pattern = Pattern.compile(Pattern.quote("《${item.name}》"))
            val matcher = pattern.matcher(spannable.toString())
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                spannable.setSpan(Clickable("${item.name}", "${item.content}"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        view!!.findViewById<TextView>(R.id.tv_protocol).text = spannable
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        view!!.findViewById<TextView>(R.id.tv_protocol).movementMethod = LinkMovementMethod.getInstance()
    }

    // A tap opens the web view route with the document's content as HTML and its name as the
    // title.
    inner class Clickable(private val title: String, private val content: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            ARouter.getInstance().build("/webview/normal")
                    .withString("title", title)
                    .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_HTML)
                    .withString("content", content)
                    .navigation()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#FF4A6AFF")
            // Links get the fixed color and lose the default underline.
            ds.isUnderlineText = false
        }
    }

    // Shows the status dialog first, then fills the screen. It also stores the amount, period and
    // ebj status that later clicks read.
    @SuppressLint("SetTextI18n")
    override fun showRepayInfo(repayBean: RepayBean) {

        // Runs on every repay info answer; showRepayStatusDialog itself skips a dialog that is
        // already showing.
        showRepayStatusDialog()

        view!!.findViewById<TextView>(R.id.tv_apply).text = "¥" + repayBean.amount
        view!!.findViewById<TextView>(R.id.tv_num).text = "${repayBean.period}/${repayBean.period_count} 期"
        view!!.findViewById<TextView>(R.id.tv_time).text = repayBean.normal_date
        view!!.findViewById<TextView>(R.id.tv_pay).text = "¥" + repayBean.repay_amount
        repayAmount = repayBean.repay_amount
        repayPeriod = repayBean.period
        bankCardSummaryId = repayBean.summary_id
        ebjPayStatus = repayBean.ebj_pay_status

        // The due date is compared with today in both dash and slash form. If either matches, the
        // amount and its label get the highlight color and bold type; otherwise they get the plain
        // colors.
        val date = Date()//获取当前时间
        val dashFormat = SimpleDateFormat("yyyy-MM-dd")
        val slashFormat = SimpleDateFormat("yyyy/MM/dd")
        val todayDashed = dashFormat.format(date)
        val todaySlashed = slashFormat.format(date)
        if (todayDashed == repayBean.normal_date || todaySlashed == repayBean.normal_date) {
            view!!.findViewById<TextView>(R.id.tv_pay_).setTextColor(Color.parseColor("#FF6144"))
            view!!.findViewById<TextView>(R.id.tv_pay_).typeface = Typeface.DEFAULT_BOLD
            view!!.findViewById<TextView>(R.id.tv_pay).setTextColor(Color.parseColor("#FF6144"))
            view!!.findViewById<TextView>(R.id.tv_pay).typeface = Typeface.DEFAULT_BOLD
        } else {
            view!!.findViewById<TextView>(R.id.tv_pay_).setTextColor(Color.parseColor("#9092A5"))
            view!!.findViewById<TextView>(R.id.tv_pay).setTextColor(Color.parseColor("#383838"))
        }

        // When the new info has no card, the earlier card texts and bankCardId stay as they were.
        bankInfo = repayBean.bank_cards_info
        if (bankInfo != null) {
            Glide.with(activity!!).load(bankInfo?.icon_oss_url).into(view!!.findViewById<ImageView>(R.id.img_bank))
            view!!.findViewById<TextView>(R.id.tv_bank).text = "${bankInfo?.bank_name_show}(${bankInfo?.card_num})"
            // Joins single_limit, a space and day_limit. "5000" and "20000" give "5000 20000", and
            // only day_limit gives " 20000".
            val sb: StringBuilder = StringBuilder()
            if (!TextUtils.isEmpty(bankInfo?.single_limit))
                sb.append(bankInfo?.single_limit)
            if (!TextUtils.isEmpty(bankInfo?.day_limit)) {
                sb.append(" ")
                sb.append(bankInfo?.day_limit)
            }
            view!!.findViewById<TextView>(R.id.tv_limit).text = sb.toString()
            view!!.findViewById<TextView>(R.id.tv_card).text = bankInfo?.card_type
            // Falls back to -1 when the card has no id.
            bankCardId = bankInfo?.id ?: -1
        }

        // Only the value 1 enables btn_pay; any other value greys it out and disables it.
        // is_show_repay controls btn_pay_all the same way.
        if (repayBean.is_show_current_repay == 1) {
            view!!.findViewById<Button>(R.id.btn_pay).setTextColor(ResUtil.getColor(R.color.white))
            view!!.findViewById<Button>(R.id.btn_pay).setBackgroundResource(R.drawable.rect_blue_3)
            view!!.findViewById<Button>(R.id.btn_pay).isEnabled = true
        } else {
            view!!.findViewById<Button>(R.id.btn_pay).setTextColor(ResUtil.getColor(R.color.gray_c2c))
            view!!.findViewById<Button>(R.id.btn_pay).setBackgroundResource(R.drawable.rect_gray_2)
            view!!.findViewById<Button>(R.id.btn_pay).isEnabled = false
        }
        if (repayBean.is_show_repay == 1) {
            view!!.findViewById<Button>(R.id.btn_pay_all).setTextColor(ResUtil.getColor(R.color._4A6AFF))
            view!!.findViewById<Button>(R.id.btn_pay_all).setBackgroundResource(R.drawable.rect_blue_2)
            view!!.findViewById<Button>(R.id.btn_pay_all).isEnabled = true
        } else {
            view!!.findViewById<Button>(R.id.btn_pay_all).setTextColor(ResUtil.getColor(R.color.gray_c2c))
            view!!.findViewById<Button>(R.id.btn_pay_all).setBackgroundResource(R.drawable.rect_gray)
            view!!.findViewById<Button>(R.id.btn_pay_all).isEnabled = false
        }
        // A positive overdue_day shows the overdue marker and the day count; zero or less hides
        // both.
        if (repayBean.overdue_day > 0) {
            view!!.findViewById<ImageView>(R.id.img_yuqi).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rl_out).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_out).text = "${repayBean.overdue_day}天"
        } else {
            view!!.findViewById<ImageView>(R.id.img_yuqi).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rl_out).visibility = View.GONE
        }
    }

    override fun showDialogSwitch(popupSwitchModel: PopupSwitchModel) {
        welfareUrl = popupSwitchModel.url
        welfareTitle = popupSwitchModel.title
        welfareIsUse = popupSwitchModel.status == 1
    }

    // A null card is accepted, and the account row then falls back to bankInfo.
    override fun showBankCard(card: CardInfo?) {
        this.cardInfo = card
    }


    // Shows the totals first. The confirm callback sets repayType to 2 and follows the btn_pay
    // flow, passing the server's repay_amount string unformatted.
    override fun repaymentSuccess(repaymentBean: RepaymentBean) {
        AppDialog.getInstance().showRepayAllDialog(activity!!, repaymentBean.money, repaymentBean.lending_money, repaymentBean.repay_amount, result = {
            repayType = 2
            //支持ebj代扣还款 需要弹窗选择还款方式
            if (ebjPayStatus == 1) {
                showEbjRepayDialog = AppDialog.getInstance().showEbjRepay(activity!!,
                        repaymentBean.repay_amount, repayType, repayPeriod, result = {
                    if (it == "bankCard") {
                        mPresenter?.repay(repayType, bankCardId)
                    } else if (it == "aliPay") {
                        mPresenter?.juHePay()
                    }
                })
            } else {
                mPresenter?.repay(repayType, bankCardId)
            }
        })
    }

    /**
     * 还款状态弹窗
     */
    private fun showRepayStatusDialog() {
        // The status comes from the stored user, not from the repay bean. Only 70 and 75 open a
        // dialog, and every action in both dialogs calls confirm.
        when (Store.getUser()?.global_status) {
            //还款成功
            70 -> {
                if (repaySuccessDialog != null && repaySuccessDialog?.isShowing!!)
                    return
                repaySuccessDialog = AppDialog.getInstance().showRepaySuccessDialog(activity!!, welfareIsUse, result = {
                    mPresenter?.confirm()
                }, close = {
                    mPresenter?.confirm()
                },
                        goto = {
                            if (!TextUtils.isEmpty(welfareUrl)) {
                                ARouter.getInstance().build("/webview/normal")
                                        .withString("title", welfareTitle)
                                        .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                                        .withString("content", welfareUrl)
                                        .navigation()
                            }
                            mPresenter?.confirm()
                        })

            }
            //还款失败 今日批扣次数受限
            75 -> {
                // The text comes from HintMessageUtil by type, with the built-in message used when
                // it is empty. The duplicate check runs after the text is read.
                var text = HintMessageUtil.readContentByType(activity!!, 23)
                if (text.isEmpty()) {
                    text = "请确认卡内余额充足，系统批扣时间为8:00 \n以及下午13:00，建议3个小时后重试，\n 切勿频繁操作。"
                }
                if (repayFailDialog != null && repayFailDialog?.isShowing!!)
                    return
                repayFailDialog = AppDialog.getInstance().showRepayFailDialog(activity!!, text, result = {
                    mPresenter?.confirm()
                })
            }
        }
    }

    // Only the card-change code with resultCode 200 reloads the data; any other result is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BANK_CARD_CHANGE_REQUEST_CODE && resultCode == 200)
            initData()
    }


    /**
     * 1小时内提醒弹窗
     */
    fun isShowRepayWarningDialog(): Boolean {
        // "repay_time" holds a stored millisecond time, and 0 means nothing is stored, which gives
        // false. A repayment stored ten minutes ago gives 600000 < 3600000, so the result is true.
        val last_repay_time = SpUtils.open(activity!!).getSpData("repay_time", 0L)
        return if (last_repay_time != 0L) {
            val tempLastTime = System.currentTimeMillis() - last_repay_time
            tempLastTime < 3600000
        } else {
            false
        }
    }

    override fun onResume() {
        LUtil.d("LoanStatusRepayFragment onResume")
        super.onResume()
        // Cleared here so later refresh calls reload again.
        isOnPause = false
    }

    override fun onDetach() {
        LUtil.d("LoanStatusRepayFragment onDetach")
        super.onDetach()
    }

    override fun onPause() {
        LUtil.d("LoanStatusRepayFragment onPause")
        super.onPause()
        // Set after super.onPause so refresh calls are skipped until onResume.
        isOnPause = true
    }

    // Reloads all data plus the hint message, but only when the fragment is not paused.
    override fun refresh() {
        LUtil.d("LoanStatusRepayFragment refresh")
        //onPause状态 不刷新
        if (!isOnPause) {
            initData()
            mPresenter?.getHintMessage()
        }
    }

}
