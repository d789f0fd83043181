/*
 * Bitmap helpers for Android that read EXIF rotation, cache bitmaps in the app cache directory
 * keyed by URL, shrink a photo file to a pixel size and byte limit, and decode Base64 images. The
 * save, read and delete cache methods share cacheFileName, so a URL maps to the same file name as
 * long as the same suffix is used. Reading and deleting always use the default .png suffix.
 * compressImage runs in a fixed order: a bounds-only decode, fitting the target size, a sampled
 * decode, exact scaling, EXIF rotation, a JPEG quality loop, and then a write to an imgs folder on
 * external storage.
 */
package cn.jalrimex.comm.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Environment
import android.util.Base64

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder

@NBSInstrumented
object ImageUtil {

    const val tag = "ImageUtil"

    /**
     * 读取照片旋转角度
     * @param path 照片路径
     * @return 角度
     */
    fun getPictureDegree(path: String): Int {
        // Stays 0 when the tag is missing or normal, when it holds any other value such as a
        // mirrored orientation, or when the file cannot be read.
        var degree = 0
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            val exifInterface = ExifInterface(path)
            // 获取图片的旋转信息
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                else -> {

                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * 保存图片到手机内置内存缓存文件夹
     */
    fun saveCacheImage(ctx: Context, imageUrl: String, resource: Bitmap, suffix: String = ".png") {
        // The file sits directly in the app's internal cache directory, with no subfolder.
        val filePath = ctx.cacheDir.absolutePath
        // The suffix, when added, also picks the format below.
        val fileName = cacheFileName(imageUrl, suffix)
        LUtil.i("save fileName $fileName")
        val file = File(filePath, fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // The format follows the final name: .jpg or .jpeg gives JPEG, and anything else gives
            // PNG. PNG is lossless, so the quality value of 100 has no effect there.
            val success = if (fileName.endsWith(".png")) {
                resource.compress(Bitmap.CompressFormat.PNG, 100, fos)
            } else if(fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
                resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            } else {
                resource.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            // A false result from compress is only logged; nothing is thrown or returned to the
            // caller.
            if (success) {
                LUtil.i("saveCacheImage success")
            } else {
                LUtil.i("saveCacheImage failed")
            }
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            LUtil.e("saveCacheImage failed ${e.message}")
        } catch (e: IOException) {
            e.printStackTrace()
            LUtil.e("saveCacheImage failed ${e.message}")
        }

    }

    /**
     * 读取手机内置内存中对应的缓存图片
     */
    fun readCacheImage(ctx: Context, imageUrl: String): Bitmap? {
        // This looks up the .png-suffixed name, so a file saved with another suffix is found only
        // when the URL itself already ended in an image extension.
        val cacheFile = readCacheImageFilePath(ctx, imageUrl) ?: return null
        var bitmap: Bitmap? = null
        try {
            // Only a missing file is caught here, and the method then returns null.
            bitmap = NBSBitmapFactoryInstrumentation.decodeStream(FileInputStream(cacheFile))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * 返回图片缓存文件
     * 找不到返回null
     */
    fun readCacheImageFilePath(ctx: Context, imageUrl: String, suffix: String = ".png"): File? {
        val filePath = ctx.cacheDir.absolutePath
        val cacheFile = File(filePath, cacheFileName(imageUrl, suffix))
        LUtil.i("readCacheImageFilePath $cacheFile")
        // isFile is already false for a missing path or for a directory; null tells callers that
        // nothing is cached under this name.
        if (!cacheFile.isFile || !cacheFile.exists()) return null
        return cacheFile
    }

    fun deleteCacheImage(ctx: Context, imageUrl: String): Boolean {
        val cacheFile = readCacheImageFilePath(ctx, imageUrl) ?: return false
        LUtil.i("delete fileName ${cacheFile.name}")
        // True only when the file existed and was removed.
        return cacheFile.delete()
    }

    /**
     * The cache file's name for [imageUrl], the same for saving, reading and deleting. URL encoding turns '/' and ':'
     * into %2F and %3A, so the whole URL becomes one file name directly inside cacheDir. A name that already ends in
     * an image extension is used as is; otherwise [suffix] is added.
     */
    private fun cacheFileName(imageUrl: String, suffix: String): String {
        val fileName = URLEncoder.encode(imageUrl, "utf-8")
        return if (fileName.endsWith(".png") || fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) fileName else fileName + suffix
    }

    /**
     * 图片压缩
     *
     * @param srcImagePath 源图片的完整路径(输入)
     * @param outWidth 压缩后图片的宽(输入）
     * @param outHeight 压缩后图片的高(输入）
     * @param maxFileSize 以KB为单位的指定输出图片的最大值(输入）
     * @return 压缩后图片的完整路径(输出)，返回null表示压缩失败
     *
     */
    fun compressImage(srcImagePath: String, outWidth: Int, outHeight: Int, maxFileSize: Int): String? {

        // The same Options object is used twice: first to read only the source size, then for the
        // real decode with the chosen sample size.
        val newOpts = BitmapFactory.Options()
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
        newOpts.inJustDecodeBounds = true
        NBSBitmapFactoryInstrumentation.decodeFile(srcImagePath, newOpts)

        val w = newOpts.outWidth.toFloat()
        val h = newOpts.outHeight.toFloat()

        var ww = outWidth.toFloat()
        var hh = outHeight.toFloat()
        // 计算出实际宽高比和目标宽高比
        val widthRatio = w / h
        val heightRatio = ww / hh
        // 如果超过指定大小的话就缩小尺寸
        if (w > ww || h > hh) {
            if (widthRatio < heightRatio) {
                ww = hh * widthRatio
            } else if (widthRatio > heightRatio) {
                hh = ww / widthRatio
            }
        } else {
            ww = w
            hh = h
        }
        // With those numbers computeSampleSize returns 5, so a reduced image is decoded, and
        // createScaledBitmap below then brings it to exactly 800x600.
        newOpts.inSampleSize = computeSampleSize(newOpts, ww, hh)

        // 重新读入图片，这次把options.inJustDecodeBounds 设回false,即读入图片内容
        newOpts.inJustDecodeBounds = false
        var bitmap: Bitmap? = null
        try {
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcImagePath, newOpts)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        if (bitmap == null)
            return null
        // 缩放到目标宽高
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap!!, ww.toInt(), hh.toInt(), true)

        // 回收bitmap对象
        if (scaledBitmap != bitmap) {
            bitmap.recycle()
        }

        val resultBitmap: Bitmap
        try {
            val exif = ExifInterface(srcImagePath)
            // Same rotation rule as getPictureDegree, but a read failure here aborts with null
            // instead of falling back to 0.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                else -> {

                }
            }
            // The matrix turns the pixels themselves, because Bitmap.compress writes no EXIF data,
            // so the saved JPEG shows upright.
            resultBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        var baos: ByteArrayOutputStream? = null
        var fos: BufferedOutputStream? = null

        var quality = 100

        try {
            baos = ByteArrayOutputStream()
            // The first pass uses quality 100; the loop lowers the quality only if that result
            // exceeds the limit.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)

            // 循环判断压缩后图片是否大于maxFileSize(KB),大于继续压缩
            while (baos!!.toByteArray().size / 1024 > maxFileSize) {
                baos.reset()
                // 这里压缩options%，把压缩后的数据存放到baos中
                quality -= 10
                quality = Math.max(0, quality) // 0-100
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)

                if (quality == 0) {
                    break
                }
            }


            // The encoded bytes already sit in baos, so the bitmap is no longer needed.
            resultBitmap.recycle()

            // The output keeps the source file name, so sources with the same name in different
            // folders map to one output path. The content is always JPEG, whatever that name's
            // extension is.
            val outputFileName = getOutputFileName(srcImagePath)

            try {
                fos = BufferedOutputStream(FileOutputStream(outputFileName))
                fos!!.write(baos.toByteArray())
                fos!!.flush()
            } catch (e: IOException) {
                // A write failure returns null; the finally block below still closes both streams.
                return null
            }

            return outputFileName

        } finally {
            // This runs on every exit from the try, including both returns above.
            try {
                baos!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if (fos != null) {
                try {
                    fos!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        }
    }

    /**
     * Takes the smaller of the two rounded ratios, so the decode stays at least near the target
     * size along one side. For example, 4000x3000 down to 800x600 gives 5 and 5, so the result is
     * 5.
     */
    private fun computeSampleSize(options: BitmapFactory.Options,
                                  reqWidth: Float, reqHeight: Float): Int {
        // 源图片的宽度
        val width = options.outWidth.toFloat()
        val height = options.outHeight.toFloat()

        var inSampleSize = 1 // 默认不压缩

        // Returns 1, meaning a full-size decode, when the source already fits.
        if (width > reqWidth || height > reqHeight) {
            // 计算出实际宽度和目标宽度的比率
            val widthRatio = Math.round(width / reqWidth)
            val heightRatio = Math.round(height / reqHeight)
            inSampleSize = Math.min(widthRatio, heightRatio)
        }

        return inSampleSize
    }

    /**
     * 压缩后图片保存的路径
     *
     * @param srcFilePath 源图片路径
     * @return 压缩后图片保存的路径
     */
    private fun getOutputFileName(srcFilePath: String): String {

        val file = File(srcFilePath)

        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val destDir = File(externalStorageDirectory.path, "imgs")
        // The result of mkdirs is not checked; if the folder still does not exist, the later
        // FileOutputStream throws and compressImage returns null.
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        return destDir.absolutePath + File.separator + file.name

    }

    /**
     * base64转为bitmap
     */
    fun base64toBitmap(string: String): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into a
            // null result.
            val bitmapArray: ByteArray = Base64.decode(string, Base64.DEFAULT)

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            NBSBitmapFactoryInstrumentation.decodeByteArray(bitmapArray, 0, bitmapArray.size, options)
            var imageWidth = options.outWidth
            var imageHeight = options.outHeight

            var sampleSize = 1
            // Halves both sides while either half still reaches its bound. For example, 1920x1080
            // becomes 960x540 (sample 2), then 480x270 (sample 4), then stops because 240 < 360
            // and 135 < 480.
            while (imageWidth / 2 >= 360 || imageHeight / 2 >= 480) {
                imageWidth /= 2
                imageHeight /= 2
                sampleSize *= 2
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, at a lower color depth.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444

            bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(bitmapArray, 0, bitmapArray.size, options)

        } catch (e: Exception) {
            e.printStackTrace()
            LUtil.e(e.message.toString())
        }

        return bitmap
    }


}
