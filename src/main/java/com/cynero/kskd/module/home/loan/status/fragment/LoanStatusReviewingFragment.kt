/*
 * Shows the loan-under-review screen. The bank name and logo come from the presenter's loan info,
 * and default texts are replaced by stored hint messages chosen by id. initView applies the hints
 * first, then requests loan info with 1, sizes the label against the image, and opens a dialog
 * when the image is clicked. refresh requests both loan info and hint messages again.
 */
package com.cynero.kskd.module.home.loan.status.fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cynero.kskd.R
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.home.loan.status.contract.LoanStatusReviewingContract
import com.cynero.kskd.module.home.loan.status.presenter.LoanStatusReviewingPresenter
import com.cynero.kskd.net.kskd.model.LoanExamineInfoModel
import com.cynero.kskd.util.HintMessageUtil
import kotlinx.android.synthetic.main.fragment_loan_status_reviewing.view.*

class LoanStatusReviewingFragment : LoanStatusBaseFragment<LoanStatusReviewingPresenter, LoanStatusReviewingContract.View>(), LoanStatusReviewingContract.View {

    //内容百变大咖秀
    private var wxDialogContent: String = "微信公众号已粘贴至剪切板，请在微信-通讯录-搜索框搜索“示例金融”公众号，点击关注即可"
    // Both dialog texts start as defaults and may be replaced in init by hints 7 and 19; the click
    // handler reads them at click time, so it always uses the latest values.
    private var wxPublic: String = "示例金融"

    override fun initView() {
        init()
        mPresenter?.loanInfo(1)
        // post runs after layout, so img_gzh already has its measured width; read sooner it could
        // still be 0.
        requireView().img_gzh.post {
            val w = requireView().img_gzh.width
            val tv_gzh_lp = requireView().tv_gzh.layoutParams as ConstraintLayout.LayoutParams
            // For example, a 500 px image gives the label a width of 350 and a left margin of 100.
            tv_gzh_lp.width = (w * 0.7).toInt()
            tv_gzh_lp.leftMargin = (w * 0.2).toInt()
            requireView().tv_gzh.layoutParams = tv_gzh_lp
        }
        requireView().img_gzh.clickWithTrigger {
            AppDialog.getInstance().showWXPublicDialog(activity!!, wxDialogContent , wxPublic)
        }
    }

    override fun initPresenter(): LoanStatusReviewingPresenter {
        return LoanStatusReviewingPresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_loan_status_reviewing
    }

    override fun showLoanInfo(loanExamineInfoModel: LoanExamineInfoModel) {
        requireView().tv_bank.text = loanExamineInfoModel.bank_info
        Glide.with(activity!!).load(loanExamineInfoModel.logo).into(requireView().img_bank)
    }

    /**
     * 提供外部调用
     */
    override fun showHintMessage() {
        init()
    }

    private fun init() {
        var wx_ts = "关注公众号随时了解审核动态"
        var describe = "我们将在30分钟内完成审核"
        val list = HintMessageUtil.readAll(activity!!)
        if (list.isNotEmpty()) {
            for (item in list) {
                val (id, content) = item
                // Entries with a null id are skipped and ids other than 5, 6, 7 and 19 are
                // ignored; for a repeated id, the later entry wins.
                if (id != null) {
                    when(id) {
                        5 -> describe = content
                        6 -> wx_ts = content
                        7 -> wxDialogContent = content
                        19 -> wxPublic = content
                    }
                }
            }
        }
        // With an empty list, the default texts are shown.
        requireView().tv_gzh.text = wx_ts
        requireView().tv_note_3.text = describe
    }

    override fun refresh() {
        mPresenter?.loanInfo(1)
        mPresenter?.getHintMessage()
    }
}
