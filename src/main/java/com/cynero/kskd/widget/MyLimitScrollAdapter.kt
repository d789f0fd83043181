/*
 * Feeds HeaderMessage items to a LimitScrollerView. setData stores the list, count reports its
 * size, and getView inflates a new row for each index, showing the item's text, a type label and,
 * for unread notices, a red dot. Only the most recently inflated row is kept in itemView, and
 * notifityDataChange updates just that row's dot.
 */
package com.cynero.kskd.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.cynero.kskd.R
import com.cynero.kskd.net.kskd.model.HeaderMessage

/**
 * 功能： 头条数据显示适配器
 */
class MyLimitScrollAdapter(private var mContext: Context) : LimitScrollerView.LimitScrollAdapter {
    /**
     * This returns 0 until setData has been called.
     */
    override val count: Int
        get() = if (list == null) 0 else list!!.size

    @SuppressLint("InflateParams")
    override fun getView(index: Int): View? {
        // A new view is inflated on every call, with no recycling, and it replaces itemView, so
        // earlier rows are no longer tracked.
        itemView = LayoutInflater.from(mContext).inflate(
                R.layout.limit_scroll_item, null, false)
        itemView!!.tag = list!![index]
        //数据
        val data = list!![index]
        val tvContent = itemView!!.findViewById<TextView>(R.id.tv_content)
        tvContent.text = list!![index].desc
        // Type 0 is labelled as a notice, with the dot shown unless isread == 1. Type 1 is
        // labelled as a news flash, with the dot hidden. Other types keep the layout's defaults.
        when (data.type) {
            0 -> {
                val tvType = itemView!!.findViewById<TextView>(R.id.tv_type)
                tvType.text = "公告"
                val viewNotice = itemView!!.findViewById<View>(R.id.view_notice)
                if (data.isread == 1) {
                    viewNotice.visibility = View.GONE
                } else {
                    viewNotice.visibility = View.VISIBLE
                }
            }
            1 -> {
                val tvType = itemView!!.findViewById<TextView>(R.id.tv_type);
                tvType.text = "快讯"
                val viewNotice = itemView!!.findViewById<View>(R.id.view_notice)
                viewNotice.visibility = View.GONE
            }
        }
        return itemView
    }

    /**
     * 数据更新
     */
    fun notifityDataChange() {
        //只需要更新公告已读，未读，移除旧的小红点
        if (itemView != null) {
            if (null != itemView!!.findViewById<View>(R.id.view_notice) && null != list) {
                // Each item is applied to the same tracked row in turn, so the dot's final state
                // is set by the last item: it is visible only if that item is an unread notice.
                list!!
                        .forEach {
                            if (null != itemView) {
                                val viewNotice = itemView!!.findViewById<View>(R.id.view_notice)
                                if (it.type == 0 && it.isread != 1) {
                                    viewNotice?.visibility = View.VISIBLE
                                } else {
                                    viewNotice?.visibility = View.GONE
                                }
                            }
                        }
            }
        }
    }

    private var itemView: View? = null

    private var list: List<HeaderMessage>? = null

    /**
     * Storing the list does not redraw anything; count and getView pick up the new list on their
     * next call.
     */
    fun setData(list: List<HeaderMessage>) {
        this.list = list
    }

}
