/*
 * Wraps one legacy Camera for card scanning. openCamera opens it and picks a preview size close to
 * the screen ratio, and getLayoutParam sizes the preview view to that ratio. startPreview binds a
 * SurfaceTexture, and after actionDetect the callback receives each frame. The open camera and the
 * chosen preview size are the shared state, so the other methods do nothing, or work with zero
 * sizes, until openCamera succeeds. closeCamera releases the camera and can be called repeatedly.
 */
package cn.jalrimex.kskd.faceppidcard

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.DisplayMetrics
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import cn.jalrimex.kskd.faceppidcard.util.Util

/**
 * 身份证扫描用的后置摄像头。isVertical 为 true 时界面是竖屏，预览画面转 90 度显示。
 */
class ICamera(private val isVertical: Boolean) {

    /**
     * Null before openCamera, after a failed open and after closeCamera. Every use goes through
     * ?., so in those states the calls do nothing.
     */
    private var mCamera: Camera? = null

    /** 预览尺寸（相机坐标，横向） */
    var cameraWidth = 0
    var cameraHeight = 0

    /**
     * 打开后置摄像头并按屏幕比例设好预览尺寸，失败时返回 null
     */
    fun openCamera(activity: Activity): Camera? {
        return try {
            val camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
            mCamera = camera
            val metrics = screen(activity)
            val parameters = camera.parameters
            // The screen size is passed unchanged, and Util works out which side is long, so the
            // choice does not depend on orientation.
            val size = Util.getNearestRatioSize(parameters, metrics.widthPixels, metrics.heightPixels)
            cameraWidth = size.width
            cameraHeight = size.height
            parameters.setPreviewSize(cameraWidth, cameraHeight)
            if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            camera.setDisplayOrientation(getCameraAngle(activity))
            // Parameters are a copy, and the changes above take effect only when written back
            // here.
            camera.parameters = parameters
            camera
        } catch (e: Exception) {
            e.printStackTrace()
            // Releases a camera that opened before a later step failed, so it is not left held.
            closeCamera()
            null
        }
    }

    /**
     * 预览控件的尺寸：铺满屏幕宽度（横屏时铺满高度），高宽比与预览画面一致，居中
     */
    fun getLayoutParam(activity: Activity): ViewGroup.LayoutParams {
        val metrics = screen(activity)
        // Needs a successful openCamera first, because with cameraHeight still 0 the ratio is not
        // a usable number. For example, a 1920x1080 preview on a portrait screen 1080 wide gives a
        // view 1080 by 1920.
        val ratio = cameraWidth.toFloat() / cameraHeight
        val params = if (isVertical) {
            RelativeLayout.LayoutParams(metrics.widthPixels, (metrics.widthPixels * ratio).toInt())
        } else {
            RelativeLayout.LayoutParams((metrics.heightPixels * ratio).toInt(), metrics.heightPixels)
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        return params
    }

    fun startPreview(surfaceTexture: SurfaceTexture?) {
        try {
            mCamera?.setPreviewTexture(surfaceTexture)
            mCamera?.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 每一帧预览数据交给 callback
     */
    fun actionDetect(callback: Camera.PreviewCallback) {
        // Frames arrive in the camera's landscape orientation, sized cameraWidth by cameraHeight.
        mCamera?.setPreviewCallback(callback)
    }

    fun autoFocus() {
        // Starts one focus pass with no result callback.
        mCamera?.autoFocus(null)
    }

    fun closeCamera() {
        mCamera?.let {
            // The frame callback is cleared before stopping, so no further frames reach it.
            // mCamera is then nulled, so later calls do nothing.
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        mCamera = null
    }

    /**
     * 后置摄像头画面需要顺时针旋转多少度才与当前屏幕方向一致
     */
    fun getCameraAngle(context: Context?): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info)
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val degrees = when (windowManager?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // For a sensor mounted at 90 degrees, this gives 90 on an unrotated portrait screen and 0
        // at ROTATION_90. Adding 360 keeps the value non-negative before the modulo.
        return (info.orientation - degrees + 360) % 360
    }

    private fun screen(activity: Activity): DisplayMetrics {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics
    }
}
