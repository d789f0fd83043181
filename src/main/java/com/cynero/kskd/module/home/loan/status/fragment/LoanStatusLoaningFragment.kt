/*
 * Shows a loan that is being paid out: amount, number of periods, per-period repayment, bank card
 * and a configurable note. initView fills the note from stored hint content and then asks the
 * presenter for the loan status. Results come back through the View callbacks: showLoanStatus
 * fills the figures and showHintMessage refills the note. refresh repeats both requests. Every
 * view is looked up with requireView, which throws if the fragment has no view when a callback
 * arrives.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.bean.LoanStatusBean
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusLoaningContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusLoaningPresenter
import com.cynero.kskd.util.HintMessageUtil

class LoanStatusLoaningFragment : LoanStatusBaseFragment<LoanStatusLoaningPresenter, LoanStatusLoaningContract.View>(), LoanStatusLoaningContract.View {


    override fun initPresenter(): LoanStatusLoaningPresenter {

        return LoanStatusLoaningPresenter(this, this)
    }

    override fun initView() {

        // The note is filled before the status request, so the hint is shown even while the status
        // request is still pending.
        init()
        mPresenter?.loanStatus()

    }

    private fun init() {
        // Reads the hint content of type 14. An empty result falls back to the built-in note
        // below. activity!! throws if the fragment is detached.
        var msg = HintMessageUtil.readContentByType(activity!!, 14);
        if (msg.isEmpty()) {
            msg = "若产生长时间未到账情况，\n请联系400-000-0000客服进行咨询。"

        }

        requireView().findViewById<TextView>(R.id.tv_note_3).text = msg
    }

    @SuppressLint("SetTextI18n")
    override fun showLoanStatus(loanStatusBean: LoanStatusBean) {

        // The raw amount gets a yen prefix, so an amount of 5000 shows as "¥ 5000".
        requireView().findViewById<TextView>(R.id.tv_money).text = "¥ ${loanStatusBean.amount}"
        requireView().findViewById<TextView>(R.id.tv_num).text = "${loanStatusBean.period} 期"
        requireView().findViewById<TextView>(R.id.tv_hk).text = "¥ ${loanStatusBean.period_money}"
        Glide.with(activity!!).load(loanStatusBean.bank_icon).into(requireView().findViewById<ImageView>(R.id.img_bank))
        requireView().findViewById<TextView>(R.id.tv_bank).text = loanStatusBean.bank_card_info
    }

    override fun showHintMessage() {

        // Re-reads the stored hint content so that newer content replaces the note.
        init()

    }

    /**
     * Reloads both the loan status and the hint messages. Their results are handled by
     * showLoanStatus and showHintMessage.
     */
    override fun refresh() {
        mPresenter?.loanStatus()
        mPresenter?.getHintMessage()
    }

    override fun getLayoutID(): Int = R.layout.fragment_loan_status_loaning

}
