/*
 * Runs the debit-card step of the certification flow: the user either keeps a card already on the
 * account or fills in a form, requests an SMS code and confirms a new card. Presenter results
 * arrive through the View callbacks. The card list leads to hasUserBankCardInfo, then
 * isBindNewCard, then needBindNewCard; the SMS request leads to applyBindCardSuccess; confirming
 * leads to bindCardConfirmSuccess, then chooseCard, then chooseCardSuccess. The shared flag
 * hasCardInfo decides whether submit reuses the kept card or needs the full form. updateSubmitView
 * recomputes the submit state after every change.
 */
package com.cynero.kskd.module.certification.step.card.debitcard

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.jalrimex.comm.util.LUtil
import cn.jalrimex.comm.util.SpUtils
import cn.jalrimex.comm.util.Utils
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.base.BaseHandler
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.step.CertifyPersonalInfoActivity
import com.cynero.kskd.module.certification.step.CertifyPersonalStepCallBack
import com.cynero.kskd.module.certification.step.card.BankCardQueryInfo
import com.cynero.kskd.module.certification.step.card.BankCardScanInfo
import com.cynero.kskd.module.certification.step.card.NewBankCardBean
import com.cynero.kskd.net.kskd.model.SelectItem
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.Store

/**
 * Description:银行卡认证
 */
class StepDebitCardFragment : BaseAppFragment<StepDebitCardPresenter,StepDebitCardContract.View>() ,StepDebitCardContract.View,TextWatcher {
    /**
     * The fragment is passed for both presenter constructor arguments.
     */
    override fun initPresenter(): StepDebitCardPresenter {
        return StepDebitCardPresenter(this,this)
    }

    /**是否有可用的银行卡*/
    private var hasCardInfo = false
    /**
     * Request code for the scanner screen; onActivityResult only handles results that carry this
     * code.
     */
    private val bankCardInfoRequest = 1000

    /**
     * Filled by applyBindCardSuccess and sent with bindCardConfirm, so it stays empty until an SMS
     * request succeeds.
     */
    private var signId = ""
    private var bankCardId = ""
    @SuppressLint("SetTextI18n")
    override fun initView() {
        // With resize mode the keyboard shrinks the layout instead of covering the form, and the
        // keyboard starts hidden.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        val tvTips = requireView().findViewById<TextView>(R.id.tv_tips)
        // The tip string holds HTML markup, which fromHtml renders as styled text.
        tvTips.text = Html.fromHtml(resources.getString(R.string.bind_debit_card_tips))

        // The cached bank list feeds the bank picker and the logo lookup; if it is empty, the
        // picker falls back to the R.array.bank resource.
        val bankCardItems = SpUtils.stringToArray(SpUtils.open(activity!!).getSpData("bank_card.exe", ""), Array<SelectItem>::class.java)

        //初始化数据
        val userIDCardInfo = Store.getUserIDCardInfo()
        val user = Store.getUser()
        // Starts loading the card list; onHiddenChanged repeats this call each time the fragment
        // is shown again.
        mPresenter?.getUserBankCardList(2,1)


        //初始化身份信息
        requireView().findViewById<EditText>(R.id.et_name).setText(userIDCardInfo?.name)
        requireView().findViewById<EditText>(R.id.et_phone).setText(user?.phone_num)

        // All four inputs share this fragment as their TextWatcher, so any edit re-evaluates
        // submit and a card-number edit may start a bank lookup.
        requireView().findViewById<EditText>(R.id.et_name).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.et_card).addTextChangedListener(this)
        requireView().findViewById<EditText>(R.id.et_code).addTextChangedListener(this)

        requireView().findViewById<ImageView>(R.id.iv_photo).clickWithTrigger {
            requestPermission(object : BaseAppFragment.PermissionCallBack {
                override fun hasPermission() {
                    // The scan result comes back under bankCardInfoRequest.
                    ARouter.getInstance().build("/certification/face_plus/bankcard_camera_scan").navigation(activity!!,bankCardInfoRequest)
                }

                override fun lossPermission() {
                    // A denial and a rationale prompt both end in the same toast and do not retry.
                    toastFail("请打开拍摄权限")
                }

                override fun showPrompt() {
                    toastFail("请打开拍摄权限")
                }
            }, Manifest.permission.CAMERA)
        }

        //选择银行卡
        requireView().findViewById<TextView>(R.id.tv_bank_select).clickWithTrigger {
            val bankTextList = ArrayList<String>()
            if (bankCardItems.isNotEmpty()){
                bankCardItems.forEach {
                    // The !! throws if any cached item has a null name.
                    bankTextList.add(it.name!!)
                }
            }else{
                bankTextList.addAll(resources.getStringArray(R.array.bank).toList())
            }

            // Preselects the first entry that contains the current bank text. An empty text
            // matches index 0, because contains("") is true.
            var selection  = bankTextList.indices.firstOrNull {
                bankTextList[it].contains(requireView().findViewById<TextView>(R.id.tv_bank_select).getTextStr())
            }
            // If no entry matches, the dialog opens on the first entry.
            if (selection==null){
                selection=0
            }

            AppDialog.getInstance().showSelectionsDialog(activity!!,bankTextList,"选择银行卡",selection){position->
                requireView().findViewById<TextView>(R.id.tv_bank_select).apply {
                    text = bankTextList[position]
                    hint =""
                    // A logo loads only when the chosen name equals a cached item's name, so with
                    // the resource fallback list the logo stays unchanged.
                    bankCardItems.forEach {
                        if (bankTextList[position] == it.name) {
                            //加载银行logo
                            Glide.with(this@StepDebitCardFragment).load(it.icon_oss_url).apply(RequestOptions().circleCrop().error(R.drawable.ic_zs_bank)).into(requireView().findViewById(R.id.iv_bank_query))
                        }
                    }
                }
                updateSubmitView()
            }
        }

        //发送短信
        requireView().findViewById<TextView>(R.id.tv_code).clickWithTrigger {
            if (canSendSms()){
                // Runs only after canSendSms passes; the trailing 0 is passed unchanged.
                mPresenter?.applyBindCard(requireView().findViewById<EditText>(R.id.et_card).getTextStr(),requireView().findViewById<TextView>(R.id.tv_bank_select).getTextStr(),requireView().findViewById<EditText>(R.id.et_phone).getTextStr(),requireView().findViewById<EditText>(R.id.et_name).getTextStr(),0)
            }
        }

        //信息提交回调
        requireView().findViewById<TextView>(R.id.tv_submit).clickWithTrigger {
            // isSelected acts as the enabled flag and is set only by updateSubmitView.
            if (requireView().findViewById<TextView>(R.id.tv_submit).isSelected)
            {
                if (hasCardInfo){
                    // With a kept card there is no confirm request; the code goes straight to the
                    // chooseCard step with the stored id.
                    bindCardConfirmSuccess(bankCardId)
                }else{
                    // The bank text is sent twice. signId comes from the earlier SMS request and
                    // is empty if none succeeded.
                    mPresenter?.bindCardConfirm(requireView().findViewById<EditText>(R.id.et_card).getTextStr(),requireView().findViewById<TextView>(R.id.tv_bank_select).getTextStr(),requireView().findViewById<EditText>(R.id.et_phone).getTextStr(),requireView().findViewById<EditText>(R.id.et_name).getTextStr(),requireView().findViewById<EditText>(R.id.et_code).getTextStr(),signId,requireView().findViewById<TextView>(R.id.tv_bank_select).getTextStr(),0)

                }
            }
        }

        // Records the page-view event stored under key 2011.
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE.get(2011))
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_step_debitcard
    }
    override fun hasUserBankCardInfo(newBankCardBean: NewBankCardBean) {
        // If card or id is null, toString on the null yields the string "null".
        bankCardId = newBankCardBean.card?.id.toString()

        //加载银行logo
        Glide.with(this).load(newBankCardBean.card?.bank_icon).into(requireView().findViewById(R.id.iv_bank))
        requireView().findViewById<TextView>(R.id.tv_name).text = newBankCardBean.card?.bank_name_show
        requireView().findViewById<TextView>(R.id.tv_card).text = newBankCardBean.card?.card_num
        requireView().findViewById<TextView>(R.id.tv_limit).text = newBankCardBean.card?.single_limit
        // After the kept card is shown, the presenter is asked whether a new card must be bound;
        // the answer arrives in needBindNewCard.
        mPresenter?.isBindNewCard()
    }

    override fun noUserBankCardInfo() {
        // Clearing the flag makes submit require all five fields and go through bindCardConfirm.
        hasCardInfo = false

        requireView().findViewById<LinearLayout>(R.id.ll_has_card).visibility = View.GONE
        requireView().findViewById<View>(R.id.item_add_bank).visibility = View.VISIBLE
        updateSubmitView()

    }

    /**
     * The lookup result overwrites any bank the user picked or scanned, including its logo.
     */
    override fun getBankCardQueryInfo(bankCardQueryInfo: BankCardQueryInfo) {
        requireView().findViewById<TextView>(R.id.tv_bank_select).apply {
            text = bankCardQueryInfo.bank_name_show
            hint = ""
            //加载银行logo
            Glide.with(this@StepDebitCardFragment).load(bankCardQueryInfo.bank_icon).apply(RequestOptions().circleCrop().error(R.drawable.ic_zs_bank)).into(requireView().findViewById(R.id.iv_bank_query))
        }
        updateSubmitView()
    }

    override fun applyBindCardSuccess(signId: String) {
        // Stored for the later bindCardConfirm call.
        this.signId = signId
        toastSuccess("发送成功")
        startCountDown()
    }

    override fun bindCardConfirmSuccess(cardId: String) {
        // The success event is logged only for a fresh binding; reusing a kept card arrives here
        // with hasCardInfo already true.
        if(!hasCardInfo){
            BuriedPointUtil.record(this,BuriedPointConfig.TABLE.get("1011#200"))
        }
        hasCardInfo =true
        bankCardId = cardId
        // Selects the card with the same 2 that getUserBankCardList receives; success comes back
        // in chooseCardSuccess.
        mPresenter?.chooseCard(2,cardId)
    }

    override fun bindCardConfirmFail(msg: String?) {
        val bean  = BuriedPointConfig.TABLE.get("1011#400")
        // Appending "" turns a null msg into the text "null".
        bean?.response = msg +""
        BuriedPointUtil.record(this,bean)
    }

    override fun bindCardConfirmError(e: Throwable) {
        BuriedPointUtil.record(this,BuriedPointConfig.TABLE.get("1011#500"))
    }

    override fun chooseCardSuccess() {
        // Moves the hosting certification activity on to the credit-card step.
        if (activity is CertifyPersonalInfoActivity) {
            (activity as CertifyPersonalStepCallBack).stepStatus(ProjectGlobal.stepCreditCard)
        }
    }

    override fun needBindNewCard(isNeed: Boolean) {
        if (isNeed){
            noUserBankCardInfo()
        }else{
            // Shows the kept card and hides the add form, so submit is enabled at once.
            hasCardInfo =true
            requireView().findViewById<LinearLayout>(R.id.ll_has_card).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.item_add_bank).visibility = View.GONE

            // 点击重新绑定
            requireView().findViewById<TextView>(R.id.tv_change_card).clickWithTrigger {
                if (requireView().findViewById<View>(R.id.item_add_bank).visibility ==View.GONE){
                    requireView().findViewById<View>(R.id.item_add_bank).visibility = View.VISIBLE
                    hasCardInfo = false
                }else if(requireView().findViewById<View>(R.id.item_add_bank).visibility ==View.VISIBLE){
                    requireView().findViewById<View>(R.id.item_add_bank).visibility = View.GONE
                    hasCardInfo =true
                }
                updateSubmitView()
            }
            updateSubmitView()
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LUtil.d("debitCard onActivityResult")
        // resultCode is not checked, so any non-null data under this request code is parsed.
        if (requestCode == bankCardInfoRequest && data != null) {
            val gson = Gson()
            // Gson returns null for a null JSON string, which is why num and name are read with
            // safe calls.
            val bankCardInfo = gson.fromJson(data.getStringExtra("bankCardInfo"), BankCardScanInfo::class.java)
            val num = bankCardInfo?.num
            val name = bankCardInfo?.name
            // Spaces are stripped before Utils.getSpaceText reformats the number.
            requireView().findViewById<EditText>(R.id.et_card).setText(Utils.getSpaceText(num?.trim()?.replace(" ","")))
            requireView().findViewById<TextView>(R.id.tv_bank_select).apply {
                text = name
                hint = ""
            }
            updateSubmitView()
            //根据卡号查询银行卡信息
            mPresenter?.queryBankCardByNumber(requireView().findViewById<EditText>(R.id.et_card).getTextStr())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
    override fun afterTextChanged(s: Editable?) {
        updateSubmitView()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only typing in the focused card field triggers a lookup; setText calls on an unfocused
        // field do not. With length > 15 the query fires on every change from the 16th character
        // on, spaces included.
        if (requireView().findViewById<EditText>(R.id.et_card).hasFocus()) {
            if (requireView().findViewById<EditText>(R.id.et_card).getTextStr().length>15){
                mPresenter?.queryBankCardByNumber(requireView().findViewById<EditText>(R.id.et_card).getTextStr())
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment reloads the card list; hiding it clears the card number, logo, bank
        // and code but keeps name and phone.
        if(!hidden){
            mPresenter?.getUserBankCardList(2,1)
        }else {
            requireView().findViewById<EditText>(R.id.et_card).setText("")
            requireView().findViewById<ImageView>(R.id.iv_bank_query).setImageResource(R.drawable.ic_zs_bank)
            requireView().findViewById<TextView>(R.id.tv_bank_select).apply {
                text = ""
                hint = "请选择所属银行"
            }
            requireView().findViewById<EditText>(R.id.et_code).setText("")

        }
    }

    /**
     * Called after every input, selection, lookup and visibility change so the submit state never
     * goes stale.
     */
    fun updateSubmitView(){
        if (hasCardInfo){
            requireView().findViewById<TextView>(R.id.tv_submit).isSelected =true
        }else{
            // Without a kept card, submit is enabled only when all five fields are non-empty.
            requireView().findViewById<TextView>(R.id.tv_submit).isSelected= requireView().findViewById<EditText>(R.id.et_name).getTextStr().isNotEmpty()&&
                    requireView().findViewById<EditText>(R.id.et_card).getTextStr().isNotEmpty()&&
                    requireView().findViewById<TextView>(R.id.tv_bank_select).getTextStr().isNotEmpty() &&
                    requireView().findViewById<EditText>(R.id.et_phone).getTextStr().isNotEmpty()&&
                    requireView().findViewById<EditText>(R.id.et_code).getTextStr().isNotEmpty()
        }
    }

    /**判断短信验证码是否可以重新发送*/
    private fun canSendSms(): Boolean {
        // Checks run in field order, and only the first failure shows a toast. The phone must also
        // pass Utils.isMobileExact.
        if (requireView().findViewById<EditText>(R.id.et_name).getTextStr().isEmpty()) {
            toastFail("持卡人姓名不能为空")
            return false
        } else if (requireView().findViewById<EditText>(R.id.et_card).getTextStr().isEmpty()) {
            toastFail("银行卡号不能为空")
            return false
        } else if (requireView().findViewById<TextView>(R.id.tv_bank_select).getTextStr().isEmpty()) {
            toastFail("所属银行不能为空")
            return false
        } else if (requireView().findViewById<EditText>(R.id.et_phone).getTextStr().isEmpty()) {
            toastFail("手机号不能为空")
            return false
        } else if (requireView().findViewById<EditText>(R.id.et_phone).getTextStr().isEmpty()) {
            toastFail("手机号不能为空")
            return false
        } else if (!Utils.isMobileExact(requireView().findViewById<EditText>(R.id.et_phone).getTextStr())) {
            toastFail("请输入正确的手机号")
            return false
        }
        return true
    }

    @SuppressLint("SetTextI18n")
    private fun startCountDown(){
        // The code button is disabled and shows the remaining seconds until the countdown ends.
        requireView().findViewById<TextView>(R.id.tv_code).background = null
        requireView().findViewById<TextView>(R.id.tv_code).isEnabled = false
        requireView().findViewById<TextView>(R.id.tv_code).text ="重新发送"+countDownNum+"s"

        // Each send replaces the handler; every tick posts the next message one second later.
        handler = object : BaseHandler(this){
            override fun handleMessage(msg: Message, what: Int) {
                // Each tick counts down by one. From 59 the label reaches 0s after 59 ticks, and
                // the 60th tick makes it -1, which re-enables the button, restores the label and
                // resets the count to 59.
                if (msg.what==countDownMsg && requireView().findViewById<TextView>(R.id.tv_code) != null){
                    countDownNum--
                    if(countDownNum<0){
                        requireView().findViewById<TextView>(R.id.tv_code).isEnabled = true
                        requireView().findViewById<TextView>(R.id.tv_code).text ="获取验证码"
                        countDownNum = 59
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_code).background = null
                        requireView().findViewById<TextView>(R.id.tv_code).isEnabled = false
                        requireView().findViewById<TextView>(R.id.tv_code).text ="重新发送"+countDownNum+"s"
                        // Reposts only while the count is still non-negative, so the chain stops
                        // after the reset.
                        handler.sendEmptyMessageDelayed(countDownMsg,1000)
                    }
                }
            }

        }
        handler.sendEmptyMessageDelayed(countDownMsg,1000)
    }

    /**
     * Assigned in startCountDown; reading it before the first send would throw.
     */
    private lateinit var handler: BaseHandler
    /**
     * Remaining seconds on the code button; reset to 59 only when the count drops below zero.
     */
    private var countDownNum =59
    /**
     * Message what-code that marks a countdown tick.
     */
    private val countDownMsg = 0

}
