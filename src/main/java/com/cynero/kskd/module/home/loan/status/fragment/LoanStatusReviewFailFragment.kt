/*
 * Shows the bank card for a loan whose review failed and lets the user start over. initView
 * requests loan info with the argument 2 and makes tv_ok call the presenter's reset. The
 * presenter's callbacks are showLoanInfo, which fills the bank text and logo, and nextStep, which
 * sends one of two broadcasts depending on ProjectGlobal.recommendPosition. refresh repeats the
 * loan info request with the same argument.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewFailContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusReviewFailPresenter
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel

class LoanStatusReviewFailFragment : LoanStatusBaseFragment<LoanStatusReviewFailPresenter, LoanStatusReviewFailContract.View>(), LoanStatusReviewFailContract.View {

    override fun initPresenter(): LoanStatusReviewFailPresenter {
        return LoanStatusReviewFailPresenter(this, this)
    }

    override fun initView() {

        mPresenter?.loanInfo(2)

        requireView().findViewById<TextView>(R.id.tv_ok).clickWithTrigger {
            mPresenter?.reset()
        }
    }


    override fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel) {

        requireView().findViewById<TextView>(R.id.tv_bank).text = loanExamineInfoModel.bank_info
        // Glide loads the logo through the host activity. activity!! throws if the fragment is
        // detached.
        Glide.with(activity!!).load(loanExamineInfoModel.logo).into(requireView().findViewById<ImageView>(R.id.img_bank))

    }

    override fun nextStep() {

        // A value of -1 sends the user-info refresh broadcast. Any other value sends the
        // recommend-position broadcast instead.
        if (ProjectGlobal.recommendPosition == -1) {
            BroadcastConst.refreshUserInfo(activity!!)
        } else {
            BroadcastConst.toRecommendPosition(activity!!)
        }

    }

    override fun refresh() {
        mPresenter?.loanInfo(2)
    }

    override fun getLayoutID(): Int = R.layout.fragment_loan_status_review_fail

}
