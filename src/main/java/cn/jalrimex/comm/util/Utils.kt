/*
 * Gathers stateless helpers that each work only on their arguments and on system services. A
 * missing context, package, uri or column gives an empty string or a no-op instead of an
 * exception.
 */
package cn.jalrimex.comm.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 工具：剪贴板、Intent检查、图片路径、银行卡号分组、手机号和密码校验、版本名、日期格式
 */
object Utils {

    fun CopyTextToClipboard(context: Context?, text: String) {
        // A null context or a missing clipboard service makes the call do nothing. The clip label
        // is fixed.
        val manager = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * True when at least one installed activity can handle the intent.
     */
    fun isIntentSafe(activity: Activity, intent: Intent): Boolean {
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity can reach with an implicit intent.
        return activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }

    /**
     * The file path behind a file:// or media content:// uri, or "" when it cannot be found.
     */
    fun getPicPathFromUri(uri: Uri?, activity: Activity?): String {
        if (uri == null) {
            return ""
        }
        if (ContentResolver.SCHEME_FILE == uri.scheme) {
            return uri.path ?: ""
        }
        // Any other scheme is looked up through the DATA column of the content resolver. A null
        // activity or a null query result gives "".
        val cursor = activity?.contentResolver?.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            ?: return ""
        // use closes the cursor on every path, including the return from inside the block.
        cursor.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(MediaStore.Images.Media.DATA)
                if (index >= 0) {
                    return it.getString(index) ?: ""
                }
            }
        }
        return ""
    }

    /**
     * Groups a card number by four: "6222020200112233" becomes "6222 0202 0011 2233".
     */
    fun getSpaceText(text: String?): String {
        if (text.isNullOrEmpty()) {
            return ""
        }
        // A length that does not divide by four leaves a shorter last group: "12345" gives "1234
        // 5".
        return text.chunked(4).joinToString(" ")
    }

    /**
     * 11-digit mainland mobile number starting with 13 to 19.
     */
    fun isMobileExact(input: CharSequence): Boolean {
        return Regex("^1[3-9]\\d{9}$").matches(input)
    }

    /**
     * 6 to 18 digits or letters.
     */
    fun isPasswordExact(input: String): Boolean {
        return Regex("^[0-9A-Za-z]{6,18}$").matches(input)
    }

    fun getVersionName(context: Context): String {
        return try {
            // A null versionName or a package that is not found both give "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun timestampToDate(timestamp: Long, pattern: String): String {
        // The timestamp is in milliseconds and is formatted in the device's default time zone. A
        // new formatter is built on each call, so no instance is shared between threads.
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(timestamp))
    }
}
