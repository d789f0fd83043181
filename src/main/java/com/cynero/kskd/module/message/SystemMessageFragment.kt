/*
 * Shows a paged list of system messages and marks them read through the presenter. doRefresh,
 * doLoadMore and the first load in initView all run getMessageData, which sets page from
 * isLoadMore before asking the presenter. Results come back through the contract callbacks
 * getMessageList, finishLoad, loadFail and hasMessageRead. The fields page, isLoadMore,
 * readPosition and isBackFromActivity are shared between these calls and the adapter's pay button.
 */
package com.cynero.kskd.module.message

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.util.Common
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppRefreshFragment
import com.cynero.kskd.bean.MessageBean
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.ServerUrl
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setVisible

class SystemMessageFragment : BaseAppRefreshFragment<SystemMessagePresenter, SystemMessageContract.View>(), SystemMessageContract.View {

    override fun initPresenter(): SystemMessagePresenter = SystemMessagePresenter(this, this)

    /**
     * Set before each fetch. It decides both how page moves and whether getMessageList appends to
     * the list or replaces it.
     */
    private var isLoadMore = false

    /**
     * Starts at 1. Refresh resets it to 1 and load-more adds one. An empty or failed load-more
     * steps it back.
     */
    private var page = 1

    private lateinit var messageAdapter: MessageAdapter

    override fun initView() {

        Glide.with(this).load(R.drawable.ic_empty_card).apply(RequestOptions().fitCenter()).into(view!!.findViewById<ImageView>(R.id.iv_empty))

        messageAdapter = MessageAdapter()
        view!!.findViewById<RecyclerView>(R.id.rv_message).let {
            it.layoutManager = LinearLayoutManager(activity)
            it.adapter = messageAdapter
        }
        val ivParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The empty-state image fills Common.W and keeps a 1.16 ratio. For example, width 1080
        // gives height (1080 / 1.16).toInt() = 931.
        ivParams.width = Common.W
        ivParams.height = (ivParams.width / 1.16f).toInt()
        view!!.findViewById<ImageView>(R.id.iv_empty).layoutParams = ivParams

        // isLoadMore is still false here, so this first fetch asks for page 1.
        getMessageData()

        messageAdapter.setOnItemClickListener { adapter, view, position ->
            val messageBean = messageAdapter.data[position]
            // Only rows with an id whose status is not 1 send a read request. The position goes
            // along so hasMessageRead can update that row.
            if (messageBean.id != null) {
                if (messageBean.status == null || messageBean.status != 1) {
                    mPresenter?.setMessageRead(messageBean.id!!, position)
                }
            }
        }

    }

    override fun initRefreshConfig(): RefreshConfig? = RefreshConfig().apply {
        loadMoreEnable = true
        autoLoadMoreEnable = true
        scrollContentWhenLoaded = true
        disableContentWhenRefresh = true
    }

    override fun doRefresh() {
        isLoadMore = false
        getMessageData()
    }

    override fun doLoadMore() {
        isLoadMore = true
        getMessageData()
    }

    /**
     * 获取消息数据
     */
    private fun getMessageData() {
        // After a refresh page is 1, and two load-mores then request pages 2 and 3.
        if (isLoadMore) {
            page++
        } else {
            page = 1
        }
        mPresenter?.getSystemMessage(page)
    }

    override fun finishLoad(page: Int) {
        // Page 1 means the refresh spinner is closing, after a 300 ms delay. Any other page closes
        // the load-more footer.
        if (page == 1) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh(300)
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        }
    }

    override fun getMessageList(messageList: List<MessageBean>?) {
        // A non-empty page hides the empty view. It then replaces the list on refresh or appends
        // to it on load-more.
        if (messageList != null && messageList.isNotEmpty()) {
            view!!.findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.GONE
            if (isLoadMore) {
                messageAdapter.data.addAll(messageList)
                messageAdapter.notifyDataSetChanged()
            } else {
                messageAdapter.data.clear()
                messageAdapter.data.addAll(messageList)
                messageAdapter.notifyDataSetChanged()
            }
        } else {
            // An empty refresh clears the list and shows the empty view. An empty load-more undoes
            // the increment: if page 3 comes back empty, page returns to 2, so the next load-more
            // asks for 3 again.
            if (!isLoadMore) {
                messageAdapter.data.clear()
                messageAdapter.notifyDataSetChanged()
                view!!.findViewById<RelativeLayout>(R.id.rl_empty).visibility = View.VISIBLE
            } else {
                if (page > 1) {
                    page--
                }
            }
        }

    }

    override fun loadFail(page: Int) {
        // A failed load-more steps the page back, so the next load-more asks for it again.
        if (page > 1) {
            this.page--
        }
    }

    /**
     * Only the row at position gets status 1. A position outside the list changes nothing but
     * still redraws.
     */
    override fun hasMessageRead(position: Int) {
        messageAdapter.data.forEachIndexed { index, messageBean ->
            if (index == position) {
                messageBean.status = 1
            }
        }
        messageAdapter.notifyDataSetChanged()
    }

    /**
     * 读 取全部消息
     */
    fun readAll() {
        // Marks every loaded row read locally. No request is sent from here.
        messageAdapter.data.forEach {
            it.status = 1
        }
        messageAdapter.notifyDataSetChanged()
    }

    override fun getLayoutID(): Int = R.layout.fragment_message

    inner class MessageAdapter : BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.item_system_message) {
        override fun convert(helper: BaseViewHolder, item: MessageBean) {
            // The unread marker shows unless status is exactly 1, so a null status counts as
            // unread.
            helper.getView<View>(R.id.view_sys).setVisible(!(item.status != null && item.status == 1))
            helper.setText(R.id.tv_time, item.created_at)
            helper.setText(R.id.tv_message, item.content)
            helper.setText(R.id.tv_message_name, "【${item.title}】")
            // Only message_type 2 shows the ll_des section with its pay button. Other types hide
            // it, because rows are recycled.
            if (item.message_type != null && item.message_type == 2) {
                helper.setVisible(R.id.ll_des, true)
                helper.getView<LinearLayout>(R.id.tv_pay_now).clickWithTrigger {
                    // Payment needs both should_pay and collection_id. If either is missing, the
                    // user sees a toast and no page opens.
                    if (item.should_pay != null && item.collection_id != null) {
                        if (item.id != null) {
                            // The adapter position is kept so onResume can mark this row read
                            // after the payment page closes.
                            readPosition = helper.adapterPosition
                            mPresenter?.setMessageRead(item.id!!, readPosition)
                        }
                        // The read request goes out first. The payment page opens 150 ms later,
                        // and for a row with an id isBackFromActivity is set so onResume marks it
                        // read on return.
                        helper.itemView.postDelayed({
                            ARouter.getInstance().build("/webview/normal").withString("title", "支付页面").withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL).withString("content", ServerUrl.HOST_H5_CURRENT + "/#/toApp/aliRepayment").withBoolean("openJSBridge", true).withString("repayMoney", item.should_pay).withString("repayCollectionId", item.collection_id.toString()).navigation()
                            isBackFromActivity = item.id != null
                        }, 150)
                    } else {
                        toastFail("支付信息出错")
                    }
                }
            } else {
                helper.setVisible(R.id.ll_des, false)
            }
        }
    }

    /**
     * Set when the payment page opens for a row with an id. onResume reads it and then clears it.
     */
    private var isBackFromActivity = false
    /**
     * The row to mark read on return from the payment page.
     */
    private var readPosition = 0

    override fun onResume() {
        super.onResume()
        // Runs only once per payment visit. The flag is cleared, so later resumes leave the list
        // alone.
        if (isBackFromActivity) {
            hasMessageRead(readPosition)
            isBackFromActivity = false
        }
    }
}
