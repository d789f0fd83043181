/*
 * Helpers for the MediaStore external images table: logging every image row, registering an
 * existing image file so galleries can see it, and launching an image picker. The three functions
 * share only the content URI and can be called in any order. getImagesDatas reads five columns
 * sorted by size and converts each cell according to its cursor type. insertImage fills in titles,
 * times in seconds, the path, size, MIME type and, when the file decodes, its pixel size, then
 * inserts the row and broadcasts a scan request for the returned URI.
 */
package com.cynero.kskd.util

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented

import java.io.File

@NBSInstrumented
object GalleryUtils {

    /**
     * 外部存储图片的uri
     */
    private val EXTERNAL_IMAGES_URI: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /**
     * A null context does nothing. The rows are only written to the log, not returned.
     */
    fun getImagesDatas(context: Context?) {
        context?.let {
            val projection = arrayOf(
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
            )
            // Smallest images come first.
            val sortOrder = MediaStore.Images.ImageColumns.SIZE + " asc"

            // The query may return null, and the safe calls below then leave data empty.
            val cursor: Cursor? =
                it.contentResolver.query(EXTERNAL_IMAGES_URI, projection, null, null, sortOrder)
            //返回的全部是Media的数据
            val data = ArrayList<HashMap<String, Any>>()
            //遍历所有结果
            cursor?.let { cur ->
                while (cur.moveToNext()) {
                    val map = HashMap<String, Any>()
                    //获取指定列的index 这里也可以通过getColumnName获取projection中指定的列名的String
                    for (colName in cur.columnNames) {
                        // The index is looked up from each column name the cursor reports.
                        val index = cur.getColumnIndex(colName)
                        when (cur.getType(index)) {
                            // SQL NULL is stored as the text "null", since the map holds non-null
                            // values.
                            Cursor.FIELD_TYPE_NULL -> map[colName] = "null"
                            Cursor.FIELD_TYPE_INTEGER -> {
                                // Integer columns such as SIZE and DATE_TAKEN are read as Long.
                                map[colName] = cur.getLong(index)
                            }
                            // Blob cells are stored as ByteArray.
                            Cursor.FIELD_TYPE_BLOB -> map[colName] = cur.getBlob(index)
                            Cursor.FIELD_TYPE_FLOAT -> {
                                map[colName] = cur.getFloat(index)
                            }
                            Cursor.FIELD_TYPE_STRING -> {
                                map[colName] = cur.getString(index)
                            }
                            else -> {

                            }
                        }
                    }
                    data.add(map)
                }
            }
            cursor?.close()

            /*
             * 集合data就是所有Media的数据 可以从中取出指定的数据
             */
            Log.i("MediaStore", "data: $data")
            Log.i("MediaStore", "data.size: " + data.size)
        }
    }

    /**
     * 图片插入到mediaStore
     */
    fun insertImage(context: Context?, file: File, fileName: String, mimeType: String) {
        // A null context returns at once and nothing is inserted.
        if (context == null) return
        val newValues = ContentValues()
        //设置媒体的时间 数据被添加到mediaStore中的时间 文件被修改时间
        val timeMillis = System.currentTimeMillis()
        newValues.put(MediaStore.Images.ImageColumns.TITLE, fileName)
        newValues.put(
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            fileName
        )
        //秒数
        newValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, timeMillis / 1000)
        // MediaStore dates are in seconds, so for example 12345 ms is stored as 12.
        newValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, timeMillis / 1000)
        //设置图像文件的路径
        newValues.put(MediaStore.Images.ImageColumns.DATA, file.absolutePath)
        //设置文件的大小
        newValues.put(MediaStore.Images.ImageColumns.SIZE, file.length())
        //设置MIME类型
        newValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType)

        //解码bitmap计算图像的宽度和高度
        val bitmap =
            NBSBitmapFactoryInstrumentation.decodeFile(file.absolutePath)
        //设置图像宽 高
        if (bitmap != null) {
            // When decoding fails, bitmap is null and WIDTH and HEIGHT are left unset.
            newValues.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.width)
            newValues.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.height)
            //释放资源
            bitmap.recycle()
        }

        //参数一：上下文，参数二：这路径就是管理多媒体的路径 参数三：保存文件的信息
        val mediaUri =
            context.contentResolver.insert(EXTERNAL_IMAGES_URI, newValues)
        //最后通知图库更新
        mediaUri?.let {
            // The scan request is sent only when the insert returned a URI, and it carries that
            // content URI as its data.
            val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scanIntent.data = mediaUri
            context.sendBroadcast(scanIntent)
        }
    }

    // 打开手机中的相册
    fun openGallery(context: Context?) {
        val openAlbumIntent = Intent(Intent.ACTION_PICK, null)
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Non-Activity contexts get no picker. The result comes back to the activity under request
        // code 0.
        if (context is Activity) {
            context.startActivityForResult(
                openAlbumIntent,
                0
            )
        }
    }
}
