/*
 * Shows the logged-in user's ID card name and number, read from Store, on the screen registered at
 * the router path. The screen makes no requests of its own, so it uses a plain BasePresenter with
 * the activity as both context and view. Each lifecycle and key override wraps the matching super
 * call in NBS tracing calls, so the base class's work falls between the begin and end markers.
 */
package com.cynero.kskd.module.mine.common

import android.os.Bundle
import android.view.KeyEvent

import com.alibaba.android.arouter.facade.annotation.Route
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.extended.setIdCard
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.activity_authentica_detail.*

@Route(path = "/mine/common/certification_info")
@NBSInstrumented
class CertificationInfoActivity
    : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(),
        BaseContract.IView {

    // @JvmField exposes this as a plain public field instead of a property. No code in this class
    // assigns it, so it stays null unless it is set from outside.
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    // The same object serves as the activity and the view argument.
    override fun initPresenter(): BasePresenter<BaseContract.IView> {
        return BasePresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_authentica_detail
    }

    // If no user is logged in or no ID card info is stored, both text views keep whatever the
    // layout gives them.
    override fun initView() {
        if (Store.checkLogin()) {
            val info = Store.getUserIDCardInfo()
            if (null != info) {
                tv_name.text = info.name
                // setIdCard receives the target view and the raw number, and the extension decides
                // how the number is displayed.
                tv_card.setIdCard(tv_card, info.num)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate so all of the base class's creation work is inside
        // the traced span, and the end marker follows it.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key event is only reported; the result still comes from the normal super handling.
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

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        // The stop is reported before super runs, and unlike the other callbacks no end marker
        // follows.
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
