/*
 * Shows the about screen: the app version, texts read through HintMessageUtil, the service phone
 * and e-mail, and rows that open the shared web view route for the about page and two protocol
 * documents. initView wires every click handler, asks the presenter for the protocol list and
 * fills the texts. The presenter answers through getProtocolSuccessful, which stores the documents
 * that the protocol rows open later. Debug builds also get a token edit dialog and a log switch
 * handled by LogSwitchListener. The lifecycle overrides wrap the superclass calls with NBS tracing
 * calls.
 */
package com.cynero.kskd.module.mine.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.jalrimex.comm.util.Utils

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.cynero.kskd.BuildConfig
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.ActivityParameter
import com.cynero.kskd.config.BuriedPointConfig
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.extended.getTextStr
import com.cynero.kskd.module.AppDialog
import com.cynero.kskd.module.protocol.DocumentBean.DocumentUrl
import com.cynero.kskd.module.user.UserBean
import com.cynero.kskd.util.BuriedPointUtil
import com.cynero.kskd.util.HintMessageUtil
import com.cynero.kskd.util.StatusBarUtil
import com.cynero.kskd.util.Store

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_about.*

@Route(path = "/mine/common/about")
@NBSInstrumented
class AboutActivity : BaseAppCompatActivity<AboutPresenter,AboutContract.View>(),AboutContract.View{
    // Exposed as a plain Java field through @JvmField; this class never reads or writes it.
    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /*注册协议*/
    private var registerProtocol:DocumentUrl? = null
    /*隐私协议*/
    private var privacyProtocol:DocumentUrl? = null

    /**
     * 获取当前显示页面布局ID
     */
    override fun getLayoutID(): Int {
       return R.layout.activity_about
    }

    override fun initPresenter(): AboutPresenter {
        return AboutPresenter(this,this)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        BuriedPointUtil.record(this, BuriedPointConfig.TABLE[2033])
        StatusBarUtil.setTransparent(this)
        // The version name gets a V prefix, e.g. a version name of 2.1.0 is shown as V2.1.0.
        tv_version.text = "V${Utils.getVersionName(this)}"
        toolbar_back.clickWithTrigger {
            onBackPressed()
        }
        ll_about.clickWithTrigger {
            // The about page URL is read from the stored hint messages at tap time, so it reflects
            // what is stored when the row is pressed.
            val url = HintMessageUtil.readContentByType(this,20)
            ARouter.getInstance().build("/webview/normal")
                    .withString("title","关于我们")
                    .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                    .withString("content",url)
                    .navigation()
        }
        ll_phone.clickWithTrigger {
            // CALL_PHONE is a runtime permission, so the call is placed only from hasPermission;
            // both denial paths show the same toast.
            requestPermission(object :BaseAppCompatActivity.PermissionCallBack{
                override fun hasPermission() {
                   callPhone()
                }

                override fun lossPermission() {
                    toastFail("拨打电话未授权")
                }

                override fun showPrompt() {
                    toastFail("拨打电话未授权")
                }
            },Manifest.permission.CALL_PHONE)
        }
        ll_use_protocol.clickWithTrigger {
           // Before getProtocolSuccessful has stored a document, these string templates turn the
           // null name and URL into the text "null".
           goToProtocol("${registerProtocol?.name}","${registerProtocol?.url}")
        }
        ll_privacy_protocol.clickWithTrigger {
            goToProtocol("${privacyProtocol?.name}","${privacyProtocol?.url}")
        }
        // The title bar is pushed down by the status bar height so that it is not covered by the
        // transparent status bar set above.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = StatusBarUtil.getStatusBarHeight(this)
        rl_title.layoutParams = params
        // The protocol list comes back through getProtocolSuccessful; until then both protocol
        // fields stay null.
        mPresenter?.getLoginRegisterProtocol()
        initData()
        switchEnvironment()
        openLogView()
    }

    /**
     * 跳转到协议
     */
    private fun goToProtocol(title:String,url:String){
        ARouter.getInstance().build("/webview/normal")
                .withString("title",title)
                .withString("type", ActivityParameter.VALUE_WEBVIEW_TYPE_URL)
                .withString("content",url)
                .navigation()
    }


    /**
     * 打电话
     */
    @SuppressLint("MissingPermission")
    fun callPhone(){
        // ACTION_CALL dials at once, without a confirmation step, using whatever tv_phone shows,
        // which initData fills from the type 16 entry. Any exception from startActivity is caught
        // and only printed.
        try {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:${tv_phone.getTextStr()}")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    @SuppressLint("SetTextI18n")
    private fun initData() {
        // The type of each entry decides which view it fills. Unknown types are ignored, and a
        // later entry of the same type overwrites an earlier one.
        val list = HintMessageUtil.readAll(this)
        if (list.isNotEmpty()){
            list.forEach {
                when(it.type){
                    // about text
                    15 -> tv_about.text = it.content
                    // service phone
                    16 ->{
                        tv_phone.text = it.content
                    }
                    // copyright line
                    17 ->{
                        tv_copyright.text = it.content
                    }
                    // service e-mail, falls back to a default when malformed
                    24 -> {
                        val pat="[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+.[A-Za-z]{2,4}"
                        val r = Pattern.compile(pat)
                        if(r.matcher(it.content.trim()).matches()){
                            tv_email.text = it.content
                        }else{
                            tv_email.text = "support@company.example"
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取协议成功
     */
    override fun getProtocolSuccessful(list: ArrayList<DocumentUrl>) {
        // Position decides the role: the first document is the registration protocol and the
        // second is the privacy protocol. With one element only the first is set, and any elements
        // past the second are ignored.
        if (list.isNotEmpty()){
            registerProtocol = list[0]
        }
        if (list.size > 1){
            privacyProtocol = list[1]
        }
    }

    /**
     * 环境切换
     */
    @SuppressLint("SetTextI18n")
    private fun switchEnvironment(){
        // Release builds hide the environment row and install no token editor.
        if (!BuildConfig.DEBUG){
            ll_environment.visibility = View.GONE
            return
        }
        tv_token_edit.clickWithTrigger {
            // The entered token replaces the stored user with a new UserBean that has only its
            // token set, and the presenter then reloads the user info.
            AppDialog.getInstance().showTokenEditDialog(this){
                val bean = UserBean()
                bean.token = it
                Store.setUser(bean)
                mPresenter?.getUserInfo()
            }
        }
    }

    private fun openLogView(){
        // The log row is hidden in every build; debug builds only attach the switch listener.
        ll_log.visibility = View.GONE
        if(!BuildConfig.DEBUG){
            return
        }
        switch_log.setOnCheckedChangeListener(LogSwitchListener(this))
    }

    override fun onCreate(bundle: Bundle?) {
        // Tracing starts before super.onCreate so that the superclass setup falls inside the
        // traced span, and the end call follows it.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(bundle)
        NBSAppInstrumentation.activityCreateEndIns()
    }

    // The key event is reported to the agent first and then passed on unchanged.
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
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }
}
