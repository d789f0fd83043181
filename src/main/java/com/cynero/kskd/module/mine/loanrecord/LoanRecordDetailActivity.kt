/*
 * Shows the detail of one loan record summary, one repayment period at a time. initView injects
 * summaryId, then asks the presenter for the detail. The success callback fills recordList and
 * planList and renders a record. The previous and next arrows change currentPeriod, and
 * setSelectPageData renders the record with that period. An overdue record opens a popup, which is
 * built on first use and dismissed in onDestroy.
 */
package com.cynero.kskd.module.mine.loanrecord

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import cn.jalrimex.comm.util.Common
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.bean.LoanRecordBean
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.util.CheckedUtils
import kotlinx.android.synthetic.main.activity_loan_record_detail.*

@NBSInstrumented
@Route(path = "/mine/loan/record_detail")
class LoanRecordDetailActivity : BaseAppCompatActivity<LoanRecordDetailPresenter, LoanRecordDetailContract.View>(),
    LoanRecordDetailContract.View  {
    // Built on the first overdue render; the isInitialized checks in showOverduePup and onDestroy
    // guard every use.
    private lateinit var popupWindow: PopupWindow
    // Set by ARouter injection; -1 means no id arrived, and initView then shows an error toast
    // instead of loading.
    @Autowired(name = "record_summary_id")
    @JvmField var summaryId :Int=-1
    // One-based period number on screen; showCurrentRecordDetail overwrites it with the period it
    // renders.
    private var currentPeriod:Int = 1
    // One entry per period; its size is used as the last page number.
    private var recordList = arrayListOf<LoanRecordBean.RecordBean>()
    // Kept only to pass to the plan screen.
    private var planList = arrayListOf<LoanRecordBean.PlanBean>()
    override fun initPresenter(): LoanRecordDetailPresenter = LoanRecordDetailPresenter(this,this)

    override fun initView() {
        // Must run before the summaryId check, or the field is still -1.
        ARouter.getInstance().inject(this)
        if (summaryId!=-1){
            mPresenter?.getLoanRecordDetail(summaryId)
        }else{
            toastFail("记录详情Id错误")
        }

        ll_refund_plan.clickWithTrigger {
           // The plans go as a JSON string extra; before the detail loads, the list is empty.
           ARouter.getInstance().build("/mine/loan/record_plan")
                .withString("record_plan_list", Gson().toJson(planList)).navigation()
        }

        iv_last.setOnClickListener {
            // Clamped at 1: pressing back on period 1 gives 0, which resets to 1 and hides the
            // previous arrow.
            currentPeriod--
            if (currentPeriod<=1){
                currentPeriod = 1
                iv_last.setVisible(false)
            }
            tv_current.text = currentPeriod.toString()
            setSelectPageData(currentPeriod)
        }

        iv_next.setOnClickListener {
            currentPeriod++
            if (currentPeriod>1){

                iv_last.setVisible(true)
            }
            // Clamped to the record count: with 3 records, next on period 3 gives 4, which resets
            // to 3. With no records it becomes 0, and no record matches.
            if (currentPeriod >= recordList.size ){
                currentPeriod = recordList.size
            }
            tv_current.text = currentPeriod.toString()
            setSelectPageData(currentPeriod)
        }
    }
    private fun setSelectPageData(currentCount:Int){
        // If no record has this period, nothing is re-rendered, although tv_current already shows
        // the new number.
        recordList.forEach {

            if (currentCount == it.period ){
                showCurrentRecordDetail(it)
            }
        }
    }

    override fun getLoanRecordDetailSuccessful(detail: LoanRecordBean) {
        // Every record is rendered in list order, so the last one stays on screen and
        // currentPeriod ends at its period.
        detail.record_list?.let {
            recordList.clear()
            recordList.addAll(it)
            it.forEach {
                showCurrentRecordDetail(it)
            }

        }
        detail.plan_list?.let {
            planList.clear()
            planList.addAll(it)
        }
        // The plan entry is shown only when is_show_plan is 1.
        ll_refund_plan.setVisible(detail.is_show_plan==1)
    }

    override fun getLoanRecordDetailFail(msg: String?) {
        // Appending "" turns a null message into the text "null" instead of passing null.
        toastFail(msg+"")
    }

    override fun getLoanRecordDetailError(e: Throwable) {
        toastError(e)
    }

    @SuppressLint("SetTextI18n")
    private fun showCurrentRecordDetail(recordBean: LoanRecordBean.RecordBean) {
        // With no records loaded, the call leaves the screen unchanged.
        if (recordList.isNullOrEmpty()){
            return
        }
        currentPeriod = recordBean.period

        // The last period hides "next"; period 1 or below hides "previous".
        if (recordBean.period>=recordList.size) {
            iv_last.setVisible(true)
            iv_next.setVisible(false)
        }else if (recordBean.period<=1){
            iv_last.setVisible(false)
            iv_next.setVisible(true)
        }else{
            iv_last.setVisible(true)
            iv_next.setVisible(true)
        }
        tv_current.text = recordBean.period.toString()
        // The typeface is read from assets again on every render.
        tv_current.typeface = Typeface.createFromAsset(assets,"BEBAS_.TTF")
        tv_total.text = "/${recordList.size}"
        tv_amount.text = CheckedUtils.numberFormatMoney(recordBean.repay_amount)
        setPeriodIconState(recordBean.type)
        tv_borrow_coin.text = "¥${recordBean.amount}"
        tv_repay_date.text = recordBean.normal_date
        // If bank_cards_info is null, the string template prints "null" for both parts.
        tv_bank.text = "${recordBean.bank_cards_info?.bank_name}(${recordBean.bank_cards_info?.card_num})"
        Glide.with(this).load(recordBean.bank_cards_info?.icon_oss_url)
            .apply(
                RequestOptions().error(R.drawable.ic_zs_bank)
                    .circleCrop()
            )
            .into(iv_bank)
        tv_bank_type.text = recordBean.bank_cards_info?.card_type
        tv_repay_amount.text = recordBean.repay_amount
        tv_real_date.text = recordBean.repay_date
        tv_overdue_day.text = recordBean.overdue_day.toString() + "天"
        tv_faxi.text = "¥" + CheckedUtils.saveTwoDecimal(recordBean.fines_amount.toString())
        // The overdue days and fine rows appear only when overdue_day is above 0.
        ll_overdue_day.setVisible(recordBean.overdue_day > 0)
        ll_faxi.setVisible(recordBean.overdue_day > 0)
    }

    private fun setPeriodIconState(status:Int){
        // Type 1 is marked due, 2 overdue, and any other value repaid; the overdue row is hidden
        // only for type 1.
        when(status){
            1->{
                tv_overdue.text = "待还"
                tv_overdue.setBackgroundResource(R.drawable.bg_stay_overdue)
                ll_overdue.setVisible(false)
            }
            2->{
                tv_overdue.text = "逾期"
                tv_overdue.setBackgroundResource(R.drawable.bg_overdue)
                ll_overdue.setVisible(true)
                // Posting waits until the label is laid out, so getLocationInWindow gives real
                // coordinates for the popup.
                tv_overdue.post { showOverduePup() }
            }
            else->{
                tv_overdue.text = "已还"
                tv_overdue.setBackgroundResource(R.drawable.bg_clean_overdue)
                ll_overdue.setVisible(true)
            }
        }
    }

    private fun showOverduePup() {
        // Built once and reused on later overdue renders.
        if (!this::popupWindow.isInitialized) {
            val view: View = View.inflate(this, R.layout.layout_overdue_pop, null)
            popupWindow = PopupWindow(Common.dip2px(this, 150f), Common.dip2px(this, 80f))
            popupWindow.contentView = view
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            popupWindow.isTouchable = true
            popupWindow.isFocusable = true
            popupWindow.isOutsideTouchable = true
        }
        val location = IntArray(2)
        tv_overdue.getLocationInWindow(location)
        val x = location[0]
        val y = location[1]
        // The popup is placed 105dp left of and 22dp below the label's position in the window.
        popupWindow.showAtLocation(tv_overdue,
            Gravity.NO_GRAVITY,x-Common.dip2px(this, 105f),y+Common.dip2px(this,22f))
    }

    override fun onDestroy() {
        // Dismissed before the activity is destroyed so the popup window does not outlive it.
        if (this::popupWindow.isInitialized){
            popupWindow.dismiss()
        }
        super.onDestroy()
    }

    override fun getLayoutID(): Int  = R.layout.activity_loan_record_detail

}
