/*
 * Serves as the base screen for activities paired with a presenter. onCreate sets the layout,
 * builds the presenter from the subclass, hands it this activity as lifecycle owner and then calls
 * initView, so subclasses supply getLayoutID, initPresenter and initView and can rely on that
 * order. Runtime permissions go through requestPermission, which stores one callback that
 * onRequestPermissionsResult answers later. The BaseContract.IView methods show loading, toast and
 * no-network dialogs through BaseDialog on mActivity, and they swallow any exception those calls
 * throw.
 */
package com.cynero.kskd.base

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import com.google.gson.JsonSyntaxException
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.cynero.kskd.net.ConnectionLiveData
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

abstract class BaseAppCompatActivity<P : BasePresenter<T>, T : BaseContract.IView> : RxAppCompatActivity(), BaseContract.IView {

    /**
     * Set to this at the start of onCreate, and every dialog method does nothing while it is still
     * null.
     */
    var mActivity : RxAppCompatActivity? = null
        protected set

    var mPresenter : P? = null
        protected set

    protected var savedInstanceState: Bundle? = null

    /**
     * Holds the last dialog returned by showLoading so that hideLoading can dismiss it.
     */
    private var progressDialog : Dialog? = null

    /**
     * Only one callback is kept, so a second requestPermission call before the first answer
     * replaces it, and the first caller is never told.
     */
    private var mPermissionCallBack: PermissionCallBack? = null
    /**
     * Tags requests made here so that onRequestPermissionsResult can tell them apart from requests
     * made elsewhere.
     */
    private val permissionRequestCode = 1099

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this

        // Observed with this activity as owner, so it stops with the activity; each emitted false
        // shows the no-network dialog, and true does nothing.
        ConnectionLiveData(this).observe(this, Observer {
            if (!it){
                noNetWork()
            }
        })

        setContentView(getLayoutID())
        mPresenter = initPresenter()
        mPresenter?.setLifecycleOwner(this)
        // Stored before initView so that subclasses can read the restored state there.
        this.savedInstanceState = savedInstanceState
        initView()
    }

    /**
     * Answers at once with hasPermission when every permission is already granted; otherwise the
     * system dialog is shown and the answer arrives in onRequestPermissionsResult.
     */
    fun requestPermission(callBack: PermissionCallBack, vararg permissions: String) {
        mPermissionCallBack = callBack
        if (checkPermission(*permissions)) {
            mPermissionCallBack?.hasPermission()
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install time, so the check passes without
     * asking.
     */
    private fun checkPermission(vararg permissions: String): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermissions(*permissions)
        } else true
    }

    /**
     * Stops at the first permission that is not granted, and an empty list passes.
     */
    private fun checkSelfPermissions(vararg permissions: String): Boolean {
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                return false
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
        var permissionGrant = true
        // Only the first denied permission is reported
        for (index in grantResults.indices) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                // A denial with no rationale to show means the user chose not to be asked again,
                // so showPrompt is called; otherwise the plain denial goes to lossPermission. For
                // results GRANTED, DENIED, DENIED only index 1 is checked.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                    mPermissionCallBack?.showPrompt()
                } else {
                    mPermissionCallBack?.lossPermission()
                }
                permissionGrant = false
                break
            }
        }
        // permissionGrant is still true here only when no entry was denied.
        if (permissionGrant)
            mPermissionCallBack?.hasPermission()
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
            mActivity?.let {
                progressDialog = BaseDialog.getInstance().showLoadingProgressDialog(it, content)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    /**
     * Dismisses the dialog only when it is showing and the activity is not finishing.
     */
    override fun hideLoading() {
        if (mActivity != null && progressDialog != null) {
            if (progressDialog!!.isShowing){
                if (!mActivity!!.isFinishing){
                    progressDialog!!.dismiss()
                }
            }

        }
    }

    override fun toastSuccess(content: String) {
        try {
            mActivity?.let {
                BaseDialog.getInstance().showToastSuccess(it,content)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    override fun toastFail(msg: String) {
        try {
            mActivity?.let {
                BaseDialog.getInstance().showToastFail(it,msg)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    /**
     * Maps known network and parsing failures to fixed messages; any other throwable shows its own
     * message, and a null message becomes the text null through the string concatenation.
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
            mActivity?.let {
                BaseDialog.getInstance().showToastError(it,message)
            }
        }catch (ignored : java.lang.Exception){ }
    }

    override fun noNetWork() {
        try {
            mActivity?.let {
                BaseDialog.getInstance().showToastTextDialog(it,"网络异常，请检查网络连接")
            }
        }catch (ignored : java.lang.Exception){ }

    }
}
