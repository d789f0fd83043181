/*
 * Runs a two-page message center in which a ViewPager of two fragments and a TabLayout of custom
 * tab views drive each other. Swiping the pager records currentPosition and selects the matching
 * tab; tapping a tab restyles it and moves the pager. The title bar's right action turns
 * currentPosition into a message type and asks the presenter to mark every message of that type
 * read. The presenter reports back through msgAllReadSuccessful, which tells the matching fragment
 * to readAll, or through the fail and error callbacks, which show toasts. The lifecycle overrides
 * wrap each base call in tracing hooks.
 */
package com.cynero.kskd.module.message

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.util.BuriedPointUtil

import kotlinx.android.synthetic.main.activity_messages.*

/**
 * 消息中心
 */
@Route(path = "/message/message_center")
@NBSInstrumented
class MessagesActivity : BaseAppCompatActivity<MessagesPresenter, MessagesContract.View>(),
    MessagesContract.View {

    // @JvmField exposes this as a plain Java field for the tracing hooks; nothing in this class
    // reads or writes it.
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    // Order matters: index 0 is the system page and index 1 the notice page, and both the adapter
    // and msgAllReadSuccessful index into this list. It stays empty until initView runs.
    private val fragments = arrayListOf<RxFragment>()

    // Must stay in the same order and have the same size as fragments: the tab loop counts titles,
    // while the adapter counts fragments and still indexes titles.
    private val titles = arrayOf("系统消息", "公告")

    // Starts at 0 to match the tab selected at startup; only onPageSelected changes it.
    private var currentPosition = 0

    override fun initPresenter(): MessagesPresenter {
        return MessagesPresenter(this, this)
    }

    override fun initView() {
        // INVISIBLE hides the right icon but keeps its space, so the text label set next does not
        // shift.
        title_view.setRightShow(true)
        findViewById<ImageView>(R.id.title_right_icon).visibility = View.INVISIBLE
        title_view.setRightContent("全部已读")
        title_view.setRightColor(R.color._383838)

        title_view.setOnTitleRightListener {
            messageAllRead()
        }

        fragments.add(SystemMessageFragment())
        fragments.add(NoticeMessageFragment())

        for (i in titles.indices) {
            var tabItem: TabLayout.Tab = tab.newTab().setCustomView(R.layout.item_tabview)
            tab.addTab(tabItem)

            var tabText: TextView = tabItem.customView?.findViewById(R.id.tv_tab)
                ?: throw TypeCastException("null cannot be cast to non-null type android.widget.TextView")
            var viewline: View = tabItem.customView?.findViewById(R.id.view_line)
                ?: throw TypeCastException("null cannot be cast to non-null type android.view.View")

            tabText.text = titles[i]

            // The selected and unselected styling is applied by hand because the tab listener is
            // only attached further down, so it does not fire for these first additions.
            if (i == 0) {
                tabText.setTextColor(resources.getColor(R.color._383838))
                viewline.visibility = View.VISIBLE
            } else {
                tabText.setTextColor(resources.getColor(R.color._9092A5))
                viewline.visibility = View.INVISIBLE
            }

        }

        // No tab listener is registered yet, so this selection does not restyle tabs or move the
        // pager.
        tab.getTabAt(0)?.select()

        view_paper.adapter = MessageAdapter(supportFragmentManager)
        view_paper.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping selects the matching tab, which makes onTabSelected call setCurrentItem with
            // the same index, so the pager and tabs stay in step without jumping to another page.
            override fun onPageSelected(position: Int) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this)
                // The "all read" action relies on this value.
                currentPosition = position
                tab?.getTabAt(position)?.select()
                NBSActionInstrumentation.onPageSelectedExit()
            }

        })
        tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Reverts a tab to the unselected look; a tab without its custom views throws.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                var tv_tab: TextView = tab?.customView?.findViewById(R.id.tv_tab) ?: throw NullPointerException()
                tv_tab.setTextColor(resources.getColor(R.color._9092A5))
                var view_line: View = tab.customView?.findViewById(R.id.view_line) ?: throw NullPointerException()
                view_line.visibility = View.INVISIBLE
            }

            // Tapping a tab moves the pager, and onPageSelected then updates currentPosition, so
            // the "all read" type follows a tap as well as a swipe.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                var tv_tab: TextView = tab?.customView?.findViewById(R.id.tv_tab) ?: throw NullPointerException()
                tv_tab.setTextColor(resources.getColor(R.color._383838))
                var view_line: View = tab.customView?.findViewById(R.id.view_line) ?: throw NullPointerException()
                view_line.visibility = View.VISIBLE

                view_paper?.setCurrentItem(tab.position)
            }
        })

        // Records one buried-point event each time the view is set up.
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2021])
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_messages
    }

    override fun msgAllReadSuccessful(msgType: Int) {
        // Refreshes the page whose type the request sent (type 1 is page 0, type 2 is page 1).
        var frag = fragments[msgType - 1]
        // The list holds RxFragment, so the runtime type picks which readAll to call; a fragment
        // of any other type is skipped. A msgType outside 1..2 would already have thrown on the
        // index above.
        if (frag is SystemMessageFragment) {
            frag.readAll()
        } else if (frag is NoticeMessageFragment) {
            frag.readAll()
        }
    }

    override fun msgAllReadFail(msg: String?) {
        // A null message shows the fail toast with no text.
        toastFail(msg ?: "")
    }

    override fun msgAllReadError(e: Throwable) {
        toastError(e)
    }

    // Page 0 maps to type 1 and any other page to type 2; for example, currentPosition 1 sends
    // type 2. Nothing is sent if mPresenter is null.
    private fun messageAllRead() {
        var msgType = if (currentPosition == 0) {
            1
        } else {
            2
        }
        mPresenter?.messageAllRead(msgType)
    }

    // The trace starts before super.onCreate and its end mark comes after it, so the base setup
    // falls inside the measured span.
    override fun onCreate(savedInstanceState: Bundle?) {
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(javaClass.name)
        super.onRestart()
        NBSAppInstrumentation.activityRestartEndIns()
    }

    override fun onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(javaClass.name)
        super.onResume()
        NBSAppInstrumentation.activityResumeEndIns()
    }

    // The start and stop notices are sent before the base calls, mirroring the begin marks in
    // onRestart and onResume.
    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }

    // Being an inner class, the adapter reads the activity's fragments and titles directly, so it
    // holds the same fragment instances that msgAllReadSuccessful calls.
    inner class MessageAdapter : FragmentPagerAdapter {
        constructor(fm: FragmentManager) : super(fm)

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

    }

}
