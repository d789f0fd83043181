/*
 * Shows the loan-failed screen and lets the user change the receiving bank card or confirm the
 * failure. initData picks the notice text and the visible controls from the stored user's global
 * status, then asks the presenter for the loan status and the bank cards. The presenter's results
 * arrive through showLoanStatus and showBankCard. refresh reruns initData. A successful card
 * change that comes back through onActivityResult reloads both requests and broadcasts a
 * loan-status refresh.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.bean.LoanStatusBean
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.certification.step.card.CardInfo
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusLoanFailContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusLoanFailPresenter
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.fragment_loan_status_loan_fail.*

/**
 * 放款失败
 * Filename:    LoanStatusLoanFailFragment
 */
class LoanStatusLoanFailFragment : LoanStatusBaseFragment<LoanStatusLoanFailPresenter, LoanStatusLoanFailContract.View>(), LoanStatusLoanFailContract.View {

    // Card id from the latest loan status, or -1 when the status carries none.
    var bankCardId = -1
    // Set by showBankCard; while it is null, clicking the account row does nothing.
    private var cardInfo: CardInfo? = null
    private val BANK_CARD_CHANGE_REQUEST_CODE = 0x0011

    /**
     * 组件状态
     */
    private var globalStatus = 45

    override fun initPresenter(): LoanStatusLoanFailPresenter {
        return LoanStatusLoanFailPresenter(this@LoanStatusLoanFailFragment, this@LoanStatusLoanFailFragment)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_status_loan_fail
    }

    override fun initView() {
        initData()
        cl_account.clickWithTrigger {
            if (cardInfo != null) {
                AppDialog.getInstance().showChangeBankCardDialog(
                    activity ?: throw NullPointerException(),
                    "收款账户",
                    cardInfo ?: throw NullPointerException()
                ) {
                    //调转修改银行卡
                    val postcard = ARouter.getInstance()
                        .build("/mine/bankcard/change_bankcard")
                        .withString("changeBankCard", "bankCardChange")
                    // started from this fragment, so that the result comes back to its onActivityResult
                    LogisticsCenter.completion(postcard)
                    // postcard.destination and postcard.extras are read only after completion has
                    // resolved the route.
                    startActivityForResult(Intent(activity, postcard.destination).putExtras(postcard.extras), BANK_CARD_CHANGE_REQUEST_CODE)
                }
            }
        }
        btn_ok.clickWithTrigger {
            mPresenter?.loanFailConfirm()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        val userBean = Store.getUser()
        // A null status keeps the current value: the first load falls back to 45, and a later
        // refresh keeps the last status read.
        if (userBean?.global_status != null) {
            globalStatus = userBean?.global_status ?: throw NullPointerException()
        }
        // Status 45 and any unlisted status show the same reapply notice with the confirm button.
        // Only status 50 shows the card notice, makes img_index VISIBLE and sets btn_ok to GONE.
        if (globalStatus == 45){
            tv_note_2.text = "您的订单状态存在异常，请重新进件，我们将为您\n提高授信通过率。"
            img_index.visibility = View.GONE
            btn_ok.visibility = View.VISIBLE
        }else if (globalStatus == 50){
            tv_note_2.text = "由于您储蓄卡异常，点击'储蓄卡'按钮进行更换，\n请联系官方客服热线400-000-0000，我们会第一时间给您放款。"
            img_index.visibility = View.VISIBLE
            btn_ok.visibility = View.GONE
        }else {
            tv_note_2.text = "您的订单状态存在异常，请重新进件，我们将为您\n提高授信通过率。"
            img_index.visibility = View.GONE
        btn_ok.visibility = View.VISIBLE
        }
        //获取放款失败信息
        mPresenter?.loanStatus()
        // Because refresh reruns initData, both loads repeat on every refresh.
        mPresenter?.getUserBankCardList()
    }

    @SuppressLint("SetTextI18n")
    override fun showLoanStatus(loanStatusBean: LoanStatusBean) {
        tv_money.text = "¥ ${loanStatusBean.amount}"
        tv_num.text = "${loanStatusBean.period} 期"
        tv_hk.text = "¥ ${loanStatusBean.period_money}"

        Glide.with(activity ?: throw NullPointerException())
            .load(loanStatusBean.bank_icon)
            .into(img_bank)
        tv_bank.text = loanStatusBean.bank_card_info
        // A null or empty bank_card_id maps to -1, the field's initial value; otherwise the string
        // is parsed, so "12" gives 12.
        bankCardId = if (loanStatusBean.bank_card_id.isNullOrEmpty()) {
            -1
        } else {
            loanStatusBean.bank_card_id!!.toInt()
        }
    }

    override fun showBankCard(card: CardInfo?) {
        // Only stores the card; nothing on screen changes until the account row is clicked.
        this.cardInfo = card
    }

    override fun refresh() {
        initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 for this request counts as a completed change; any other result,
        // including a cancel, leaves the screen as it is.
        if (requestCode == BANK_CARD_CHANGE_REQUEST_CODE && resultCode == 200) {
            mPresenter?.loanStatus()
            mPresenter?.getUserBankCardList()
            BroadcastConst.refreshLoanStatus(activity ?: throw NullPointerException())
        }
    }

}
