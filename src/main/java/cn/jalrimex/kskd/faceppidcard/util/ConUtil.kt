/*
 * Keeps one random identifier per install in private preferences, creating it on first use and
 * returning the stored copy afterwards.
 */
package cn.jalrimex.kskd.faceppidcard.util

import android.content.Context
import java.util.UUID

object ConUtil {

    /**
     * 本机的 UUID，第一次调用时生成并保存，之后一直相同（用于 Face++ 授权）
     */
    fun getUUIDString(context: Context?): String {
        val sp = context?.getSharedPreferences("faceppidcard", Context.MODE_PRIVATE)
        var uuid = sp?.getString("uuid", null)
        if (uuid.isNullOrEmpty()) {
            uuid = UUID.randomUUID().toString()
            // apply writes in the background, while the new value is returned at once.
            sp?.edit()?.putString("uuid", uuid)?.apply()
        }
        return uuid
    }
}
