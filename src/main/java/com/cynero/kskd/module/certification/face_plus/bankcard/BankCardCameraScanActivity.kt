/*
 * Runs a live bank-card scan: the back camera feeds preview frames into a one-slot queue, and a
 * background DecodeThread rotates each frame, reads the card number inside the on-screen indicator
 * and compares reads across frames. A number is accepted in one of three ways: a single read at or
 * above maxConfidence, the same string seen listSameNum times among the recent confident reads, or
 * a per-digit weighted vote for one number length passing confidenceSumThreshold. Once a number is
 * accepted, the cropped frame is cached as a JPEG, the presenter is asked for the card's details,
 * and getBankCardInfoSuccess returns them as JSON together with the shown number. onResume opens
 * the camera and starts a decoder, and onPause stops both.
 */
package com.cynero.kskd.module.certification.face_plus.bankcard

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.YuvImage
import android.hardware.Camera
import android.util.SparseArray
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.RelativeLayout

import cn.jalrimex.comm.util.ImageUtil
import cn.jalrimex.comm.util.LUtil
import cn.jalrimex.kskd.faceppidcard.util.RotaterUtil
import cn.jalrimex.kskd.faceppidcard.util.Util

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.megvii.bankcard.BankCardRecognition
import com.megvii.bankcard.bean.BankCardResult
import com.cynero.kskd.R
import com.cynero.kskd.base.BaseAppCompatActivity
import com.cynero.kskd.config.ProjectGlobal
import com.cynero.kskd.extended.clickWithTrigger
import com.cynero.kskd.module.certification.step.card.BankCardScanInfo
import com.cynero.kskd.util.StatusBarUtil

import kotlinx.android.synthetic.main.activity_bankcard_camera_scan.*

import java.io.ByteArrayOutputStream
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque

@Route(path = "/certification/face_plus/bankcard_camera_scan")
class BankCardCameraScanActivity : BaseAppCompatActivity<BankCardCameraScanPresenter, BankCardCameraScanContract.View>()
        , BankCardCameraScanContract.View, TextureView.SurfaceTextureListener, Camera.PreviewCallback {

    /**
     * Set by onPause and cleared by onResume; the decode thread checks it after each frame it
     * takes and leaves its loop when it is set.
     */
    private var mHasSuccess: Boolean = false
    private var mDecoder: DecodeThread? = null
    /**
     * Created with capacity 1 in initSdk only after the camera permission is granted. While it is
     * null, onPreviewFrame drops every frame and a DecodeThread ends at once.
     */
    private var mFrameDataQueue: BlockingQueue<ByteArray>? = null
    private var mHasSurface: Boolean = false
    private var mCamera: Camera? = null
    private var mRecognition: BankCardRecognition? = null
    /**
     * Computed once per resume in initLayout. It sets the preview's display orientation and is
     * also the angle the decode thread rotates raw frames by, so both views of the image stay in
     * step.
     */
    private var angle: Int = 0
    // 采集图片的尺寸
    private var mBestPreviewSize: Camera.Size? = null
    /**
     * Window of recent confident reads that getNum checks. A read is appended before the check,
     * and the oldest is dropped afterwards when the size is listSum, so getNum sees at most 6
     * entries.
     */
    private var cardNumbers = ArrayList<String>()
    /**
     * Keyed by the length of the read string. Each row is one character position, with 11 columns:
     * digits 0 to 9 and column 10 for a space. A cell sums the cube of that character's confidence
     * over all frames.
     */
    private var cardNumbersCount: SparseArray<Array<FloatArray>> = SparseArray<Array<FloatArray>>()
    private var cardNumbersBest: SparseArray<Array<FloatArray>> = SparseArray<Array<FloatArray>>()
    /**
     * Sum of frame confidences per string length. The vote uses the length with the largest sum.
     */
    private var cardNumberConf: SparseArray<Float> = SparseArray<Float>()

    /**
     * listSum and listSameNum drive getNum; confidenceSumThreshold gates the per-digit vote;
     * mConfidence is the minimum for showing and counting a read; maxConfidence accepts a single
     * read outright.
     */
    private val listSum = 6
    private val listSameNum = 3
    private val confidenceSumThreshold = 15
    private val mConfidence = 0.80f// 识别银行卡置信度
    private val maxConfidence = 0.99f// 超过此置信度直接返回结果

    override fun getLayoutID(): Int {
        return R.layout.activity_bankcard_camera_scan
    }

    override fun initPresenter(): BankCardCameraScanPresenter {
        return BankCardCameraScanPresenter(this, this)
    }

    override fun initView() {
        StatusBarUtil.setTransparent(this)
        val layoutParams = toolbar_back.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this)
        toolbar_back.layoutParams = layoutParams

        // The recognizer and frame queue are only built when the permission is granted; otherwise
        // frames are never decoded.
        requestPermission(object : BaseAppCompatActivity.PermissionCallBack {
            override fun hasPermission() {
                initSdk()
            }

            override fun lossPermission() {
                toastFail("请打开拍摄权限")
            }

            override fun showPrompt() {
                toastFail("请打开拍摄权限")
            }

        }, Manifest.permission.CAMERA)

        toolbar_back.clickWithTrigger {
            finish()
        }

        // A tap cancels any running focus and switches to one-shot auto focus, replacing the
        // continuous mode chosen in initLayout until the next resume.
        bankcardscan_layout_surface.clickWithTrigger {
            if (mCamera != null) {
                try {
                    mCamera!!.cancelAutoFocus()
                    val parameters = mCamera!!.parameters
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                    mCamera!!.parameters = parameters
                    mCamera!!.autoFocus(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        bankcardscan_layout_surface.setSurfaceTextureListener(this)
    }

    /**
     * 初始化sdk
     */
    private fun initSdk() {
        mRecognition = BankCardRecognition(this)
        // The model comes from a raw resource and is loaded into the recognizer before any frame
        // can be decoded.
        mRecognition?.init(Util.readModel(this, R.raw.bankcardmodel))
        // With capacity 1, offer() refuses new frames while one is still waiting, so the decoder
        // always works on a recent frame and never builds a backlog.
        mFrameDataQueue = LinkedBlockingDeque(1)
    }


    override fun onResume() {
        super.onResume()
        try {
            // Reset before a new DecodeThread starts, so the stop flag left by onPause does not
            // end the new thread at its first frame.
            mHasSuccess = false
            cardNumbers.clear()
            mDecoder = DecodeThread()
            mDecoder!!.start()
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)
            initLayout()
            // A surface kept from before the pause, or from before the permission was granted,
            // gets no new availability callback, so the preview starts here.
            if (bankcardscan_layout_surface.isAvailable) {
                onSurfaceTextureAvailable(bankcardscan_layout_surface.surfaceTexture, 0, 0)
            }
        } catch (exception: Exception) {
            toastFail("打开摄像头失败")
        }
    }

    override fun onPause() {
        super.onPause()
        // Setting this makes the decode thread leave its loop at the next frame it takes, and the
        // interrupt wakes it from take(), as no more frames arrive. It is joined before the vote
        // tables are cleared. onResume resets the flag and starts a fresh DecodeThread.
        mHasSuccess = true
        mDecoder?.interrupt()
        mDecoder?.join()
        // Clearing only after the join means the finished thread can no longer be writing to these
        // tables.
        cardNumbersCount.clear()
        cardNumbersBest.clear()
        cardNumberConf.clear()

        if (mCamera != null) {
            // 关闭相机事件回调接口
            mCamera?.setPreviewCallback(null)
            // 停止相机预览
            mCamera?.stopPreview()
            // 释放相机资源
            mCamera?.release()
            mCamera = null
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            if (mDecoder != null) {
                mDecoder?.interrupt()
                mDecoder?.join()
                mDecoder = null
            }
            // Released only after the decoder has been joined, so no recognize call can still be
            // running.
            if (mRecognition != null) {
                mRecognition?.release()
                mRecognition = null
            }

        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    private fun initLayout() {
        val width = windowManager.defaultDisplay.width
        val height = windowManager.defaultDisplay.height
        if (mCamera != null) {
            val parameters = mCamera!!.parameters
            //设置预览照片的大小
            mBestPreviewSize = Util.getNearestRatioSize(parameters, width, height)
            val previewWidth = mBestPreviewSize?.width
            val previewHeight = mBestPreviewSize?.height
            if (previewWidth != null &&
                    previewHeight != null) {
                parameters.setPreviewSize(previewWidth, previewHeight)
                // Sizes the view to the preview's aspect ratio with the sides swapped for
                // portrait. Example: a 1920x1080 preview on a 1920-pixel-tall screen gives 1920 /
                // (1920/1080) = 1080 pixels wide.
                val viewWidth = height * 1.0f / (previewWidth * 1.0f / previewHeight)
                val layoutParams = RelativeLayout.LayoutParams(
                        viewWidth.toInt(), height)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                bankcardscan_layout_surface.layoutParams = layoutParams
                // The indicator gets the same size and position as the preview, so its fractional
                // boxes line up with the preview image.
                bank_id_card_indicator.layoutParams = layoutParams
            }

            if (parameters.supportedFocusModes.contains(
                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }

            angle = getCameraAngle()
            mCamera!!.setDisplayOrientation(angle)
            mCamera!!.parameters = parameters
        }
    }

    /**
     * Turns the display rotation into the camera's display orientation. Example: for a camera with
     * orientation 90 and the screen at ROTATION_0, the back-facing branch gives (90 - 0 + 360) %
     * 360 = 90.
     */
    private fun getCameraAngle(): Int {
        var rotateAngle = 0
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info)
        // 摄像头顺时针旋转到显示屏的角度
        val rotateDegrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // 根据顺时针旋转的角度转换得到相机旋转角度
        rotateAngle = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + rotateDegrees) % 360) % 360
        } else {
            (info.orientation - rotateDegrees + 360) % 360
        }
        return rotateAngle
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (mFrameDataQueue != null) {
            if (data != null) {
                // Runs on the camera's callback thread and never blocks; a frame that does not fit
                // into the full queue is dropped.
                mFrameDataQueue?.offer(data)
            }
        }
    }

    /**
     * Does nothing while the camera is not open; onResume calls this again itself when the surface
     * already exists.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        if (mCamera != null) {
            mHasSurface = true
            try {
                mCamera!!.setPreviewTexture(bankcardscan_layout_surface.surfaceTexture)
                mCamera!!.setPreviewCallback(this)
                mCamera!!.startPreview()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        mHasSurface = false
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

    }

    private inner class DecodeThread : Thread() {
        override fun run() {
            try {
                while (true) {
                    // Blocks until a frame arrives. The interrupt from onPause or onDestroy ends
                    // the wait with InterruptedException, which ends the thread.
                    val data = mFrameDataQueue?.take() ?: break
                    if (mHasSuccess) {
                        break
                    }
                    val previewWidth = mBestPreviewSize!!.width
                    val previewHeight = mBestPreviewSize!!.height
                    val rotateData = RotaterUtil.rotate(data, previewWidth, previewHeight, angle)
                    // Width and height are swapped because the rotated frame is treated as turned
                    // a quarter-turn.
                    val rotatedWidth = previewHeight
                    val rotatedHeight = previewWidth
                    val indicator = bank_id_card_indicator
                    // The indicator gives fractions of its own area; multiplying by the rotated
                    // frame size turns them into pixels. Example: left 0.1 on a 1080-pixel-wide
                    // frame gives 108.
                    val boxScale = indicator.bankCardPosition
                    val box = Rect()
                    val xScale = rotatedWidth.toFloat()
                    val yScale = rotatedHeight.toFloat()
                    box.left = (boxScale!!.left * xScale).toInt()
                    box.top = (boxScale.top * yScale).toInt()
                    box.right = (boxScale.right * xScale).toInt()
                    box.bottom = (boxScale.bottom * yScale).toInt()
                    // 坐标取偶数
                    if (box.left % 2 != 0) {
                        // Each edge is moved inward to an even pixel: left 107 becomes 108, right
                        // 973 becomes 972. NV21 stores colour per 2x2 block, so even edges keep a
                        // crop on block borders.
                        box.left++
                    }
                    if (box.top % 2 != 0) {
                        box.top++
                    }
                    if (box.right % 2 != 0) {
                        box.right--
                    }
                    if (box.bottom % 2 != 0) {
                        box.bottom--
                    }
                    // Recognition uses the card-number box; the same Rect is then overwritten with
                    // the larger indicator area, which is only used for the saved JPEG.
                    var bankInfo: BankCardResult? = mRecognition?.recognizeNV21Data(rotateData, rotatedWidth, rotatedHeight, box)
                    val bankNum = bankInfo?.bankCardNumber
                    val conf = bankInfo?.confidence

                    // 按指示框位置计算截图区域
                    val cropScale = indicator.position
                    box.left = (cropScale!!.left * xScale).toInt()
                    box.top = (cropScale.top * yScale).toInt()
                    box.right = (cropScale.right * xScale).toInt()
                    box.bottom = (cropScale.bottom * yScale).toInt()
                    // 坐标取偶数
                    if (box.left % 2 != 0) {
                        box.left++
                    }
                    if (box.top % 2 != 0) {
                        box.top++
                    }
                    if (box.right % 2 != 0) {
                        box.right--
                    }
                    if (box.bottom % 2 != 0) {
                        box.bottom--
                    }

                    // Posted to the UI thread; only reads above mConfidence replace the shown
                    // number.
                    runOnUiThread {
                        if (conf != null &&
                                conf > mConfidence) {
                            bank_id_card_number.visibility = View.VISIBLE
                            bank_id_card_number.text = bankNum
                        }
                    }

                    LUtil.d("Bank Scan confidence===$conf")
                    // 超过最大阀值直接返回结果
                    if (conf != null &&
                            conf >= maxConfidence) {
                        // A single read at or above 0.99 skips both voting stages.
                        saveBankCard(rotateData, rotatedWidth, rotatedHeight, box)
                        requestBankCardInfo()
                        break
                    }
                    // A read is counted only when it passes mConfidence and has a number; weaker
                    // frames leave every table unchanged.
                    if (conf != null &&
                            conf > mConfidence &&
                            bankNum != null) {

                        // 卡号索引
                        cardNumbers.add(bankNum)
                        // Example: after reads A, B, A, C, A the string A has been seen 3 times,
                        // so it is accepted.
                        val bankNumCon = getNum(cardNumbers)
                        LUtil.d("Bank Scan bankNum===$bankNumCon")
                        if (bankNumCon != null) {
                            // 卡号采集完成
                            runOnUiThread { bank_id_card_number.text = bankNumCon }
                            saveBankCard(rotateData, rotatedWidth, rotatedHeight, box)
                            requestBankCardInfo()
                            break
                        } else {
                            if (cardNumbers.size == listSum) {
                                cardNumbers.removeAt(0)
                            }


                            // Reads of different lengths are tallied in separate tables, so a read
                            // that drops or adds a space does not mix positions with the others.
                            val numLength = bankNum.length
                            if (null == cardNumbersCount.get(numLength)) {
                                cardNumbersCount.put(numLength, Array(numLength) { FloatArray(11) })
                                cardNumbersBest.put(numLength, Array(numLength) { FloatArray(11) })
                                cardNumberConf.put(numLength, 0f)
                            }
                            // Every accepted read here has a conf between 0.8 and 0.99, so a
                            // length's sum passes confidenceSumThreshold (15) after 16 to 19 reads.
                            cardNumberConf.put(numLength, cardNumberConf.get(numLength) + conf)
                            for (i in 0 until numLength) {
                                // Example: '7' - '0' gives column 7, and a space goes to column
                                // 10.
                                val index = if (bankNum[i] != ' ') bankNum[i] - '0' else 10// 10表示空格
                                // Cubing weights strong characters far above weak ones: 0.9 adds
                                // 0.729 but 0.5 adds only 0.125.
                                cardNumbersCount[numLength][i][index] += Math.pow(bankInfo!!.characters[i].confidence.toDouble(), 3.0).toFloat()

                                // Keeps, for each position and character, the best whole-frame
                                // confidence seen so far.
                                if (cardNumbersBest[numLength][i][index] < conf) {
                                    cardNumbersBest[numLength][i][index] = conf
                                }
                            }

                            var maxKey = 0
                            for (i in 0 until cardNumberConf.size()) {
                                // Picks the length whose summed confidence is largest. Example:
                                // sums {16: 12.4, 19: 15.3} pick 19.
                                if (0 == maxKey || cardNumberConf.get(cardNumberConf.keyAt(i)) > cardNumberConf.get(maxKey)) {
                                    maxKey = cardNumberConf.keyAt(i)
                                }
                            }

                            // Only the winning length's sum is compared, so reads of other lengths
                            // do not help it pass.
                            if (cardNumberConf.get(maxKey) > confidenceSumThreshold) {
                                var frameConfidence = 0f
                                val bankCardNum = StringBuilder()
                                for (i in 0 until maxKey) {
                                    var bestIndex = 0
                                    // Column 0 is the starting best, and a later column wins only
                                    // when its total is strictly higher, so ties go to the lower
                                    // digit.
                                    for (j in 1..10) {
                                        if (cardNumbersCount[maxKey][i][j] > cardNumbersCount[maxKey][i][bestIndex]) {
                                            bestIndex = j
                                        }
                                    }
                                    // frameConfidence is used only in the log line below;
                                    // bankCardNum becomes the shown number, which the result takes.
                                    frameConfidence += cardNumbersBest[maxKey][i][bestIndex]
                                    // The winning characters are put together position by position
                                    // into the final number, with column 10 giving a space.
                                    if (bestIndex == 10) {
                                        bankCardNum.append(' ')
                                    } else {
                                        bankCardNum.append(bestIndex)
                                    }
                                }
                                LUtil.d("Bank Scan sp-bankcard===" + (frameConfidence / maxKey) + " bankCardNum===" + bankCardNum)
                                runOnUiThread { bank_id_card_number.text = bankCardNum }

                                // The number is shown, the crop is saved and the presenter is
                                // called, all in that order, before the loop ends.
                                saveBankCard(rotateData, rotatedWidth, rotatedHeight, box)
                                requestBankCardInfo()
                                break
                            }
                        }
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 判断卡号出现次数是否达到listSameNum次
     */
    private fun getNum(cardNumbers: ArrayList<String>): String? {
        // Counts how often each string occurs in the window and returns one that reaches
        // listSameNum.
        val cardMap = HashMap<String, Int>(6)
        var iter = 0
        for (cardNumber in cardNumbers) {
            if (cardMap[cardNumber] != null) {
                cardMap.put(cardNumber, cardMap[cardNumber]!! + 1)
            } else {
                iter++
                if (iter >= listSum - listSameNum + 1) {
                    // Stops early and returns null once a fourth distinct string appears (listSum
                    // - listSameNum + 1 = 4). Example: reads A, B, C, D give null even if a later
                    // read would repeat A.
                    return null
                }
                cardMap.put(cardNumber, 1)
            }
        }
        for ((key, value) in cardMap) {
            if (value >= listSameNum) {
                return key
            }
        }

        return null
    }

    /**
     * The frame is already rotated, so rotatedWidth/rotatedHeight are the swapped sizes. Nothing
     * is saved once mCamera is null, and errors are only printed.
     */
    private fun saveBankCard(data: ByteArray, rotatedWidth: Int, rotatedHeight: Int, rect: Rect) {
        try {
            if (mCamera != null &&
                    mCamera?.parameters != null) {
                val parameters = mCamera!!.parameters
                val formats = parameters.previewFormat
                // The frame is wrapped with the camera's preview format and the rotated size, so
                // the crop rectangle from the decode thread applies to it directly.
                val image = YuvImage(data, formats, rotatedWidth, rotatedHeight, null)
                val bos = ByteArrayOutputStream(data.size)
                // Only the area inside rect is compressed, at quality 100.
                image.compressToJpeg(rect, 100, bos)
                val bytes = bos.toByteArray()
                val previewBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                // Written under ProjectGlobal.bankCardFileName, the same name requestBankCardInfo
                // reads back.
                ImageUtil.saveCacheImage(this, ProjectGlobal.bankCardFileName, previewBitmap, ".jpg")
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun requestBankCardInfo() {
        // Reads back the file saveBankCard just wrote; if there is no path, no request is sent.
        val imageFile = ImageUtil.readCacheImageFilePath(this, ProjectGlobal.bankCardFileName, ".jpg")
        if (imageFile != null) {
            mPresenter?.getBankCardInfo(imageFile)
        }
    }

    override fun getBankCardInfoSuccess(bankCardScanInfo: BankCardScanInfo) {
        val data = Intent()
        // The number shown on screen replaces the presenter's number whenever the text is not
        // empty; otherwise the presenter's value is kept.
        if (null == bank_id_card_number.text ||
                bank_id_card_number.text.isEmpty()) {
        } else {
            bankCardScanInfo.num = bank_id_card_number.text.toString()
        }
        // The caller receives the whole result as JSON in the "bankCardInfo" extra with RESULT_OK.
        val toJson = Gson().toJson(bankCardScanInfo)
        data.putExtra("bankCardInfo", toJson)
        setResult(RESULT_OK, data)
        finish()
    }


}
