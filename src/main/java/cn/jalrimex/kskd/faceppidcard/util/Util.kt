/*
 * Holds stateless helpers for the card scanner's model resources and camera preview sizes.
 */
package cn.jalrimex.kskd.faceppidcard.util

import android.content.Context
import android.hardware.Camera

object Util {

    /**
     * 读取 res/raw 下的模型文件
     */
    fun readModel(context: Context, rawRes: Int): ByteArray {
        // use closes the raw stream after reading.
        return context.resources.openRawResource(rawRes).use { it.readBytes() }
    }

    /**
     * 在相机支持的预览尺寸里取宽高比最接近屏幕的一个（预览尺寸是横向的，屏幕按长边比短边算），
     * 比例相同的尺寸里取宽度最接近屏幕长边的
     */
    fun getNearestRatioSize(parameters: Camera.Parameters, width: Int, height: Int): Camera.Size {
        val longSide = Math.max(width, height)
        val target = longSide.toFloat() / Math.min(width, height)
        val sizes = parameters.supportedPreviewSizes
        val ratioDiff = { size: Camera.Size -> Math.abs(size.width.toFloat() / size.height - target) }
        val nearest = sizes.minOf(ratioDiff)
        // Sizes within 0.01 of the best ratio count as equal. For a 1080x2340 screen the target is
        // 2340/1080 ≈ 2.17. An empty size list makes minOf throw.
        return sizes.filter { ratioDiff(it) - nearest < 0.01f }.minByOrNull { Math.abs(it.width - longSide) }!!
    }
}
