/*
 * Shows three RecommendLoanChooseFragment pages in a ViewPager under a TabLayout whose tabs use a
 * custom text-plus-underline view. Each fragment gets a "productType" argument from 1 to 3
 * matching its tab's position. Two listeners keep tab and pager in step: a page swipe selects the
 * matching tab, and selecting a tab restyles it and moves the pager. The fragments list and the
 * titles array must stay the same length and order, because the adapter reads both by the same
 * index.
 */
package com.cynero.kskd.module.recommand

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter

import kotlinx.android.synthetic.main.activity_recommend_loan_more.*
import kotlinx.android.synthetic.main.item_loan_tabview.view.*

@Route(path = "/recommend/recommend_more")
class RecommendLoanMoreActivity : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(), BaseContract.IView {
    override fun initPresenter(): BasePresenter<BaseContract.IView> {
        return BasePresenter(this, this)
    }

    // Holds one page per title; the adapter serves these instances by position.
    private val fragments = ArrayList<RxFragment>()

    private val titles = arrayOf("金额范围", "放款最快", "通过率高")

    override fun initView() {
        // Emptying the list first keeps a repeated initView call from adding a second set of
        // pages.
        fragments.clear()

        // Counting from 1 gives the three titles the product types "1", "2" and "3", so the
        // fragment at list index 0 gets "1".
        for (i in 1..titles.size) {
            val loanFragment = RecommendLoanChooseFragment()
            val bundle = Bundle()
            bundle.putString("productType", i.toString())
            loanFragment.setArguments(bundle)
            fragments.add(loanFragment)
        }

        for (index in titles.indices) {
            // The custom layout must contain tv_tab and view_line; the casts below throw if either
            // is missing.
            val tabAt = tab.newTab().setCustomView(R.layout.item_loan_tabview)
            tab.addTab(tabAt)
            val tvTabView = tabAt.customView?.findViewById(R.id.tv_tab) as TextView
            val viewLine = tabAt.customView?.findViewById(R.id.view_line) as View
            tvTabView.text = titles[index]

            // The first tab is styled as selected here by hand, because the selection listener is
            // only attached further down and will not fire for this initial state.
            if (index == 0) {
                tvTabView.setTextColor(resources.getColor(R.color._383838))
                tvTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                viewLine.visibility = View.VISIBLE
            } else {
                tvTabView.setTextColor(resources.getColor(R.color._9092A5))
                tvTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                viewLine.visibility = View.INVISIBLE
            }
        }

        tab.getTabAt(0)?.select()

        val recommendContentFragmentAdapter = LoanPagerAdapter(supportFragmentManager)

        view_paper.adapter = recommendContentFragmentAdapter
        // With three pages, a limit of 3 keeps every fragment alive instead of rebuilding it when
        // it scrolls out of reach.
        view_paper.offscreenPageLimit = 3

        view_paper.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {

                // This fires onTabSelected below, which calls setCurrentItem with the page already
                // shown, so the two listeners do not loop.
                tab?.getTabAt(position)?.select()
            }
        })
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Reverts the deselected tab to grey 14sp text with a hidden underline, the
                // reverse of onTabSelected.
                val tabView = tab!!.customView
                val tvTabView = tabView?.tv_tab!!
                tvTabView.setTextColor(resources.getColor(R.color._9092A5))
                tvTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                val viewLine = tab.customView?.view_line!!
                viewLine.visibility = View.INVISIBLE
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabView = tab!!.customView
                val tvTabView = tabView?.tv_tab!!
                tvTabView.setTextColor(resources.getColor(R.color._383838))
                tvTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                val viewLine = tab.customView?.view_line!!
                viewLine.visibility = View.VISIBLE
                // Tab taps drive the pager here; swipes reach the tabs through onPageSelected
                // above.
                view_paper?.setCurrentItem(tab.position)
            }

        })
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_recommend_loan_more
    }

    inner class LoanPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Titles are indexed like fragments, so a position past the titles array would throw.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

}
