/*
 * Base activity that builds its screen from subclass hooks, attaches a presenter, and runs a
 * runtime-permission flow that reports through one stored PermissionCallBack. onCreate calls
 * getLayoutID, initPresenter and initView in that order, so the presenter already has its
 * lifecycle owner when initView runs. requestPermission stores the callback and then either
 * reports at once or asks the system. The system's answer arrives in onRequestPermissionsResult
 * and goes to one of the callback's methods. The view-interface toast and loading methods do
 * nothing here; noNetWork shows a text dialog through BaseDialog.
 */
package com.cynero.kskd.base

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import cn.jalrimex.comm.util.Common
import com.trello.rxlifecycle3.components.support.RxFragmentActivity

abstract class BaseAppFragmentActivity<P : BasePresenter<T>, T : BaseContract.IView> : RxFragmentActivity(), BaseContract.IView {


    protected var mPresenter: P? = null

    protected var mActivity: Activity? = null

    /**
     * Only the most recent callback is kept, so a second requestPermission made before the first
     * result arrives takes over that result.
     */
    private var mPermissionCallBack: PermissionCallBack? = null

    private val permissionRequestCode = 0x440

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        setContentView(getLayoutID())
        mPresenter = initPresenter()
        mPresenter?.setLifecycleOwner(this)
        Common.initScreenWandH(this)
        initView()
    }

    /**
     * 获取布局资源文件ID
     *
     */
    protected abstract fun getLayoutID(): Int

    /**
     * 初始化
     *
     */
    protected abstract fun initPresenter(): P

    /**
     * 初始化视图
     *
     */
    protected abstract fun initView()

    /**
     * 权限回调
     *
     */
    interface PermissionCallBack {

        /**
         * 已经获得权限
         *
         */
        fun hasPermission()

        /**
         * 允许弹框
         *
         */
        fun showPrompt()

        /**
         * 未获得权限
         *
         */
        fun lossPermission()
    }

    /**
     * 请求权限
     *
     * @param callBack [PermissionCallBack] 回调
     * @param permissions 一个或者多个权限
     */
    protected fun requestPermission(callBack: PermissionCallBack, vararg permissions: String) {
        mPermissionCallBack = callBack
        // 检测权限
        if (checkPermission(*permissions)) {
            // With no permissions passed, checkSelfPermissions finds nothing denied, so
            // hasPermission fires at once without asking the system.
            mPermissionCallBack?.hasPermission()
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode)
        }
    }

    /**
     * 检测权限
     *
     * @param permission 一个或者多个权限
     */
    private fun checkPermission(vararg permission: String): Boolean {
        // 6.0以上才检测权限，否则默认获取了权限，比如6.0以下在清单中申请的权限
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermissions(*permission)
        } else true
    }

    /**
     * ActivityCompat.checkSelfPermission
     */
    private fun checkSelfPermissions(vararg permission: String): Boolean {
        for (onePermission in permission) {
            // Stops at the first permission not granted. For example, with CAMERA granted and
            // STORAGE denied it returns false, and the whole set is requested again, CAMERA
            // included.
            if (ActivityCompat.checkSelfPermission(this, onePermission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * [ActivityCompat.requestPermissions] 结果回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var permissionGrant = true
        for (grantResult in grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                // Only the first denied entry is examined before the break, so indexOf, which
                // finds the first DENIED value, points at this same entry.
                permissionGrant = false
                // 判断是否勾选禁止后不再询问
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[grantResults.indexOf(grantResult)])) {
                    mPermissionCallBack?.showPrompt()
                } else {
                    mPermissionCallBack?.lossPermission()
                }
                break
            }
        }
        // Stays true only when no entry is DENIED, which includes an empty grantResults array.
        if (permissionGrant) {
            mPermissionCallBack?.hasPermission()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     *
     * Class override method
     */

    override fun toastSuccess(content: String) {}

    override fun toastError(e: Throwable) {}

    override fun toastFail(msg: String) {}

    override fun showLoading(content: String) {}

    override fun hideLoading() {}

    override fun noNetWork() {
        // Any exception from building or showing the dialog is swallowed, so the call never
        // throws.
        try {
            if (mActivity != null) {
                BaseDialog.instance.showToastTextDialog(this, "网络异常，请检查网络连接")
            }
        } catch (e: Exception) {

        }
    }
}
