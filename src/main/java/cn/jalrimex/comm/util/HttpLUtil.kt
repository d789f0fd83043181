/*
 * Switchable info logger: i writes to the Android log under the shared tag only while logEnable is
 * true, which starts false and which init and setEnableManual both set.
 */
package cn.jalrimex.comm.util

import android.util.Log

object HttpLUtil {

    var logEnable = false
    private var TAG = "HttpLogger"

    fun init(enable: Boolean) {
        logEnable = enable
    }

    fun setEnableManual(enable: Boolean) {
        logEnable = enable
    }

    @JvmStatic
    fun tag(tag: String = "HttpLogger") {
        TAG = tag
    }

    @JvmStatic
    fun i(msg: String) {
        if (logEnable) {
            Log.i(TAG, msg)
        }
    }

}
