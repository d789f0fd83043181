/*
 * Shows a loan's repayment plan as a list, with a popup tip anchored to the other-amount header
 * icon. The plan arrives as a JSON string that the router injects. initView parses it into
 * PlanBean entries and hands them to the inner adapter, which draws each row with its position as
 * the issue number. The tip text is read once in initView, so showTipsDialog depends on initView
 * having run first.
 */
package com.cynero.kskd.module.mine.loanrecord

import android.app.ActionBar
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jalrimex.comm.util.Common
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.bean.LoanRecordBean
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.util.HintMessageUtil

@Route(path = "/mine/loan/record_plan")
class LoanRecordPlanActivity : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(), BaseContract.IView {

    private lateinit var planAdapter: LoanPlanAdapter
    private lateinit var planList: List<LoanRecordBean.PlanBean>
    /**
     * ARouter's inject in initView fills this from the route extra of this name, and it must
     * happen before parsing, or the lateinit read throws.
     */
    @Autowired(name = "record_plan_list")
    lateinit var plans: String
    private var planTips: String = ""

    override fun initPresenter(): BasePresenter<BaseContract.IView> = BasePresenter(this, this)
    override fun initView() {
        ARouter.getInstance().inject(this)
        planAdapter = LoanPlanAdapter()
        findViewById<RecyclerView>(R.id.recycle_view).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = planAdapter
        }

        // Gson gives null for empty input; a null result and an empty array both become an empty
        // list, so the adapter then shows no rows.
        planList = Gson().fromJson(plans, Array<LoanRecordBean.PlanBean>::class.java).let { planBeans ->
            if (planBeans?.isNotEmpty() == true) {
                planBeans.asList()
            } else emptyList()
        }

        planAdapter.data.addAll(planList)
        planAdapter.notifyDataSetChanged()

        // Stored hint type 18 is read twice, and the built-in sentence is used whenever the stored
        // content is empty.
        planTips = if (HintMessageUtil.readContentByType(this, 18).isNotEmpty()) {
            HintMessageUtil.readContentByType(this, 18)
        } else {
            "由第三方平台收取贷后管理费用,用于您的账户资金及还款管理。"
        }


        findViewById<LinearLayout>(R.id.ll_other_title).clickWithTrigger {
            showTipsDialog()
        }
    }

    private fun showTipsDialog() {
        val contentView = View.inflate(this, R.layout.layout_plan_pop, null)
        contentView.findViewById<TextView>(R.id.tv_plan_tips).text = planTips
        val popupWindow = PopupWindow(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = contentView
        // A background drawable lets outside touches dismiss the popup on older platform versions;
        // the transparent ColorDrawable keeps it invisible.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isTouchable = true
        // With focusable and outside-touchable both set, a tap outside the popup dismisses it.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        val location = IntArray(2)
        findViewById<ImageView>(R.id.iv_other).getLocationInWindow(location)
        val popViewWidth = Common.getUnDisplayViewSize(contentView)[0]
        // The popup is shifted left by popViewWidth minus the icon width and drops 10dp below the
        // icon. For example, with popViewWidth 300 and a 40px icon it starts 260px left of the
        // icon's left edge, so its right edge meets the icon's.
        val xOffset = (popViewWidth - findViewById<ImageView>(R.id.iv_other).width)

        popupWindow.showAsDropDown(findViewById<ImageView>(R.id.iv_other), -xOffset, Common.dip2px(this, 10F))
    }

    override fun getLayoutID(): Int = R.layout.activity_loan_record_plan

    inner class LoanPlanAdapter : BaseQuickAdapter<LoanRecordBean.PlanBean, BaseViewHolder>(R.layout.item_loan_plan) {
        override fun convert(helper: BaseViewHolder, item: LoanRecordBean.PlanBean?) {
            item?.let {
                // The issue label is the 1-based position over the total, so the third of 12 rows
                // shows 3/12. It counts from adapterPosition, which assumes no header row comes
                // first.
                if (data.size > 0) {
                    helper.setText(R.id.tv_issue, "${helper.adapterPosition + 1}/${data.size}")
                }
                // Type 3 rows are greyed in all four columns. Every other type sets the normal
                // colour explicitly, so a recycled grey row does not keep its grey.
                if (it.type == 3) {
                    helper.setTextColor(R.id.tv_issue, resources.getColor(R.color.gray_c2c))
                    helper.setTextColor(R.id.tv_capital, resources.getColor(R.color.gray_c2c))
                    helper.setTextColor(R.id.tv_interest, resources.getColor(R.color.gray_c2c))
                    helper.setTextColor(R.id.tv_other, resources.getColor(R.color.gray_c2c))
                } else {
                    helper.setTextColor(R.id.tv_issue, resources.getColor(R.color.black_38))
                    helper.setTextColor(R.id.tv_capital, resources.getColor(R.color.black_38))
                    helper.setTextColor(R.id.tv_interest, resources.getColor(R.color.black_38))
                    helper.setTextColor(R.id.tv_other, resources.getColor(R.color.black_38))
                }
                // Amounts are printed as received after the yuan sign, with no number formatting.
                helper.setText(R.id.tv_capital, "￥${it.amount}")
                helper.setText(R.id.tv_interest, "￥${it.lending_amount}")
                helper.setText(R.id.tv_other, "￥${it.other_amount}")
            }
        }
    }
}
