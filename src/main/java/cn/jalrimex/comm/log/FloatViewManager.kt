/*
 * Shows a draggable overlay view above other apps through the WindowManager, reports taps to one
 * registered listener, and checks or opens the overlay permission. getInstance keeps a single
 * manager in a static field, holding the first context it was given. createFloatView inflates the
 * layout, builds the window params and adds the view. Its touch listener moves the window while
 * the finger drags, and calls doClickWindow when the finger lifts within 10 px of where it went
 * down. removeFloatView detaches and clears the view, so the next createFloatView inflates it
 * again, and isAddFloatView follows whether the view is attached.
 */
package cn.jalrimex.comm.log

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import cn.jalrimex.comm.R
import cn.jalrimex.comm.util.Common
import cn.jalrimex.comm.util.LUtil

/**
 * desc:管理所有窗口的管理类。
 */
class FloatViewManager private constructor(context: Context) {

    /**
     * Set true after addView succeeds in createFloatView and false in removeFloatView;
     * createFloatView itself does not read it.
     */
    var isAddFloatView: Boolean = false

    private var mWindowManager: WindowManager? = null

    /**
     * Inflated lazily in createFloatView and reused while non-null; set back to null on removal.
     */
    private var mFloatView: View? = null

    val context: Context

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, the origin for both drag offsets and
     * the tap test on ACTION_UP.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f

    /**
     * Window position captured at ACTION_DOWN; each ACTION_MOVE adds the total finger offset to
     * these rather than to the current position, so truncation from toInt does not build up across
     * moves.
     */
    private var paramX: Int = 0
    private var paramY: Int = 0

    private var clickListener: OnSuspensionViewClickListener? = null

    init {
        this.context = context
    }


    /**
     * Description:WindowManager.LayoutParams 这个类用来对LayoutParams进行设置
     * 系统的WindowManager可以创建系统级别的window，系统级别的window不需要焦点，不需要触摸
     */
    @SuppressLint("RtlHardcoded", "ClickableViewAccessibility")
    fun createFloatView() {
        if (null == mFloatView) {
            // Inflated with a null parent because the window manager, not a view group, becomes
            // the view's parent when it is added.
            mFloatView = LayoutInflater.from(context).inflate(R.layout.float_window_widget, null)
        }
        mFloatView?.isClickable = true
        val wmParams = WindowManager.LayoutParams()
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        LUtil.i("mWindowManager--->" + mWindowManager)
        //设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0新特性
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            // TYPE_APPLICATION_OVERLAY only exists from API 26, so older releases use
            // TYPE_SYSTEM_ALERT.
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888

        //不获取焦点，窗口外的触摸事件交给后面的窗口处理
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        ///悬浮窗默认显示以左上角为起始坐标
        wmParams.gravity = Gravity.LEFT or Gravity.TOP
        //悬浮窗的开始位置，因为设置的是从左上角开始，所以屏幕左上角是x=0;y=0
        wmParams.x = Common.W / 5 * 4
        // Divides first in integer arithmetic, e.g. on 1080x1920, 1080/5*4 = 864 and 1920/5*4 =
        // 1536, putting the view's top-left four fifths across and down.
        wmParams.y = Common.H / 5 * 4

        ///设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // The listener closes over this call's wmParams, so drags mutate the same params object
        // that was passed to addView.
        mFloatView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> //获取相对屏幕的坐标，即以屏幕左上角为原点
                    {
                        lastX = event.rawX
                        lastY = event.rawY
                        paramX = wmParams.x
                        paramY = wmParams.y
                    }
                    MotionEvent.ACTION_UP -> {
                        //任一方向的移动距离大于10时即不算点击
                        val moved = (Math.abs(event.rawX - lastX) > 10
                                || Math.abs(event.rawY - lastY) > 10) //将移动距离控制在10
                        if (!moved) {
                            doClickWindow()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        //移动的距离
                        val offsetX = event.rawX - lastX
                        val offsetY = event.rawY - lastY
                        // Example: paramX 864, down at rawX 900, now at rawX 950.7, giving 864 +
                        // 50.7 = 914.7, which toInt truncates to 914.
                        wmParams.x = (paramX + offsetX).toInt()
                        wmParams.y = (paramY + offsetY).toInt()
                        // Repositions the already-added window once per move event.
                        mWindowManager?.updateViewLayout(mFloatView, wmParams)
                    }
                    else -> {
                    }
                }
                // Consuming every event keeps MOVE and UP coming after DOWN; taps reach the
                // listener only through doClickWindow, not the view's own click handling.
                return true
            }
        })
        mWindowManager?.addView(mFloatView, wmParams)
        // Set only after addView returns, so an exception from addView leaves the flag false.
        isAddFloatView = true
    }

    /**
     * 当点击浮窗时会调用
     */
    private fun doClickWindow() {
        // With no listener registered, taps are ignored.
        if (clickListener != null) {
            clickListener!!.onClick()
        }
    }

    /**
     * Description:移除悬浮窗
     */
    fun removeFloatView() {
        // Repeat calls do nothing once the view is cleared, and nulling it makes the next
        // createFloatView inflate a fresh view.
        if (mFloatView != null) {
            mWindowManager?.removeView(mFloatView)
            mFloatView = null
            isAddFloatView = false
        }
    }

    /**
     * 是否拥有使用悬浮窗功能的权限
     *
     * @param sdk     当前SDK
     * @return 是否拥有权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isFloatWindowOpAllowed(sdk: Int): Boolean {
        // From API 19 the op state is asked of AppOpsManager; below that the result comes from the
        // application flags.
        return if (sdk >= Build.VERSION_CODES.KITKAT) {
            checkOp(sdk, 24) // 24定义了OP_SYSTEM_ALERT_WINDOW
        } else {
            // True only when bit 27 (value 1 shl 27) is set in applicationInfo.flags.
            context.applicationInfo.flags and (1 shl 27) ==
                    1 shl 27
        }
    }

    /**
     * 在4.4以上 等同于AppOpsManager.checkOp
     * 无非是通过反射实现调用
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun checkOp(sdk: Int, op: Int): Boolean {
        // Below KITKAT the method skips the lookup and returns false.
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            try {
                // Finds checkOp(int, int, String) by reflection; Binder.getCallingUid returns this
                // process's own uid when it is not handling an incoming binder call.
                val method = manager.javaClass.getDeclaredMethod("checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                val result = method.invoke(manager, op, Binder.getCallingUid(), context.packageName) as Int
                // Any mode other than MODE_ALLOWED counts as not allowed, and reflection failures
                // are printed and end in false.
                return result == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return false
    }

    /**
     * Description:跳转到权限设置界面
     */
    fun goPermissionSettings(activity: Activity) {
        //针对小米获取本应用权限的地放
        try {
            // Tries a vendor-specific permission editor first, then an alternate activity class in
            // the same package, then the standard app details screen, each step reached only on
            // ActivityNotFoundException.
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            // NEW_TASK is needed because the stored context, not necessarily an Activity, starts
            // the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("extra_pkgname", context.packageName)
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {

            try {
                val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("extra_pkgname", context.packageName)
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The package URI selects this app's own details page.
                val uri = Uri.fromParts("package", context.packageName, null)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = uri
                context.startActivity(intent)
            }

        }

    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    fun setOnSuspensionViewClickListener(listener: OnSuspensionViewClickListener) {

        this.clickListener = listener

    }


    /**
     * Implemented by callers to react to a tap on the floating view.
     */
    interface OnSuspensionViewClickListener {
        fun onClick()
    }


    companion object {
        @SuppressLint("StaticFieldLeak")
        private var mFloatViewManager: FloatViewManager? = null

        /**
         * Only the first call's ctx is stored; later calls return the same instance and ignore
         * their argument.
         */
        fun getInstance(ctx: Context): FloatViewManager {
            if (mFloatViewManager == null)
                mFloatViewManager = FloatViewManager(ctx)
            return mFloatViewManager!!
        }
    }
}
