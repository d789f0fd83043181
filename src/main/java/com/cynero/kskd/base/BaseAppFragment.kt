/*
 * Serves as the base for fragments paired with a presenter, mirroring the activity base but tied
 * to the fragment lifecycle. onCreate watches connectivity through the host activity, onCreateView
 * inflates getLayoutID, and onViewCreated builds the presenter and calls initView, so both run
 * each time the view is created. Permission requests are answered through one stored callback in
 * onRequestPermissionsResult. The dialog and toast methods go through BaseDialog on the host
 * activity and do nothing while the fragment is detached. The NBS calls in the lifecycle methods
 * place begin and end marks around each super call.
 */
package com.cynero.kskd.base

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import cn.jalrimex.comm.util.Common
import com.google.gson.JsonSyntaxException
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit
import com.trello.rxlifecycle3.components.support.RxFragment
import com.cynero.kskd.net.ConnectionLiveData
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

@NBSInstrumented
abstract class BaseAppFragment<P : BasePresenter<T>, T : BaseContract.IView> : RxFragment(), BaseContract.IView {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    var mPresenter : P? = null
        protected set

    private var progressDialog : Dialog? = null

    /**
     * Holds one callback at a time, so a later requestPermission call replaces it before an
     * earlier answer arrives.
     */
    private var mPermissionCallBack: PermissionCallBack? = null
    /**
     * Tags this fragment's requests so that results with other request codes go straight to super.
     */
    private val permissionRequestCode = 1666

    override fun onCreate(savedInstanceState: Bundle?) {
        // Tracing starts before super.onCreate and ends after the rest of onCreate, so the whole
        // method falls between the two marks.
        NBSTraceEngine.startTracingInFragment(javaClass.name)
        super.onCreate(savedInstanceState)
        // Skipped when the fragment has no host activity, so neither the connectivity watch nor
        // Common.initScreenWandH runs then.
        activity?.let {
            // The fragment is the observer owner, so a false value shows the no-network dialog
            // only while the fragment is started or resumed.
            ConnectionLiveData(it).observe(this, Observer {
                if (!it){
                    noNetWork()
                }
            })
            Common.initScreenWandH(it)
        }
        NBSFragmentSession.fragmentOnCreateEnd(javaClass.name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        NBSFragmentSession.fragmentOnCreateViewBegin(javaClass.name, "com.cynero.kskd.base.BaseAppFragment", container)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(getLayoutID(), container, false)
        NBSFragmentSession.fragmentOnCreateViewEnd(javaClass.name, "com.cynero.kskd.base.BaseAppFragment")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here rather than in onCreate, so a new presenter replaces the old one each time
        // the view is recreated, for example when returning from the back stack.
        mPresenter = initPresenter()
        mPresenter?.setLifecycleOwner(this)
        initView()
    }

    fun requestPermission(callBack: PermissionCallBack, vararg permissions: String) {
        mPermissionCallBack = callBack
        if (checkPermission(*permissions)) {
            mPermissionCallBack?.hasPermission()
        } else {
            // With no host activity the request is dropped, and the callback hears nothing.
            activity?.let {
                // asked by the fragment itself, so that the answer comes to its onRequestPermissionsResult
                requestPermissions(permissions, permissionRequestCode)
            }
        }
    }

    private fun checkPermission(vararg permissions: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermissions(*permissions)
        } else true
    }

    /**
     * Permissions are checked only while attached; when activity is null each one is skipped, so
     * the result is true.
     */
    private fun checkSelfPermissions(vararg permissions: String): Boolean {
        permissions.forEach {
            activity?.let { context ->
                if (ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only an answered request of requestPermission goes to its callback.
        if (requestCode != permissionRequestCode || grantResults.isEmpty()) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        // return@run leaves this block at the first denied entry, which skips hasPermission but
        // still reaches the super call below. For results GRANTED, DENIED only index 1 is
        // reported.
        run {
            grantResults.forEachIndexed { index, grantResult ->
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    // Without a host activity the rationale cannot be checked, so the denial goes
                    // to lossPermission.
                    if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permissions[index])) {
                        mPermissionCallBack?.showPrompt()
                    } else {
                        mPermissionCallBack?.lossPermission()
                    }
                    return@run
                }
            }
            mPermissionCallBack?.hasPermission()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    interface PermissionCallBack{
        //拒绝权限
        fun lossPermission()
        //已有权限
        fun hasPermission()
        //不再提示
        fun showPrompt()
    }

    protected abstract fun getLayoutID() : Int

    protected abstract fun initPresenter() : P

    protected abstract fun initView()

    override fun showLoading(content: String) {
        try {
            activity?.let {
                progressDialog = BaseDialog.getInstance().showLoadingProgressDialog(it, content)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    override fun hideLoading() {
        // Unlike the activity version, this does not check whether the host is finishing, and a
        // null or hidden dialog is left alone.
        if (progressDialog?.isShowing==true) {
            progressDialog?.dismiss()
        }
    }

    override fun toastSuccess(content: String) {
        try {
            activity?.let {
                BaseDialog.getInstance().showToastSuccess(it,content)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    override fun toastFail(msg: String) {
        try {
            activity?.let {
                BaseDialog.getInstance().showToastFail(it,msg)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    /**
     * Uses the same mapping as the activity base: known failures get fixed messages, and others
     * get their own message, with null turned into the text null.
     */
    override fun toastError(e: Throwable) {
        val message = when(e){
            is JsonSyntaxException->{
                "后台数据出错"
            }
            is UnknownHostException ->{
                "网络异常，请检查网络连接"
            }
            is SocketException ->{
                "连接异常"
            }
            is SocketTimeoutException ->{
                "连接超时"
            }
            is HttpException->{
                "网络连接出错"
            }
            else ->{
                e.message+""
            }
        }

        try {
            activity?.let {
                BaseDialog.getInstance().showToastError(it,message)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    override fun noNetWork() {
        try {
            activity?.let {
                BaseDialog.getInstance().showToastTextDialog(it,"网络异常，请检查网络连接")
            }
        }catch (ignored : java.lang.Exception){ }

    }

    override fun onPause() {
        // Passes the current isVisible value with the pause mark before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(javaClass.name, isVisible)
        super.onPause()
    }

    /**
     * Begin and end marks surround super.onResume, and onStart below follows the same pattern.
     */
    override fun onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(javaClass.name, "com.cynero.kskd.base.BaseAppFragment")
        super.onResume()
        NBSFragmentSession.fragmentSessionResumeEnd(javaClass.name, "com.cynero.kskd.base.BaseAppFragment")
    }

    override fun onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(javaClass.name, "com.cynero.kskd.base.BaseAppFragment")
        super.onStart()
        NBSFragmentSession.fragmentStartEnd(javaClass.name, "com.cynero.kskd.base.BaseAppFragment")
    }

}
