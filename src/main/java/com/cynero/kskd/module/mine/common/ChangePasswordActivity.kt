/*
 * Lets the user change their password. A click on confirm first checks the three password fields
 * locally and sends them to ChangePasswordPresenter only when the check passes. The presenter
 * answers through changePasswordSuccessful, which clears the stored user and opens login, or
 * through changePasswordFail, which shows its message in the warning row. The lifecycle and key
 * overrides wrap each super call with NBS tracing calls, as in the other screens.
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
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.extended.setVisible
import com.cynero.kskd.router.RouterPath
import com.cynero.kskd.util.CheckedUtils
import com.cynero.kskd.util.Store
import kotlinx.android.synthetic.main.activity_modifi_password.*

@Route(path = "/mine/common/change_password")
@NBSInstrumented
class ChangePasswordActivity
    : BaseAppCompatActivity<ChangePasswordPresenter, ChangePasswordContract.View>(),
        ChangePasswordContract.View {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    override fun initPresenter(): ChangePasswordPresenter {
        return ChangePasswordPresenter(this, this)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_modifi_password
    }

    override fun initView() {

        // The handler is set up through clickWithTrigger rather than a plain click listener.
        tv_confirm.clickWithTrigger {
            // The warning row and tip view go to the check along with the three texts, so it has
            // the views for reporting why input is rejected.
            var checked = CheckedUtils.checkedOldAndNewPassword(et_old_password.getTextStr(),
                    et_new_password.getTextStr(),
                    et_confirm_password.getTextStr(),
                    ll_warn,
                    tv_tips)
            // The fields are read again here, so the presenter gets the same texts that passed the
            // check.
            if (checked) {
                mPresenter?.modifyPassword(et_old_password.getTextStr(),
                        et_new_password.getTextStr(),
                        et_confirm_password.getTextStr())
            }
        }
    }

    // The stored user is cleared before the login route opens, and this activity is finished, so
    // it is not left on the back stack below login.
    override fun changePasswordSuccessful() {
        ll_warn.setVisible(false)
        toastSuccess("密码修改成功")
        Store.clearUser()
        this@ChangePasswordActivity.finish()
        RouterPath.toLoginActivity()

    }

    // The warning row reused by the local check now shows the presenter's message; a null msg
    // leaves the tip blank.
    override fun changePasswordFail(msg: String?) {
        ll_warn.setVisible(true)
        tv_tips.text = msg
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate and ends after it, so the base class's creation
        // work is measured.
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

    override fun onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(javaClass.name)
        super.onStart()
        NBSAppInstrumentation.activityStartEndIns()
    }

    override fun onStop() {
        // The stop is reported before super runs, and no end marker follows.
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
