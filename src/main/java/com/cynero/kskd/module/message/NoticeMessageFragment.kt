/*
 * Shows a paged list of notice messages in a pull-to-refresh fragment, with a presenter fetching
 * pages and calling back into this view with the list, the load result or a failure. Both refresh
 * and load-more go through getMessageData, which sets page from isLoadMore before asking the
 * presenter. The callbacks read that same flag to decide whether to replace or append, so page and
 * isLoadMore are shared state that must not change between a request and its callback. Rows are
 * marked read through the presenter on a tap, and also locally in onResume after the detail screen
 * opened from a row has closed.
 */
package com.cynero.kskd.module.message

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jalrimex.comm.refresh.RefreshConfig
import cn.jalrimex.comm.util.Common
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppRefreshFragment
import com.cynero.kskd.bean.NoticeMessageBean
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.setVisible
import kotlinx.android.synthetic.main.fragment_message.*

class NoticeMessageFragment :
    BaseAppRefreshFragment<NoticeMessagePresenter, NoticeMessageContract.View>(),
    NoticeMessageContract.View {

    private lateinit var messageAdapter: MessageAdapter
    // One-based page of the latest request; it is stepped back after an empty or failed load-more
    // so the next load-more asks for the same page again.
    private var page = 1

    // Set by doRefresh or doLoadMore before each request; getMessageList uses it to choose between
    // replacing the rows and appending to them.
    private var isLoadMore = false

    override fun initPresenter(): NoticeMessagePresenter {
        return NoticeMessagePresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_message
    }

    override fun initView() {

        Glide.with(this).load(R.drawable.ic_empty_card)
            .apply(
                RequestOptions()
                    .fitCenter())
            .into(iv_empty)

        messageAdapter = MessageAdapter()
        rv_message.layoutManager = LinearLayoutManager(activity)
        rv_message.adapter = messageAdapter

        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The empty-state image is as wide as Common.W with a width-to-height ratio of 1.16; for
        // example, 1080 wide gives a height of 1080 / 1.16 = 931.03, truncated to 931.
        layoutParams.width = Common.W
        layoutParams.height = ((layoutParams.width / 1.16f).toInt())
        iv_empty.layoutParams = layoutParams

        // isLoadMore is still false here, so the first request resets page to 1.
        getMessageData()

        messageAdapter.setOnItemClickListener { _, _, position ->
            val bean = messageAdapter.data[position]
            // Rows without an id, or already marked read, send no request; the position goes along
            // so the matching row can be updated later.
            if (bean.id != null && bean.is_read != 1) {
                mPresenter?.setMessageRead(bean.id!!, position)
            }
        }
    }

    override fun initRefreshConfig(): RefreshConfig? {
        val config = RefreshConfig()
        config.setLoadMoreEnable(true)
        config.setAutoLoadMoreEnable(true)
        config.setScrollContentWhenLoaded(true)
        config.setDisableContentWhenRefresh(true)
        return config
    }

    override fun doRefresh() {
        isLoadMore = false
        getMessageData()
    }

    override fun doLoadMore() {
        isLoadMore = true
        getMessageData()
    }

    // For example, after pages 1 and 2 have loaded, a load-more requests page 3, while a refresh
    // goes back to page 1.
    private fun getMessageData() {
        if (isLoadMore) {
            page++
        } else {
            page = 1
        }
        mPresenter?.getNoticeMessage(page)
    }

    // The page passed in here decides which indicator stops: page 1 ends the refresh after a 300
    // ms delay, and any other page ends load-more.
    override fun finishLoad(page: Int) {
        if (page == 1) {
            refresh?.finishRefresh(300)
        } else {
            refresh?.finishLoadMore()
        }
    }

    override fun getMessageList(list: List<NoticeMessageBean>?) {
        if (!list.isNullOrEmpty()) {
            rl_empty.visibility = View.GONE
            if (isLoadMore) {
                // notifyDataSetChanged rebinds every row, not just the appended ones.
                messageAdapter.data.addAll(list)
                messageAdapter.notifyDataSetChanged()
            } else {
                messageAdapter.data.clear()
                messageAdapter.data.addAll(list)
                messageAdapter.notifyDataSetChanged()
            }
        } else {
            // An empty first page clears the list and shows the empty view. An empty later page
            // leaves the list unchanged.
            if (!isLoadMore) {
                messageAdapter.data.clear()
                messageAdapter.notifyDataSetChanged()
                rl_empty.visibility = View.VISIBLE
            } else {
                // No more data: undo the page increment made for this load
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

    override fun hasMessageRead(position: Int) {
        // Only the row at position is changed; a position outside the list changes nothing, but
        // the list is still redrawn.
        messageAdapter.data.forEachIndexed { index, noticeMessageBean ->
            if (index == position) {
                noticeMessageBean.is_read = 1
            }
        }
        messageAdapter.notifyDataSetChanged()
    }

    // Marks only the rows already loaded, and only locally, since no presenter call is made.
    fun readAll() {
        messageAdapter.data.forEach {
            it.is_read = 1
        }
        messageAdapter.notifyDataSetChanged()
    }

    inner class MessageAdapter :
        BaseQuickAdapter<NoticeMessageBean, BaseViewHolder>(R.layout.item_notice_message) {

        override fun convert(helper: BaseViewHolder, item: NoticeMessageBean) {

            // The unread marker shows for any value other than 1, including null.
            helper.getView<View>(R.id.view_sys).setVisible(item.is_read != 1)
            helper.setText(R.id.tv_time, item.created_at)

            helper.setText(R.id.tv_desc, item.desc)
            helper.setText(R.id.tv_message_name, "【${item.title}】")

            helper.getView<LinearLayout>(R.id.ll_content).clickWithTrigger {
                if (item.id != null) {
                    // Kept in readPosition so that onResume can mark this row read after returning
                    // from the detail screen.
                    readPosition = helper.adapterPosition
                    mPresenter?.setMessageRead(item.id!!, readPosition)
                }
                // Navigation runs 150 ms after the tap, once the read request has been sent.
                helper.itemView.postDelayed({
                    // An is_h5 of 1 opens item.url as a URL; any other value opens item.content as
                    // HTML with loadType 0.
                    if (item.is_h5 == 1) {
                        ARouter.getInstance()
                            .build("/webview/normal")
                            .withString("title", item.title)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                            .withString("content", item.url)
                            .navigation()
                    } else {
                        ARouter.getInstance()
                            .build("/webview/normal")
                            .withString("title", item.title)
                            .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_HTML)
                            .withString("content", item.content)
                            .withInt("loadType", 0)
                            .navigation()
                    }
                    // The flag is set only when the row has an id, so onResume marks a row read
                    // locally only if a read request was also sent.
                    isBackFromActivity = item.id != null
                }, 150)
            }

        }
    }

    // Starts at 0 and is overwritten by each tap on a row that has an id.
    var readPosition: Int = 0

    var isBackFromActivity = false

    override fun onResume() {
        super.onResume()
        // Set only after a click on a row with an id has opened the detail screen, so the clicked
        // row is marked read locally on return.
        if (isBackFromActivity) {
            hasMessageRead(readPosition)
            isBackFromActivity = false
        }
    }
}
