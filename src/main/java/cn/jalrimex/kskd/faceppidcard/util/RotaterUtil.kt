/*
 * Rotates NV21 camera frames by a multiple of 90 degrees. After the angle is normalized, the luma
 * plane and the interleaved chroma plane that follows it are each moved with the same index
 * mapping.
 */
package cn.jalrimex.kskd.faceppidcard.util

object RotaterUtil {

    /**
     * 把一帧 NV21 图像顺时针旋转 angle 度（0、90、180、270）。旋转 90/270 度后宽高互换。
     * 空帧得到空数组。
     */
    fun rotate(data: ByteArray?, width: Int, height: Int, angle: Int): ByteArray {
        if (data == null) return ByteArray(0)
        // Negative angles are normalized too: -90 becomes 270.
        val deg = (angle % 360 + 360) % 360
        if (deg == 0) return data
        val out = ByteArray(data.size)
        // Y 平面逐像素，UV 平面按 2x2 像素一对 (V, U) 搬运
        rotatePlane(data, out, 0, width, height, deg, 1)
        rotatePlane(data, out, width * height, width / 2, height / 2, deg, 2)
        return out
    }

    private fun rotatePlane(src: ByteArray, dst: ByteArray, offset: Int, width: Int, height: Int, deg: Int, step: Int) {
        val outWidth = if (deg == 180) width else height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val to = when (deg) {
                    // For 90 degrees with width 4 and height 2, the pixel at x 0, y 0 goes to
                    // index 0*2 + 1 = 1, the top-right of the rotated image, which is 2 wide.
                    90 -> x * outWidth + (height - 1 - y)
                    180 -> (height - 1 - y) * outWidth + (width - 1 - x)
                    else -> (width - 1 - x) * outWidth + y
                }
                // step turns pixel indices into byte offsets, so each chroma pair moves as one
                // unit.
                val from = offset + (y * width + x) * step
                val dest = offset + to * step
                // A pixel that would fall outside either array is skipped.
                if (from + step > src.size || dest + step > dst.size) continue
                for (i in 0 until step) dst[dest + i] = src[from + i]
            }
        }
    }
}
