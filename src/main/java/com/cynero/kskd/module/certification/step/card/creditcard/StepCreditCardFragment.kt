/*
 * Runs one step of a certification flow in which the user binds a bank card, though the header
 * comment says only credit cards are supported. On start it asks the presenter for an existing
 * card. The presenter answers through hasUserBankCardInfo or noUserBankCardInfo, which set
 * hasCardInfo and switch between the stored-card row and the entry form. The bank name comes from
 * a stored list, a camera scan, or a presenter lookup by card number. Every input change runs
 * updateSubmitView, which keeps tv_submit's selected state in step with the form. Submit either
 * verifies a new card or reuses the stored one, and chooseCardSuccess then moves the host activity
 * on to the next step.
 */
package com.cynero.kskd.module.certification.step.card.creditcard

import android.Manifest
import android.content.Intent
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import cn.jalrimex.comm.util.SpUtils
import cn.jalrimex.comm.util.Utils
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppFragment
import com.cynero.kskd.bean.UserIDCardInfo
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
import com.cynero.kskd.module.user.UserBean
import com.cynero.kskd.net.kskd.model.SelectItem
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.fragment_step_creditcard.*

/**
 * 只支持信用卡
 */
@NBSInstrumented
class StepCreditCardFragment : BaseAppFragment<StepCreditCardPresenter, StepCreditCardContract.View>(),
        StepCreditCardContract.View, TextWatcher {

    override fun initPresenter(): StepCreditCardPresenter = StepCreditCardPresenter(this, this@StepCreditCardFragment)

    override fun getLayoutID(): Int = R.layout.fragment_step_creditcard

    override fun initView() {
        // Resize lets the layout shrink above the keyboard, and ALWAYS_HIDDEN stops the keyboard
        // from popping up when the step opens.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        tv_tips.text = Html.fromHtml(resources.getString(R.string.bind_credit_card_tips))

        // The bank list is JSON stored through SpUtils. It feeds the selection dialog and supplies
        // the icon URL for each bank name.
        val sp = SpUtils.open(activity!!)
        val jsonData = sp.getSpData("bank_card.exe", "")
        val bankList: List<SelectItem> = SpUtils.stringToArray(jsonData, Array<SelectItem>::class.java)

        val userIDCardInfo: UserIDCardInfo? = Store.getUserIDCardInfo()
        val userBean: UserBean? = Store.getUser()

        // The answer comes back asynchronously through hasUserBankCardInfo or noUserBankCardInfo.
        mPresenter?.getUserBankCardList(1, 1)

        // The code row is hidden, so updateSubmitView does not check it.
        view_divider4.visibility = View.GONE
        tv_code_title.visibility = View.GONE
        et_code.visibility = View.GONE
        tv_code.visibility = View.GONE
        et_name.setText(userIDCardInfo?.name)
        et_phone.setText(userBean?.phone_num)
        // All three fields share this TextWatcher. onTextChanged only triggers a lookup while
        // et_card has focus.
        et_name.addTextChangedListener(this)
        et_phone.addTextChangedListener(this)
        et_card.addTextChangedListener(this)
        iv_photo.clickWithTrigger {
            requestPermission(object : BaseAppFragment.PermissionCallBack {
                override fun hasPermission() {
                    // The scan screen returns its result to onActivityResult under
                    // bankCardInfoRequest.
                    ARouter.getInstance().build("/certification/face_plus/bankcard_camera_scan").navigation(activity!!, bankCardInfoRequest)
                }

                override fun lossPermission() {
                    toastFail("请打开拍摄权限")
                }

                override fun showPrompt() {
                    toastFail("请打开拍摄权限")
                }
            }, Manifest.permission.CAMERA)
        }

        tv_bank_select.clickWithTrigger {
            val bankNameList = ArrayList<String>()
            // When the stored list is empty, names come from R.array.bank. The icon loop in the
            // dialog callback then matches nothing, so iv_bank_query keeps its current image.
            if (!bankList.isNullOrEmpty()) {
                bankList.forEach {
                    bankNameList.add(it.name!!)
                }
            } else {
                val bankArray: Array<String> = resources.getStringArray(R.array.bank)
                bankNameList.addAll(bankArray.toList())
            }

            // first bank whose name contains the current selection, else the first entry
            val currentBankIndex = bankNameList.indices.firstOrNull {
                // For names ["A Bank", "B Bank"] and a selection of "B Bank", this gives 1. With
                // an empty selection, contains("") is true, so index 0 is preselected.
                bankNameList[it].contains(tv_bank_select.getTextStr())
            } ?: 0

            AppDialog.getInstance().showSelectionsDialog(activity!!, bankNameList, "选择银行卡", currentBankIndex
            ) { position ->
                tv_bank_select.text = bankNameList[position]
                tv_bank_select.hint = ""
                bankList.forEach {
                    if (bankNameList[position] == it.name) {
                        // If the icon fails to load, the circular default bank drawable is shown
                        // instead.
                        Glide.with(this@StepCreditCardFragment).load(it.icon_oss_url).apply(RequestOptions().circleCrop().error(R.drawable.ic_zs_bank)).into(iv_bank_query)
                    }
                }
                updateSubmitView()
            }
        }

        tv_submit.clickWithTrigger {
            // isSelected works as the enabled flag and is set only by updateSubmitView.
            if (tv_submit.isSelected) {
                // A stored card skips verification and goes straight to chooseCard through
                // verifyCardConfirmSuccess.
                if (hasCardInfo) {
                    verifyCardConfirmSuccess(bankCardId)
                } else {
                    mPresenter?.creditBankCardVerify(et_card.getTextStr(),
                            tv_bank_select.getTextStr(),
                            et_phone.getTextStr(),
                            et_name.getTextStr())
                }
            }
        }
        tv_skip.clickWithTrigger {
            // Confirming the dialog advances to the same step as chooseCardSuccess. The second
            // lambda leaves the dialog with no action.
            AppDialog.getInstance().showNoCardTipsDialog(activity!!, {
                if (activity is CertifyPersonalInfoActivity) {
                    (activity as CertifyPersonalStepCallBack).stepStatus(ProjectGlobal.stepCreditCertification)
                }
            }, {})
        }
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2012])
    }

    // Becomes true once a card exists or passes verification. After that, updateSubmitView ignores
    // the form fields.
    private var hasCardInfo = false
    override fun hasUserBankCardInfo(newBankCardBean: NewBankCardBean) {
        hasCardInfo = true
        layout_bank_item.visibility = View.VISIBLE
        item_add_bank.visibility = View.GONE
        bankCardId = newBankCardBean.card?.id.toString()
        Glide.with(this).load(newBankCardBean.card?.bank_icon).into(iv_bank)
        tv_name.text = newBankCardBean.card?.bank_name_show
        tv_card.text = newBankCardBean.card?.card_num
        tv_limit.text = newBankCardBean.card?.single_limit

        updateSubmitView()
    }

    override fun noUserBankCardInfo() {
        hasCardInfo = false
        layout_bank_item.visibility = View.GONE
        item_add_bank.visibility = View.VISIBLE

        updateSubmitView()
    }

    override fun getBankCardQueryInfo(bankCardQueryInfo: BankCardQueryInfo) {
        tv_bank_select.text = bankCardQueryInfo.bank_name_show
        tv_bank_select.hint = ""
        Glide.with(this).load(bankCardQueryInfo.bank_icon).apply(RequestOptions().circleCrop().error(R.drawable.ic_zs_bank)).into(iv_bank_query)
        updateSubmitView()
    }

    // This runs both as the presenter's verify callback and directly from submit. The success
    // event is recorded only when no card was known before the call.
    override fun verifyCardConfirmSuccess(cardId: String) {
        if (!hasCardInfo)
            BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1012#200"])
        hasCardInfo = true
        bankCardId = cardId
        mPresenter?.chooseCard(1, cardId)
    }

    override fun verifyCardConfirmFail(msg: String?) {
        // The response text is written into the shared TABLE entry before it is recorded, so the
        // entry keeps the last message.
        BuriedPointConfig.TABLE["1012#400"]?.response = msg.toString()
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1012#400"])
    }

    override fun verifyCardConfirmError(e: Throwable) {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1012#500"])
    }

    override fun chooseCardSuccess() {
        //跳转到下一步，信用认证
        if (activity is CertifyPersonalInfoActivity) {
            (activity as CertifyPersonalStepCallBack).stepStatus(ProjectGlobal.stepCreditCertification)
        }
    }

    // Request code that matches the scan result in onActivityResult.
    val bankCardInfoRequest = 0x1001
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any returned data under this request code is parsed.
        if (requestCode == bankCardInfoRequest && null != data) {
            val gson = Gson()
            val jsonStr = data.getStringExtra("bankCardInfo")
            val bankCardInfo: BankCardScanInfo? = gson.fromJson(jsonStr, BankCardScanInfo::class.java)
            val bankNumber = bankCardInfo?.num
            val bankName = bankCardInfo?.name

            // For " 6222 0212 3456 7890", trim and replace give "6222021234567890", which
            // Utils.getSpaceText then formats.
            et_card.setText(Utils.getSpaceText(bankNumber?.trim()?.replace(" ", "")))
            tv_bank_select.text = bankName
            tv_bank_select.hint = ""
            updateSubmitView()

            // The lookup uses the formatted field text, not the raw scanned number.
            mPresenter?.queryBankCardByNumber(et_card.getTextStr())
        }
    }

    override fun afterTextChanged(s: Editable?) {
        updateSubmitView()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (et_card.hasFocus()) {
            // The length counts whatever characters are in the field, spaces included. A lookup
            // runs at 16 characters and again on every later change.
            if (et_card.getTextStr().length > 15) {
                mPresenter?.queryBankCardByNumber(et_card.getTextStr())
            }
        }
    }

    // Reloads the card state each time the fragment is shown again, because a card may have been
    // bound elsewhere.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mPresenter?.getUserBankCardList(1, 1)
        }
    }

    private var bankCardId = ""
    // With no stored card, submit is enabled only when name, card, bank and phone are all
    // non-empty. For example, a filled form with an empty bank name stays unselected.
    fun updateSubmitView() {
        if (hasCardInfo) {
            tv_submit.isSelected = true
        } else
            tv_submit.isSelected = (!et_name.getTextStr().isNullOrEmpty() && !et_card.getTextStr().isNullOrEmpty() && !tv_bank_select.getTextStr().isNullOrEmpty()
                    && !et_phone.getTextStr().isNullOrEmpty())
    }
}
