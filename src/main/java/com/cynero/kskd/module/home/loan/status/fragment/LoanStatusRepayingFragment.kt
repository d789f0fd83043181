/*
 * Shows what is due on a loan under repayment: overdue days, due date, amount to repay and bank
 * card. initView and refresh only ask the presenter for repay info. The presenter answers through
 * showRepayInfo, which writes the RepayBean fields into views found with requireView. The same
 * method can run several times, so each call must set every view it may have changed before.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.bean.RepayBean
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusRepayingContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusRepayingPresenter

class LoanStatusRepayingFragment : LoanStatusBaseFragment<LoanStatusRepayingPresenter, LoanStatusRepayingContract.View>(), LoanStatusRepayingContract.View {

    override fun initPresenter(): LoanStatusRepayingPresenter {

        return LoanStatusRepayingPresenter(this, this)

    }

    override fun initView() {

        mPresenter?.repayInfo()
    }

    @SuppressLint("SetTextI18n")
    override fun showRepayInfo(repayBean: RepayBean) {
        val overdueDay = repayBean.overdue_day
        // The overdue row is shown only for a positive count. For example, 3 shows "3天", while 0
        // or a negative value hides the row.
        if (overdueDay > 0) {
            requireView().findViewById<RelativeLayout>(R.id.rl_overdue).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_overdue).text = overdueDay.toString() + "天"
        } else {
            // The row is hidden explicitly because a later refresh that is no longer overdue would
            // otherwise keep the row shown by an earlier call.
            requireView().findViewById<RelativeLayout>(R.id.rl_overdue).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_time).text = repayBean.normal_date
        // Uses plain concatenation with no space after the symbol, so 800 shows as "¥800".
        requireView().findViewById<TextView>(R.id.tv_hk).text = "¥" + repayBean.repay_amount
        val bankBean = repayBean.bank_cards_info
        // With no card info, the bank name and icon keep whatever they showed before.
        if (bankBean != null) {
            // Shows the bank name followed by the card number in parentheses.
            requireView().findViewById<TextView>(R.id.tv_bank).text = "${bankBean.bank_name_show}(${bankBean.card_num})"
            Glide.with(activity!!).load(bankBean.icon_oss_url).into(requireView().findViewById<ImageView>(R.id.img_bank))
        }
    }

    override fun refresh() {
        mPresenter?.repayInfo()
    }

    override fun getLayoutID(): Int = R.layout.fragment_loan_status_repaying

}
