/*
 * Shows a looping image banner: setData stores the BannerInfo list, has the pager adapter rebuild
 * its pages and builds one indicator dot per item. The adapter reports Integer.MAX_VALUE pages and
 * maps each pager position to a list index with position % data.size, so paging never reaches an
 * end. When a page is selected, the listener reduces its position the same way into
 * currentPosition and repaints the dots. Page clicks go from the adapter's listener to
 * bannerItemClick, which setOnBannerItemClick sets, while auto-scroll is started and stopped on
 * the pager from outside.
 */
package com.cynero.kskd.widget.banner

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.jalrimex.comm.util.Common

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cynero.kskd.R
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.widget.RoundImageView

import kotlinx.android.synthetic.main.view_banner.view.*

import java.util.ArrayList

/**
 * desc:自定义Banner组件
 * class path:com.cynero.kskd.widget.banner.BannerView
 */
class BannerView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        // Property initializers run before this body, so data and bannerItemClick already exist
        // when init wires up the listeners.
        init()
    }
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs,0)
    //数据源
    private var data:ArrayList<BannerInfo> = ArrayList<BannerInfo>()
    //当前位置
    var currentPosition:Int=0
    //当前轮播时间间隔
    var delayTimeInMills:Int=3000
    @SuppressLint("InflateParams")
    private fun init(){
        addView(LayoutInflater.from(context).inflate(R.layout.view_banner,null))
        var adapter=BannerViewAdapter(context)
        // The lambda reads bannerItemClick on each click, so setOnBannerItemClick also works when
        // it is called after construction.
        adapter.setClickItemListener {
            bannerItemClick?.invoke(it)
        }
        this.auto_vp.adapter=adapter
        // This interval is fixed at 3000, while delayTimeInMills is only passed on in
        // startAutoScroll.
        this.auto_vp.setInterval(3000)
        this.auto_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // With no data there is no index to map to, so currentPosition keeps its old
                // value.
                if(data.isNullOrEmpty()){
                    return
                }
                // For example, with 3 banners, pager position 7 gives index 1.
                currentPosition=position%data.size
                setCurrentIndicator()
            }

        })
    }

    private var bannerItemClick: ((bannerInfo: BannerInfo) ->Unit)?=null

    //是否显示指示器
    var isUseIndicators:Boolean=true

    fun setData(list:ArrayList<BannerInfo>){
        // The caller's list itself is kept, not a copy, so later changes to it are seen by the
        // adapter.
        data=list
        // Pages already made (placeholders or the old banners) are made again from the new data.
        this.auto_vp.adapter?.notifyDataSetChanged()
        // When indicators are off, the dot container is left as it was.
        if(isUseIndicators){
            this.container_indicator.removeAllViews()
            var size = data.size
            //动态添加指示器图标
            for (index in 0 until size) {
                var iv = ImageView(context)
                var params =
                    LinearLayout.LayoutParams(
                        Common.dip2px(context, 5f),
                        Common.dip2px(context, 5f)
                    )
                // Every dot after the first gets a left margin from the one before it.
                if (index != 0) {
                    params.leftMargin = Common.dip2px(context, 10f)
                }
                iv.layoutParams = params
                container_indicator.addView(iv)
            }
            // currentPosition is not reset here, so if it is at or past the new size, no dot is
            // highlighted until a page is selected.
            setCurrentIndicator()
        }
    }
    /**
     *设置当前位置的指示器
     */
    fun setCurrentIndicator(){
        var childCount = container_indicator.childCount
        for(i in 0 until childCount){
            var view = container_indicator.getChildAt(i) as ImageView
            if(i==currentPosition){
                view.setBackgroundResource(R.drawable.recommend_banner_indication_focus)
            }else{
                view.setBackgroundResource(R.drawable.recommend_banner_indication_unfocus)
            }
        }
    }
    /**
     * 开始自动播放
     */
    fun startAutoScroll(){
            // delayTimeInMills is read at call time, so it must be set before this call.
            this.auto_vp.startAutoScroll(delayTimeInMills)
    }
    /**
     * 停止滚动
     */
    fun stopAutoScroll(){
        this.auto_vp.stopAutoScroll()
    }
    /**
     * 是否正在滚动
     * @return true 是 /false 否
     */
    val isAutoScrolling:Boolean
        get() = this.auto_vp.isAutoScrolling

    fun setOnBannerItemClick(itemClickListener: ((bannerInfo: BannerInfo)->Unit)){
        this.bannerItemClick=itemClickListener
    }
    inner class BannerViewAdapter(
        var mContext:Context
        ) :PagerAdapter(){
        private var itemClickListener: ((bannerInfo: BannerInfo) ->Unit) ?= null

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view==`object`
        }

        override fun getItemPosition(`object`: Any): Int {
            // Because every object returns POSITION_NONE, no page is kept across a data change.
            return POSITION_NONE
        }

        override fun getCount(): Int {
            return Integer.MAX_VALUE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Objects that are not views, such as the placeholder from instantiateItem, were never
            // added to the container, so there is nothing to remove.
            if(`object` is View){
                container.removeView(`object`)
            }
        }
        @SuppressLint("InflateParams")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if(data.isNullOrEmpty()){
                // This plain object is never added to the container, so isViewFromObject matches
                // no view for it.
                return Any()
            }else{
                // The click lambda below reads data at this realPosition when the page is clicked.
                var realPosition=position%data.size
                var view=LayoutInflater.from(mContext).inflate(R.layout.item_banner_view, null)
                // The default banner drawable shows while the image loads and when the load fails.
                var builder =
                    Glide.with(mContext).load(data[realPosition].bannerUrl).apply(
                        RequestOptions().error(R.drawable.ic_default_banner).placeholder(
                            R.drawable.ic_default_banner))
                builder.into(view.findViewById<RoundImageView>(R.id.iv_banner))
                view.clickWithTrigger {
                    //点击操作，返回实例
                    itemClickListener?.invoke(data[realPosition])
                }
                container.addView(view)
                return view
            }
        }
        fun setClickItemListener(itemClickListener: ((bannerInfo: BannerInfo) ->Unit)){
            this.itemClickListener=itemClickListener
        }
    }
}
