/*
 * Shows a file from a URL inside the activity's rootLayout through FileDisplayUtil. initView
 * injects pageTitle and fileUrl via ARouter and sets the title. It then builds the FileDisplayUtil
 * with a listener that calls displayFile when the display status arrives. It calls init at once if
 * write storage is granted, or later from onRequestPermissionsResult once the grant comes back.
 * onDestroy resets the util before the base teardown, and the other lifecycle overrides only wrap
 * their base calls with NBS tracing hooks.
 */
package com.cynero.kskd.x5

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat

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
import com.cynero.kskd.base.BaseContract
import com.cynero.kskd.base.BasePresenter
import com.cynero.kskd.util.FileDisplayUtil
import com.cynero.kskd.widget.TitleView

/**
 * 文件在线预览
 */
@NBSInstrumented
@Route(path = "/x5/file_display")
class FileDisplayActivity : BaseAppCompatActivity<BasePresenter<BaseContract.IView>, BaseContract.IView>(), BaseContract.IView {

    @JvmField
    var _nbs_trace: NBSTraceUnit? = null

    /**
     * 页面标题
     */
    @Autowired(name = "pageTitle")
    lateinit var pageTitle: String

    /**
     * 文件地址
     */
    @Autowired(name = "fileUrl")
    lateinit var fileUrl: String

    /**
     * 文件对象
     */
    var fileDisplayUtil: FileDisplayUtil? = null

    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request apart from
     * others.
     */
    val REQUEST_EXTERNAL_STORAGE = 0x01
    /**
     * Both read and write storage are requested, but only the write grant is checked before init.
     */
    val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun initPresenter(): BasePresenter<BaseContract.IView> = BasePresenter(this, this)

    override fun initView() {
        // Must run before pageTitle or fileUrl are read, since a missing extra leaves these
        // lateinit fields unset and reading them throws UninitializedPropertyAccessException.
        ARouter.getInstance().inject(this)
        // Both branches pass the same text in effect, since an empty pageTitle equals the empty
        // literal.
        if (pageTitle.isNotEmpty()) {
            findViewById<TitleView>(R.id.title_view).setTitleContent(pageTitle)
        } else {
            findViewById<TitleView>(R.id.title_view).setTitleContent("")
        }
        // The listener reaches the util through the field, so it depends on this assignment having
        // finished before a status is reported.
        fileDisplayUtil = FileDisplayUtil(this, findViewById<FrameLayout>(R.id.rootLayout), fileUrl, object : FileDisplayUtil.OnFileResponseListener {
            override fun getFileStatus(displayStatus: Int) {
                // Statuses are compared against the values returned by getStatusDisplay and the
                // progress getters, not against fixed numbers.
                if (displayStatus == getStatusDisplay()) {
                    fileDisplayUtil?.let {
                        fileDisplayUtil?.displayFile()
                    }
                } else if (displayStatus == getStatusShowProgress()) {
                } else if (displayStatus == getStatusHideProgress()) {
                }
            }
        })
        // A failure while checking or requesting the permission, or inside init, is printed and
        // swallowed, leaving the page without a file.
        try {
            val permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The request is answered asynchronously, so init waits for
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            } else {
                fileDisplayUtil?.init()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rechecks the permission instead of reading grantResults, so an empty result array from a
     * cancelled dialog simply skips init.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once the user grants storage, the file is fetched as when it was granted already.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) fileDisplayUtil?.init()
    }

    override fun onDestroy() {
        // Reset runs before the base teardown and is skipped if the util was never built.
        fileDisplayUtil?.reset()
        super.onDestroy()
    }

    /**
     * The layout must contain title_view and rootLayout, which initView looks up by id.
     */
    override fun getLayoutID(): Int = R.layout.activity_file_display

    override fun onCreate(bundle: Bundle?) {
        // Tracing starts before super.onCreate so the base class's setup falls inside the trace.
        NBSTraceEngine.startTracing(javaClass.name)
        super.onCreate(bundle)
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
        NBSApplicationStateMonitor.getInstance().activityStopped(javaClass.name)
        super.onStop()
    }

}
