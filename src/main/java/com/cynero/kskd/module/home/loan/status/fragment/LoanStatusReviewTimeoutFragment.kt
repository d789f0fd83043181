/*
 * Shows the amount, number of periods and bank card for a loan whose review timed out, with a
 * configurable note and a confirm button. initView fills the note first, then reads the stored
 * user's global status into globalStatus and requests loan info for it. The button calls reset
 * only while globalStatus is 4 or 5. refresh reloads the status and loan info and asks for hint
 * messages. When those arrive through showHintMessage, the note is filled again.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewTimeOutContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusReviewTimeOutPresenter
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.Store

class LoanStatusReviewTimeoutFragment : LoanStatusBaseFragment<LoanStatusReviewTimeOutPresenter, LoanStatusReviewTimeOutContract.View>(), LoanStatusReviewTimeOutContract.View {

    /**
     * 全局状态
     */
    private var globalStatus = 4

    override fun initPresenter(): LoanStatusReviewTimeOutPresenter {

        return LoanStatusReviewTimeOutPresenter(this, this)
    }

    override fun initView() {
        init()

        initData()

        // For any status other than 4 or 5, tapping the button does nothing.
        requireView().findViewById<Button>(R.id.btn_ok).clickWithTrigger {
            if (globalStatus == 4 || globalStatus == 5) {
                mPresenter?.reset()
            }
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // If there is no stored user, or the user has no global_status, the previous value is
        // kept. That value starts at 4, so the request always has a status.
        val globalStatusTemp = Store.getUser()?.global_status
        if (globalStatusTemp != null) {
            globalStatus = globalStatusTemp
        }
        // Unlike the review-fail screen's fixed 2, the request carries the current status.
        mPresenter?.loanInfo(globalStatus)
    }

    /**
     * 初始化提示
     */
    private fun init() {

        // Reads the hint content of type 11 and falls back to the built-in text when it is empty.
        var msg = HintMessageUtil.readContentByType(activity!!, 11);
        if (msg.isEmpty()) {
            msg = "请在有效期内确认收款"
        }
        requireView().findViewById<TextView>(R.id.tv_note_3).text = msg
    }

    @SuppressLint("SetTextI18n")
    override fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel) {

        // Prefixes the amount with the yen symbol and a space, so 3000 shows as "¥ 3000".
        requireView().findViewById<TextView>(R.id.tv_money).text = "¥ ${loanExamineInfoModel.loan_money}"
        requireView().findViewById<TextView>(R.id.tv_num).text = "${loanExamineInfoModel.period} 期"
        requireView().findViewById<TextView>(R.id.tv_bank).text = loanExamineInfoModel.bank_info
        Glide.with(activity!!).load(loanExamineInfoModel.logo).into(requireView().findViewById<ImageView>(R.id.img_bank))
    }

    override fun showHintMessage() {

        init()

    }

    override fun refresh() {
        // Re-reading the status keeps both the loan request and the button's condition in line
        // with the latest stored user.
        initData()
        mPresenter?.getHintMessage()
    }

    override fun getLayoutID(): Int = R.layout.fragment_loan_status_review_timeout

}
