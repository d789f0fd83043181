/*
 * Gates Android logging behind a global on/off switch and a level threshold, and writes each
 * message that passes under one shared tag, which tag() replaces for all callers.
 */
package cn.jalrimex.comm.util

import android.util.Log

/**
 * 定制日志
 */
object LUtil {
    const val LOG_ERROR = 0
    const val LOG_WARNING = 1
    const val LOG_INFO = 2
    const val LOG_DEBUG = 3

    /**
     * A message is written only if this threshold is at least its level, so LOG_INFO lets e, w and
     * i through but drops d.
     */
    var logLevel = LOG_DEBUG

    private var TAG = LUtil::class.java.simpleName
    var logEnable = true


    fun init(enable: Boolean, level: Int = LOG_DEBUG) {
        logLevel = level
        logEnable = enable
    }


    @JvmStatic
    fun tag(clazz: Class<*>) {
        TAG = clazz.simpleName
    }

    @JvmStatic
    fun tag(tag: String) {
        TAG = tag
    }

    @JvmStatic
    fun e(msg: String) {
        if (logEnable && logLevel >= LOG_ERROR && !msg.isBlank()) Log.e(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) {
        if (logEnable && logLevel >= LOG_WARNING && !msg.isBlank()) Log.w(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        if (logEnable && logLevel >= LOG_INFO && !msg.isBlank()) Log.i(TAG, msg)
    }

    @JvmStatic
    fun d(msg: String) {
        if (logEnable && logLevel >= LOG_DEBUG && !msg.isBlank()) Log.d(TAG, msg)
    }
}
