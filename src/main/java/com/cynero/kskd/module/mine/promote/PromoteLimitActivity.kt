/*
 * Shows a fixed two-column grid of ways to raise the credit limit, under a banner image sized from
 * the screen width. initView records a buried point, sizes the banner, sets up the grid and
 * adapter, then fills the list and attaches the click listener. The items are built locally in
 * initData and are not loaded through the presenter.
 */
package com.cynero.kskd.module.mine.promote

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jalrimex.comm.util.Common

import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract.IView
import com.cynero.kskd.base.BaseDialog
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.bean.PromoteBean
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.widget.RecycleViewDivider

@Route(path = "/mine/promote/amount")
class PromoteLimitActivity : BaseAppCompatActivity<BasePresenter<IView>, IView>(), IView {

    /**
     * RecyclerView适配器
     */
    private lateinit var promoteAdapter: PromoteAdapter

    /**
     * 图片的宽比例
     */
    private val ratio = 2.54f

    /**
     * 集合
     */
    private var data = ArrayList<PromoteBean>()

    override fun initPresenter(): BasePresenter<IView> {
        return BasePresenter(this, this)
    }

    override fun initView() {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE.get(2031))
        //设置图片大小
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.width = Common.W - Common.dip2px(this, 30f)
        // The height follows the 2.54 width ratio. For a width of 990 px the height is 990 / 2.54
        // ≈ 389.8, which is truncated to 389.
        params.height = (params.width / ratio).toInt()
        findViewById<ImageView>(R.id.iv_promote).layoutParams = params
        promoteAdapter = PromoteAdapter()
        findViewById<RecyclerView>(R.id.recycle_view).apply {
            // Two spans per row lay the six items out as three rows. The adapter's left and right
            // view logic relies on this column count.
            layoutManager = GridLayoutManager(this@PromoteLimitActivity, 2)
            addItemDecoration(RecycleViewDivider(this@PromoteLimitActivity, LinearLayout.VERTICAL,
                    Common.dip2px(this@PromoteLimitActivity, 1f), Color.parseColor("#EFF1F7")))
            adapter = promoteAdapter
        }
        // initData writes into promoteAdapter, so it has to run after the adapter is assigned
        // above, or the lateinit access throws.
        initData()
        bindListener()
    }

    private fun initData() {
        val carInfo = PromoteBean()
        val insuranceInfo = PromoteBean()
        val jdInfo = PromoteBean()
        val gjjInfo = PromoteBean()
        val xykInfo = PromoteBean()
        val otherInfo = PromoteBean()

        carInfo.title = "车辆信息"
        carInfo.detail = "最高可提6,000元"

        insuranceInfo.title = "保险信息"

        jdInfo.title = "京东白条"

        gjjInfo.title = "公积金信息"

        xykInfo.title = "信用卡及账单"

        carInfo.resId = R.drawable.ic_uncar
        insuranceInfo.resId = R.drawable.ic_bxinfo
        jdInfo.resId = R.drawable.ic_jdbt
        gjjInfo.resId = R.drawable.ic_gjjinfo
        xykInfo.resId = R.drawable.ic_xyk
        // otherInfo is given only an icon. convert hides the content row of any item whose title
        // is empty.
        otherInfo.resId=R.drawable.ic_xyk
        data.add(carInfo)
        data.add(insuranceInfo)
        data.add(jdInfo)
        data.add(gjjInfo)
        data.add(xykInfo)
        data.add(otherInfo)
        // Items are appended to the adapter's own list, so calling initData a second time would
        // duplicate them. notifyDataSetChanged then redraws the whole grid.
        promoteAdapter.data.addAll(data)
        promoteAdapter.notifyDataSetChanged()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_promote_limit
    }

    private fun bindListener() {
        promoteAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Every item, whatever its position, shows the same toast dialog.
                BaseDialog.getInstance().showToastTextDialog(this@PromoteLimitActivity, "该功能暂未开放 请稍后再试")
            }
        })
    }

    /**
     * Binds one PromoteBean to an item_promote cell. The isAuthen flag sets the selected state of
     * both the icon and the authen label.
     */
    inner class PromoteAdapter : BaseQuickAdapter<PromoteBean, BaseViewHolder>(R.layout.item_promote) {
        override fun convert(helper: BaseViewHolder, item: PromoteBean) {
            if (item.title.isEmpty()) {
                helper.setVisible(R.id.ll_content, false)
            } else {
                helper.setVisible(R.id.ll_content, true)
            }
            // Even adapter positions fall in the first column of the two-span grid, so they show
            // view_right and hide view_left. Position 3, for example, is in the second column and
            // shows view_left instead.
            if (helper.adapterPosition % 2 == 0) {
                helper.setVisible(R.id.view_left, false)
                helper.setVisible(R.id.view_right, true)
            } else {
                helper.setVisible(R.id.view_left, true)
                helper.setVisible(R.id.view_right, false)
            }
            helper.getView<ImageView>(R.id.iv_promote).isSelected = item.isAuthen
            helper.getView<TextView>(R.id.tv_authen).isSelected = item.isAuthen
            helper.setText(R.id.tv_title, item.title)
            helper.setText(R.id.tv_detail, item.detail)
            // The detail line is hidden when its text is empty, so only items given a detail show
            // it.
            helper.setVisible(R.id.tv_detail, item.detail.isNotEmpty())
            // resId must be set on each item, because the !! throws on null. initData assigns it
            // for all six.
            helper.setImageResource(R.id.iv_promote, item.resId!!)
        }
    }
}
