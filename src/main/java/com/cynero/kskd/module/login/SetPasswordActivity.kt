/*
 * Lets a user choose and confirm a password for the phone number passed in through ARouter, then
 * hands both entries to SetPasswordPresenter. initView first runs ARouter injection, binds up to
 * two protocol links read from shared preferences, and adds text watchers that keep the login
 * button's selected state in step with both fields. A tap on that button checks format and then
 * equality locally before calling the presenter. The result comes back through setPasswordSuccess,
 * setPasswordFail or setPasswordError, which record buried-point entries picked by
 * setPasswordSource. The lifecycle overrides wrap the base calls with NBS tracing hooks.
 */
package com.cynero.kskd.module.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import cn.jalrimex.comm.util.SpUtils
import cn.jalrimex.comm.util.Utils

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BiBean
import com.cynero.kskd.config.BroadcastConst
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.protocol.DocumentBean
import com.cynero.kskd.util.BuriedPointUtil
import kotlinx.android.synthetic.main.activity_set_password.*

@Route(path = "/login/set_password")
@NBSInstrumented
class SetPasswordActivity :
    BaseAppCompatActivity<SetPasswordPresenter, SetPasswordContract.View>(),
    SetPasswordContract.View {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    // Set only by the injector; if the intent lacks this extra, reading it in the login click
    // throws UninitializedPropertyAccessException.
    @Autowired(name = "loginPhoneNum")
    lateinit var loginPhoneNum: String

    //设置密码来源
    @Autowired(name = "setPasswordSource")
    lateinit var setPasswordSource: String

    override fun initPresenter(): SetPasswordPresenter {
        return SetPasswordPresenter(this@SetPasswordActivity, this@SetPasswordActivity)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Must come before any read of loginPhoneNum or setPasswordSource, because those lateinit
        // fields are filled only by this call.
        ARouter.getInstance().inject(this)

        val spUtils = SpUtils.open(this@SetPasswordActivity)
        // The protocol list is stored as a JSON string under login_register_protocol; only the
        // first two entries are shown, and any further entries are ignored.
        val json = spUtils.getSpData("login_register_protocol", "")
        val array =
            SpUtils.stringToArray(json, Array<DocumentBean.DocumentUrl>::class.java)
        // With no entries, both protocol views keep their layout text and get no click handler.
        if (array.isNotEmpty()) {
            tv_protocol_document_1.text = array.get(0).name
            val url = array.get(0).url
            tv_protocol_document_1.clickWithTrigger {
                ARouter.getInstance().build("/webview/normal")
                    .withString("title", array.get(0).name)
                    .withString(
                        "type",
                        ActivityParameter.VALUE_WEBVIEW_TYPE_URL
                    ).withString("content", url)
                    .navigation()
            }
        }
        // The second link is bound only when at least two entries exist, which keeps array.get(1)
        // in range.
        if (array.size > 1) {
            tv_protocol_document_2.text = array.get(1).name
            val url = array.get(1).url
            tv_protocol_document_2.clickWithTrigger {
                ARouter.getInstance().build("/webview/normal")
                    .withString("title", array.get(1).name)
                    .withString(
                        "type",
                        ActivityParameter.VALUE_WEBVIEW_TYPE_URL
                    ).withString("content", url)
                    .navigation()
            }
        }

        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                // Whitespace-only input hides the clear icon, yet updateLoginButtonView counts
                // untrimmed length, so three spaces still select the login button.
                if (str.trim().isEmpty()) {
                    iv_delete_password.visibility = View.GONE
                } else {
                    iv_delete_password.visibility = View.VISIBLE
                }
                updateLoginButtonView()
            }

        })

        et_password_confirm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if (str.trim().isEmpty()) {
                    iv_delete_password_confirm.visibility = View.GONE
                } else {
                    iv_delete_password_confirm.visibility = View.VISIBLE
                }
                updateLoginButtonView()
            }

        })

        // setText fires the watcher above, which hides the icon and re-evaluates the button.
        iv_delete_password.clickWithTrigger {
            et_password.setText("")
        }

        iv_delete_password_confirm.clickWithTrigger {
            et_password_confirm.setText("")
        }

        // isSelected serves as the enabled flag; taps while it is false do nothing.
        tv_login.clickWithTrigger(){
            if (tv_login.isSelected) {//表示可以登陆
                // Format is checked before equality, so two matching but malformed entries show
                // the format tip rather than the mismatch tip.
                if (!Utils.isPasswordExact(et_password.text.toString()) || !Utils.isPasswordExact(et_password_confirm.text.toString())) {
                    ll_warn.visibility = View.VISIBLE
                    tv_tips.text = "密码为6-18位数字或字母组合"
                    return@clickWithTrigger
                }

                if (et_password.text.toString() != et_password_confirm.text.toString()) {
                    ll_warn.visibility = View.VISIBLE
                    tv_tips.text = "两次密码要输入一致"
                    return@clickWithTrigger
                }
                // INVISIBLE rather than GONE keeps the warning's space in the layout, so the form
                // does not shift.
                ll_warn.visibility = View.INVISIBLE
                tv_tips.text = ""
                // When mPresenter is null the request is skipped with no feedback.
                mPresenter?.setPassword(
                    loginPhoneNum,
                    et_password.text.toString(),
                    et_password_confirm.text.toString()
                )
            }
        }

    }

    /**
     * 刷新登录按钮
     */
    private fun updateLoginButtonView() {
        // True only when both fields hold at least one character; for example "abc" and "" give
        // false.
        tv_login.isSelected =
            et_password.text.toString().length > 0 && et_password_confirm.text.toString().length > 0
    }

    override fun setPasswordSuccess() {
        ll_warn.visibility = View.INVISIBLE
        // A success event is recorded only for the sources smsCode and wx; any other source
        // records nothing before going home and finishing.
        when(setPasswordSource){
            "smsCode" ->{
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1017#200#10"])
            }
            "wx" ->{
                BuriedPointUtil.record(this, BuriedPointConfig.TABLE["1017#200#11"])
            }
        }

        BroadcastConst.toHomePosition(this)

        this.finish()
    }

    override fun setPasswordFail(msg: String?) {
        ll_warn.visibility = View.VISIBLE
        // A null or empty message clears the tip text.
        tv_tips.text = if (msg.isNullOrEmpty()) "" else msg
        // The 1017#400#10 entry is kept unless the source is wx, so the code branch reassigns the
        // same entry.
        var biBean: BiBean? = BuriedPointConfig.TABLE["1017#400#10"]
        when(setPasswordSource){
            "code" ->{
                biBean = BuriedPointConfig.TABLE["1017#400#10"]
            }
            "wx" ->{
                biBean = BuriedPointConfig.TABLE["1017#400#11"]
            }
        }
        // Concatenating with an empty string turns a null msg into the literal text null.
        biBean?.type_desc =  msg + ""
        BuriedPointUtil.record(this,biBean)
    }

    override fun setPasswordError(e: Throwable) {
        // Unlike the fail path, an exception hides the inline warning and is reported through a
        // toast instead.
        ll_warn.visibility = View.INVISIBLE
        toastError(e)
        // Same selection as setPasswordFail: the key ending in #11 for wx, the default key
        // otherwise.
        var biBean: BiBean? = BuriedPointConfig.TABLE["1017#500#10"]
        when(setPasswordSource){
            "code" ->{
                biBean = BuriedPointConfig.TABLE["1017#500#10"]
            }
            "wx" ->{
                biBean = BuriedPointConfig.TABLE["1017#500#11"]
            }
        }
        // A null e.message likewise becomes the text null.
        biBean?.type_desc =  e.message + ""
        BuriedPointUtil.record(this,biBean)

    }

    override fun getLayoutID(): Int {
        return R.layout.activity_set_password
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate so the base class setup falls inside the traced
        // span.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(savedInstanceState)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        NBSActionInstrumentation.onKeyDownAction(keyCode, javaClass.name)
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        // Begin and end hooks bracket the super call so the agent times just the framework work.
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

    // No end hook follows super.onStop, unlike onStart.
    override fun onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }

}
