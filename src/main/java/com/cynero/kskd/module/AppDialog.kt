/*
 * Builds and shows the app's dialogs from one shared AppDialog instance. Each show method gets a
 * new Dialog from create, or from common or single, which wrap create with a fixed layout, then
 * fills its views, attaches click, listener and span objects mostly through clickWithTrigger, and
 * shows it. Some methods return the Dialog so the caller can dismiss it, or, for showEbjRepay,
 * pass it on to qrCodeEbjRepayDialog. Web and file dialogs start loading only after show and hand
 * their helper to a dismiss listener. Every method touches views, so all calls belong on the main
 * thread.
 */
package com.cynero.kskd.module

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jalrimex.comm.webview.WebViewUtil

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.contrarywind.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.cynero.kskd.R
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.net.kskd.model.GuideMsg
import com.cynero.kskd.net.loan.model.LoanMarketModel
import com.cynero.kskd.util.FileDisplayUtil

import kotlin.jvm.internal.Ref

/**
 * The app's dialogs. Each method builds and shows a new Dialog; the button actions are the
 * AppDialog* / *Click / *Action classes next to this file.
 */
class AppDialog {

    companion object {
        /**
         * AppDialogFactory builds the instance on the first getInstance call. SYNCHRONIZED mode
         * means that concurrent first calls still share a single instance.
         */
        private val sInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED, AppDialogFactory)

        /**
         * JvmStatic lets Java call AppDialog.getInstance() directly instead of going through
         * Companion.
         */
        @JvmStatic
        fun getInstance(): AppDialog = sInstance

        /**
         * protocolText looks for these exact strings, brackets included, so the agreement texts
         * must embed them unchanged.
         */
        private const val REGISTER = "《用户注册协议》"
        private const val PRIVACY = "《隐私政策》"
    }

    /**
     * 推荐产品列表
     */
    class RecommendProductAdapter(val applyButton: (LoanMarketModel) -> Unit) :
        BaseQuickAdapter<LoanMarketModel, BaseViewHolder>(R.layout.dialog_app_recommend_product_item) {
        /**
         * Runs for every bound row, recycled ones included. clickWithTrigger replaces the apply
         * listener on each bind, so a reused row always acts on its current item.
         */
        override fun convert(helper: BaseViewHolder, item: LoanMarketModel) {
            helper.setText(R.id.tv_product_name, item.productName)
            helper.setText(R.id.tv_quota, item.quota)
            helper.setText(R.id.tv_rate, "日利率：${item.dailyRate}")
            Glide.with(helper.itemView).load(item.logoUrl).into(helper.getView<ImageView>(R.id.iv_logo))
            // The click object receives this adapter and the row's item. applyButton is the
            // RecommendProductItemClick that wraps the caller's apply.
            helper.getView<TextView>(R.id.tv_apply).clickWithTrigger(block = AppDialogRecommendProductClick(this, item))
        }
    }

    /**
     * Builds the dialog the way BaseDialog does; the caller wires the views and shows it.
     */
    private fun create(activity: Activity, layoutId: Int, gravity: Int = Gravity.CENTER, cancelable: Boolean = true): Dialog {
        val dialog = Dialog(activity, R.style.AppDialogStyle)
        dialog.setContentView(layoutId)
        // The attributes are changed here and then assigned back to the window, so the new size
        // and gravity take effect.
        val params = dialog.window!!.attributes
        // Bottom sheets take the full screen width and every other dialog takes 80%. On a
        // 1080-pixel screen that is 1080 or 864 pixels, and the height follows the content.
        val ratio = if (gravity == Gravity.BOTTOM) 1f else 0.8f
        params.width = (activity.resources.displayMetrics.widthPixels * ratio).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = gravity
        dialog.window!!.attributes = params
        // cancelable controls the back key. Outside touches never close a dialog by default here;
        // the bottom sheets and the bank card dialog turn that back on after create.
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * The id must exist in the dialog's layout as a TextView or subclass such as Button. A missing
     * id makes findViewById return null, which fails against this non-null return type.
     */
    private fun Dialog.text(id: Int): TextView = findViewById(id)

    /**
     * dialog_app_common: title (hidden when empty), content, left button (hidden when null), right button
     */
    private fun common(activity: Activity, title: String?, content: CharSequence?, left: String?, right: String, cancelable: Boolean = true): Dialog {
        val dialog = create(activity, R.layout.dialog_app_common, cancelable = cancelable)
        dialog.text(R.id.tv_title).text = title
        // The title hides for null or empty, but the left button hides only for null, so an empty
        // left label still shows an empty button.
        dialog.text(R.id.tv_title).setVisible(!title.isNullOrEmpty())
        dialog.text(R.id.tv_content).text = content
        dialog.text(R.id.tv_left).text = left
        dialog.text(R.id.tv_left).setVisible(left != null)
        dialog.text(R.id.tv_right).text = right
        return dialog
    }

    /**
     * dialog_app_single: title, content and one button
     */
    private fun single(activity: Activity, title: String, content: String, sure: String, cancelable: Boolean = true): Dialog {
        // Same sizing as common, but with a one-button layout and nothing hidden.
        val dialog = create(activity, R.layout.dialog_app_single, cancelable = cancelable)
        dialog.text(R.id.tv_title).text = title
        dialog.text(R.id.tv_content).text = content
        dialog.text(R.id.tv_sure).text = sure
        return dialog
    }

    private fun protocolText(text: String, register: ClickableSpan, privacy: ClickableSpan): SpannableString {
        val spannable = SpannableString(text)
        // Both markers must appear in text, because indexOf returns -1 otherwise and setSpan does
        // not accept a negative start. Only the first occurrence of each is linked. For example, a
        // marker at index 10 gets a span from 10 up to 10 plus the marker's length.
        val r = text.indexOf(REGISTER)
        spannable.setSpan(register, r, r + REGISTER.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val p = text.indexOf(PRIVACY)
        spannable.setSpan(privacy, p, p + PRIVACY.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun Dialog.linkContent() {
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans are drawn but
        // never clicked. The transparent highlight stops a colored box from appearing on a tapped
        // link.
        text(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
        text(R.id.tv_content).highlightColor = Color.TRANSPARENT
    }

    /**
     * Read countdown: the button stays disabled until AppDialogProtocolCountdownTask enables it.
     */
    private fun startReadCountdown(button: Button) {
        // The IntRef and ObjectRef give the countdown task shared mutable cells. count starts at
        // 4, so the label first reads (4s). The runnable cell lets the task reach its own Runnable
        // along with the handler.
        val count = Ref.IntRef()
        count.element = 4
        // The button starts disabled and styled grey, so taps do nothing until the task changes
        // it. A click action set before this call stays attached.
        button.isEnabled = false
        button.text = "我已阅读并同意本协议(${count.element}s)"
        button.setTextColor(ContextCompat.getColor(button.context, R.color.app_dialog_text_light))
        button.setBackgroundResource(R.drawable.app_dialog_btn_grey)
        val handler = Handler(Looper.getMainLooper())
        val runnable = Ref.ObjectRef<Runnable?>()
        runnable.element = AppDialogProtocolCountdownTask(count, button, handler, runnable)
        // The first tick runs 800 ms after the call, on the main looper.
        handler.postDelayed(runnable.element!!, 800)
    }

    /**
     * 版本更新
     */
    fun showUpdateDialog(activity: Activity, isForce: Boolean, version: String?, content: String?, url: String?,
                         update: (String) -> Unit, cancel: () -> Unit): Dialog {
        // A forced update passes null as the left label, which hides the cancel button. It also
        // makes the dialog non-cancelable, so only the update button remains. A null version
        // leaves the title ending in a space, and a null url reaches the update action as an empty
        // string.
        val dialog = common(activity, "发现新版本 ${version ?: ""}", content, if (isForce) null else "暂不更新", "立即更新", !isForce)
        dialog.text(R.id.tv_left).clickWithTrigger(block = UpdateDialogCancelAction(dialog, cancel))
        dialog.text(R.id.tv_right).clickWithTrigger(block = UpdateDialogConfirmAction(dialog, update, url ?: ""))
        dialog.show()
        return dialog
    }

    /**
     * 用户协议与隐私政策
     */
    fun showUserAgreeDialog(activity: Activity, refuse: () -> Unit, ok: () -> Unit, register: () -> Unit, privacy: () -> Unit): Dialog {
        // The text embeds both markers so protocolText can find them. A tap on either link goes to
        // the span object that wraps register or privacy.
        val content = protocolText("感谢您的信任！我们非常重视您的个人信息和隐私保护。使用前请仔细阅读${REGISTER}和${PRIVACY}，" +
                "点击“同意”即表示您已阅读并同意上述协议的全部内容。", UserAgreeRegisterSpan(register), UserAgreePrivacySpan(privacy))
        // Not cancelable, so the user has to choose one of the two buttons.
        val dialog = common(activity, "用户协议与隐私政策", content, "不同意", "同意", false)
        dialog.linkContent()
        dialog.text(R.id.tv_left).clickWithTrigger(block = UserAgreeRefuseAction(refuse))
        dialog.text(R.id.tv_right).clickWithTrigger(block = UserAgreeOkAction(ok))
        dialog.show()
        return dialog
    }

    /**
     * 不同意后的再次确认
     */
    fun showUserAgreeAgainDialog(activity: Activity, exit: () -> Unit, back: () -> Unit, register: () -> Unit, privacy: () -> Unit): Dialog {
        // Same pattern as the first agreement dialog, with its own span and action objects. The
        // right button is labeled to show the agreement again, and back runs when it is tapped.
        val content = protocolText("您需要同意${REGISTER}和${PRIVACY}后才能继续使用我们的服务。",
                AgainUserRegisterSpan(register), AgainPrivacyRulesSpan(privacy))
        val dialog = common(activity, "温馨提示", content, "不同意并退出", "查看协议", false)
        dialog.linkContent()
        dialog.text(R.id.tv_left).clickWithTrigger(block = AgainRefuseAction(exit))
        dialog.text(R.id.tv_right).clickWithTrigger(block = AgainOkAction(back))
        dialog.show()
        return dialog
    }

    /**
     * 首页警示图
     */
    fun showHomeWarnDialog(activity: Activity, isShowDetail: Boolean, title: String?, url: String?, imgUrl: String?,
                           showDetail: () -> Unit, dismiss: () -> Unit) {
        // Uses create's defaults: centered, and cancelable by the back key. The image listener
        // receives the ImageView that Glide loads into.
        val dialog = create(activity, R.layout.dialog_app_home_warn)
        val imgWarn = dialog.findViewById<ImageView>(R.id.iv_warn)
        Glide.with(activity).load(imgUrl).listener(AppDialogHomeWarnImageListener(imgWarn)).into(imgWarn)
        // The detail button always gets its click action, but it stays gone while isShowDetail is
        // false.
        dialog.text(R.id.tv_detail).setVisible(isShowDetail)
        dialog.text(R.id.tv_detail).clickWithTrigger(block = HomeWarnDetailClick(title, url, showDetail))
        dialog.text(R.id.tv_close).clickWithTrigger(block = HomeWarnDialogCloseClick(dialog))
        // dismiss is attached as the dismiss listener, so it runs whichever way the dialog closes,
        // not only through the close button.
        dialog.setOnDismissListener(HomeWarnDismissListener(dismiss))
        dialog.show()
    }

    /**
     * 推荐产品
     */
    fun showRecommendProductDialog(activity: Activity, list: List<LoanMarketModel>, apply: (LoanMarketModel) -> Unit) {
        // The rows go into the adapter's data before the adapter is attached, so the first layout
        // shows them without a notify call.
        val dialog = create(activity, R.layout.dialog_app_recommend_product)
        val adapter = RecommendProductAdapter(RecommendProductItemClick(apply))
        adapter.data.addAll(list)
        val rvProduct = dialog.findViewById<RecyclerView>(R.id.rv_product)
        rvProduct.layoutManager = LinearLayoutManager(activity)
        rvProduct.adapter = adapter
        dialog.findViewById<ImageView>(R.id.iv_close).clickWithTrigger(block = RecommendProductCloseClick(dialog))
        dialog.show()
    }

    /**
     * 身份证过期提示
     */
    fun showUserOcrPrompt(activity: Activity, sure: () -> Unit): Dialog {
        val dialog = single(activity, "身份证已过期", "您的身份证已过期，请重新上传身份证信息", "去更新")
        // Uses single's defaults, so the back key can also close this dialog without calling sure.
        dialog.text(R.id.tv_sure).clickWithTrigger(block = OcrPromptSureAction(dialog, sure))
        dialog.show()
        return dialog
    }

    /**
     * 引导弹窗
     */
    fun showXCDialog(activity: Activity, guideMsg: GuideMsg?, leftClick: () -> Unit, rightClick: () -> Unit): Dialog {
        // Blank or missing button labels fall back to defaults, so both buttons always show. A
        // null guideMsg gives a dialog with no title, empty content and the two default labels.
        val dialog = common(activity, guideMsg?.title, guideMsg?.content,
                guideMsg?.button_one_text.takeUnless { it.isNullOrEmpty() } ?: "立即前往",
                guideMsg?.button_two_text.takeUnless { it.isNullOrEmpty() } ?: "取消")
        dialog.text(R.id.tv_left).clickWithTrigger(block = XcLeftClickAction(dialog, leftClick))
        dialog.text(R.id.tv_right).clickWithTrigger(block = XcRightClickAction(dialog, rightClick))
        dialog.show()
        return dialog
    }

    /**
     * 离开认证提示
     */
    fun showCertificationPromptDialog(activity: Activity, confirm: () -> Unit) {
        val dialog = common(activity, "温馨提示", "认证即将完成，确定要离开吗？", "确认离开", "继续认证")
        dialog.text(R.id.tv_left).clickWithTrigger(block = AppDialogCertificationConfirmClick(dialog, confirm))
        dialog.text(R.id.tv_right).clickWithTrigger(block = AppDialogCertificationDismissClick(dialog))
        dialog.show()
    }

    /**
     * 拍照或相册
     */
    fun showSelectCameraPhotoDialog(activity: Activity, camera: () -> Unit, photo: () -> Unit): Dialog {
        // Full-width bottom sheet that, unlike most dialogs here, closes on an outside tap.
        val dialog = create(activity, R.layout.dialog_app_camera_photo, Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        dialog.text(R.id.tv_camera).clickWithTrigger(block = SelectCameraClick(dialog, camera))
        dialog.text(R.id.tv_photo).clickWithTrigger(block = SelectPhotoClick(dialog, photo))
        dialog.show()
        return dialog
    }

    /**
     * 滚轮选择，选中的下标保存在WheelView的tag中
     */
    fun showSelectionsDialog(activity: Activity, items: List<String>, title: String, selection: Int,
                             isCyclic: Boolean = false, block: (Int) -> Unit) {
        val dialog = create(activity, R.layout.dialog_app_selections, Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        dialog.text(R.id.tv_title).text = title
        val wheelView = dialog.findViewById<WheelView>(R.id.wheel_view)
        wheelView.setAdapter(ArrayWheelAdapter(items))
        wheelView.setCyclic(isCyclic)
        wheelView.setCurrentItem(selection)
        // The tag starts as the current item. SelectionsItemSelectedListener and
        // SelectionsConfirmClick both receive this same wheel, so the tag carries the chosen index
        // between them, as the method note says.
        wheelView.tag = wheelView.getCurrentItem()
        wheelView.setOnItemSelectedListener(SelectionsItemSelectedListener(items, wheelView))
        // The confirm button uses a plain click listener rather than clickWithTrigger, so it has
        // no click interval.
        dialog.text(R.id.tv_confirm).setOnClickListener(SelectionsConfirmClick(dialog, block, wheelView))
        dialog.show()
    }

    /**
     * 更换收款银行卡
     */
    fun showChangeBankCardDialog(activity: Activity, title: String, cardInfo: CardInfo, result: () -> Unit) {
        val dialog = create(activity, R.layout.dialog_app_change_bank_card)
        dialog.setCanceledOnTouchOutside(true)
        dialog.text(R.id.tv_title).text = title
        Glide.with(activity).load(cardInfo.bank_icon).into(dialog.findViewById<ImageView>(R.id.iv_bank))
        // takeLast(4) keeps the last four characters of the card number, so a number ending in
        // 7890 shows as name(7890). A number shorter than four characters is shown whole.
        dialog.text(R.id.tv_bank_name).text = "${cardInfo.bank_name_show}(${cardInfo.card_num.takeLast(4)})"
        dialog.text(R.id.tv_card_limit).text = "单笔限额：${cardInfo.single_limit}"
        dialog.text(R.id.tv_change).clickWithTrigger(block = AppDialogChangeBankCardConfirmClick(dialog, result))
        dialog.show()
    }

    /**
     * 没有信用卡提示
     */
    fun showNoCardTipsDialog(activity: Activity, noCard: () -> Unit, sure: () -> Unit) {
        val dialog = common(activity, "温馨提示", "绑定信用卡可提高借款通过率，确定跳过吗？", "我没有信用卡", "去绑卡")
        dialog.text(R.id.tv_left).clickWithTrigger(block = NoCardTipsNoCardClick(dialog, noCard))
        dialog.text(R.id.tv_right).clickWithTrigger(block = NoCardTipsSureClick(dialog, sure))
        dialog.show()
    }

    /**
     * 提交成功
     */
    fun showSubmitSuccessDialog(activity: Activity, block: () -> Unit) {
        // Not cancelable, so the button is the only way out.
        val dialog = single(activity, "提交成功", "您的借款申请已提交，请耐心等待审核结果", "我知道了", false)
        dialog.text(R.id.tv_sure).clickWithTrigger(block = SubmitSuccessClick(dialog, block))
        dialog.show()
    }

    /**
     * 借款综合授权：网页 + js桥 getToken，阅读倒计时后可同意
     */
    fun showApplyLoanAuthorizationDialog(activity: Activity, url: String, agree: () -> Unit) {
        val dialog = create(activity, R.layout.dialog_app_web)
        // The WebView is created and attached before show, but the page loads only after
        // WebViewUtil.loadDelayTime, through a runnable posted on the main looper.
        val webViewUtil = WebViewUtil(activity)
        webViewUtil.init(true)
        dialog.findViewById<FrameLayout>(R.id.fl_web).addView(webViewUtil.webView)
        dialog.findViewById<ImageView>(R.id.iv_close).clickWithTrigger(block = AppDialogApplyLoanCloseClick(dialog))
        val btnAgree = dialog.findViewById<Button>(R.id.btn_agree)
        btnAgree.clickWithTrigger(block = AppDialogProtocolAgreeClick(dialog, agree))
        // startReadCountdown runs after the agree action is attached. The action therefore exists,
        // but taps are ignored while the button is disabled.
        startReadCountdown(btnAgree)
        // The dismiss listener gets the same WebViewUtil that owns the attached WebView.
        dialog.setOnDismissListener(AppDialogApplyLoanDismissListener(webViewUtil))
        dialog.show()
        Handler(Looper.getMainLooper()).postDelayed(AppDialogApplyLoanPageLoader(webViewUtil, url), WebViewUtil.loadDelayTime)
    }

    /**
     * 保险/保障网页：按钮都在网页里，经js桥回调 agree / agreement / cancel
     */
    fun showWebViewDialog(activity: Activity, url: String, agree: () -> Unit, agreement: () -> Unit): Dialog {
        val dialog = create(activity, R.layout.dialog_app_web)
        // The close icon and agree button are hidden, because the choices come from the page
        // itself. The load runnable receives the dialog together with agree and agreement.
        dialog.findViewById<View>(R.id.iv_close).setVisible(false)
        dialog.findViewById<View>(R.id.btn_agree).setVisible(false)
        val webViewUtil = WebViewUtil(activity)
        webViewUtil.init(true)
        dialog.findViewById<FrameLayout>(R.id.fl_web).addView(webViewUtil.webView)
        dialog.setOnDismissListener(WebViewDismissListener(webViewUtil))
        dialog.show()
        Handler(Looper.getMainLooper()).postDelayed(WebViewLoadRunnable(webViewUtil, url, dialog, agree, agreement), WebViewUtil.loadDelayTime)
        return dialog
    }

    /**
     * 协议文件：sign 为 true 时需阅读倒计时后才能签署
     */
    fun showFileDialog(activity: Activity, fileUrl: String, sign: Boolean, agree: () -> Unit) {
        val dialog = create(activity, R.layout.dialog_app_file)
        // The helper is kept in an ObjectRef because its own response listener is built before the
        // helper exists and needs to refer to it later.
        val fileDisplayUtil = Ref.ObjectRef<FileDisplayUtil?>()
        fileDisplayUtil.element = FileDisplayUtil(activity, dialog.findViewById(R.id.rl_file), fileUrl,
                AppDialogFileResponseListener(fileDisplayUtil))
        val btnConfirm = dialog.findViewById<Button>(R.id.btn_confirm)
        // Uses a plain click listener. With sign false the button works at once; with sign true it
        // waits for the countdown.
        btnConfirm.setOnClickListener(AppDialogFileConfirmClick(dialog, agree))
        if (sign) startReadCountdown(btnConfirm)
        dialog.setOnDismissListener(AppDialogFileDismissListener(fileDisplayUtil))
        dialog.show()
        // init runs only after show, on the helper stored in the ref.
        fileDisplayUtil.element!!.init()
    }

    /**
     * 暂无需还款，推荐保险/保障计划
     */
    fun showNoRepayDialog(activity: Activity, mode: String, pay: (View) -> Unit) {
        val dialog = create(activity, R.layout.dialog_app_no_repay)
        // Any mode other than MODE_INSURANCE, MODE_FINANCING included, gets the protection-plan
        // texts.
        val insurance = mode == ProjectGlobal.MODE_INSURANCE
        dialog.text(R.id.tv_content).text = if (insurance) "当前暂无需还款，建议您购买借款人综合险" else "当前暂无需还款，建议您加入风险保障计划"
        dialog.text(R.id.tv_pay).text = if (insurance) "预购任性付" else "参加保障计划"
        val llPay = dialog.findViewById<LinearLayout>(R.id.ll_pay)
        // The trailing lambda passes the ll_pay view itself to pay.
        llPay.clickWithTrigger(block = NoRepayLayoutClick(dialog) { pay(llPay) })
        dialog.findViewById<Button>(R.id.btn_close).clickWithTrigger(block = NoRepayCloseClick(dialog))
        dialog.show()
    }

    /**
     * 一小时内已还款提示
     */
    fun showRepayWarnDialog(activity: Activity) {
        val dialog = single(activity, "温馨提示", "您刚刚已提交还款，请稍后查看还款结果，勿重复还款", "我知道了")
        dialog.text(R.id.tv_sure).clickWithTrigger(block = RepayWarnCloseClick(dialog))
        dialog.show()
    }

    /**
     * 确认还款
     */
    fun showRepayDialog(activity: Activity, amount: String, sure: () -> Unit) {
        // The amount is inserted exactly as given after the yuan sign, so 120.50 shows as ¥120.50.
        val dialog = common(activity, "确认还款", "本次还款金额：¥$amount", "取消", "确认还款")
        dialog.text(R.id.tv_left).clickWithTrigger(block = RepayCloseClick(dialog))
        dialog.text(R.id.tv_right).clickWithTrigger(block = RepaySureClick(dialog, sure))
        dialog.show()
    }

    /**
     * 选择银行卡或支付宝还款，结果为 "bankCard" / "aliPay"
     */
    fun showEbjRepay(activity: Activity, amount: String?, repayType: Int, period: Int, result: (String) -> Unit): Dialog {
        val dialog = create(activity, R.layout.dialog_app_ebj_repay)
        // repayType 2 titles the dialog as paying everything. Any other value uses the period, so
        // period 3 gives 第3期还款.
        dialog.text(R.id.tv_title).text = if (repayType == 2) "全部还款" else "第${period}期还款"
        dialog.text(R.id.tv_amount).text = "¥$amount"
        val llBankCard = dialog.findViewById<LinearLayout>(R.id.ll_bank_card)
        val llAliPay = dialog.findViewById<LinearLayout>(R.id.ll_ali_pay)
        val imgBankCard = dialog.findViewById<ImageView>(R.id.img_bank_card)
        val imgAliPay = dialog.findViewById<ImageView>(R.id.img_ali_pay)
        // each click selects the tapped row and clears the row it is given
        llBankCard.clickWithTrigger(block = AppDialogEbjSelectBankCardClick(llAliPay, imgBankCard, imgAliPay))
        llAliPay.clickWithTrigger(block = AppDialogEbjSelectAliPayClick(llBankCard, imgAliPay, imgBankCard))
        // The confirm action receives both rows, so it can tell which one is selected before it
        // calls result.
        dialog.text(R.id.tv_confirm).clickWithTrigger(block = AppDialogEbjConfirmClick(llBankCard, result, dialog, llAliPay))
        dialog.text(R.id.tv_dismiss).clickWithTrigger(block = AppDialogEbjDismissClick(dialog))
        dialog.show()
        return dialog
    }

    /**
     * 在 showEbjRepay 的弹窗中展示支付宝二维码
     */
    fun qrCodeEbjRepayDialog(dialog: Dialog, qrUrl: String?, result: () -> Unit) {
        // dialog must come from showEbjRepay, because the ids ll_select, ll_qr_code, iv_qr_code
        // and tv_save are looked up in that dialog's layout. The selection area is swapped for the
        // QR area inside the same window, with no new dialog.
        dialog.findViewById<View>(R.id.ll_select).setVisible(false)
        dialog.findViewById<View>(R.id.ll_qr_code).setVisible(true)
        Glide.with(dialog.context).load(qrUrl).into(dialog.findViewById<ImageView>(R.id.iv_qr_code))
        // Saving goes through AppDialogQrCodeSaveClick with result. Nothing in this method
        // dismisses the dialog.
        dialog.text(R.id.tv_save).clickWithTrigger(block = AppDialogQrCodeSaveClick(result))
    }

    /**
     * 通用两按钮弹窗
     */
    fun showCommonDialog(activity: Activity, title: String, content: String, left: String, right: String,
                         leftClick: () -> Unit, rightClick: () -> Unit) {
        // The title, content and both labels are non-null here, so common shows every part.
        val dialog = common(activity, title, content, left, right)
        dialog.text(R.id.tv_left).clickWithTrigger(block = AppDialogCommonLeftClick(dialog, leftClick))
        dialog.text(R.id.tv_right).clickWithTrigger(block = AppDialogCommonRightClick(dialog, rightClick))
        dialog.show()
    }

    /**
     * 全部还款
     */
    fun showRepayAllDialog(activity: Activity, money: String?, lendingMoney: String?, repayAmount: String?, result: () -> Unit) {
        // One content string carries three lines: borrowed amount, outstanding amount and this
        // payment, for example ¥1000, ¥1050 and ¥1050.
        val dialog = common(activity, "全部还款", "借款金额：¥$lendingMoney\n待还金额：¥$money\n本次还款：¥$repayAmount", "取消", "确认还款")
        dialog.text(R.id.tv_left).clickWithTrigger(block = RepayAllCloseClick(dialog))
        dialog.text(R.id.tv_right).clickWithTrigger(block = RepayAllSureClick(dialog, result))
        dialog.show()
    }

    /**
     * 还款成功：福利开启时展示领取福利按钮
     */
    fun showRepaySuccessDialog(activity: Activity, welfare: Boolean, result: () -> Unit, close: () -> Unit, goto: () -> Unit): Dialog {
        // Not cancelable. welfare chooses the button set: true shows the close icon and the goto
        // button and hides sure, while false shows only sure. All three get their click actions
        // either way.
        val dialog = create(activity, R.layout.dialog_app_repay_success, cancelable = false)
        dialog.text(R.id.tv_sure).setVisible(!welfare)
        dialog.text(R.id.tv_sure).clickWithTrigger(block = RepaySuccessSureClick(dialog, result))
        dialog.findViewById<ImageView>(R.id.iv_close).setVisible(welfare)
        dialog.findViewById<ImageView>(R.id.iv_close).clickWithTrigger(block = RepaySuccessCloseClick(dialog, close))
        dialog.text(R.id.tv_goto).setVisible(welfare)
        dialog.text(R.id.tv_goto).clickWithTrigger(block = RepaySuccessGotoClick(dialog, goto))
        dialog.show()
        return dialog
    }

    /**
     * 还款失败
     */
    fun showRepayFailDialog(activity: Activity, text: String, result: () -> Unit): Dialog {
        // Not cancelable, and the whole cl_sure layout is the touch target, so tapping it is the
        // only way out.
        val dialog = create(activity, R.layout.dialog_app_repay_fail, cancelable = false)
        dialog.text(R.id.tv_content).text = text
        dialog.findViewById<ConstraintLayout>(R.id.cl_sure).clickWithTrigger(block = RepayFailSureClick(dialog, result))
        dialog.show()
        return dialog
    }

    /**
     * 微信公众号：复制名称并打开微信
     */
    fun showWXPublicDialog(activity: Activity, content: String, wxPublic: String) {
        val dialog = common(activity, "关注微信公众号", content, "取消", "复制并打开微信")
        dialog.text(R.id.tv_left).clickWithTrigger(block = WxPublicDismissAction(dialog))
        // The copy action gets the dialog, the activity and the account name to copy.
        dialog.text(R.id.tv_right).clickWithTrigger(block = WxPublicCopyAction(dialog, activity, wxPublic))
        dialog.show()
    }

    /**
     * [DEBUG] 修改Token
     */
    fun showTokenEditDialog(activity: Activity, sure: (String) -> Unit) {
        val dialog = create(activity, R.layout.dialog_app_token_edit)
        // sure receives the new token as a String; reading it from the layout is left to
        // TokenEditSureClick.
        dialog.findViewById<Button>(R.id.btn_sure).clickWithTrigger(block = TokenEditSureClick(dialog, activity, sure))
        dialog.show()
    }
}
