/*
 * Writes SDK log lines to logcat and appends them to a text file in the app's storage, with a
 * timestamp to the second. In both places the tag and message are joined as "tag: msg".
 */
package com.welronia.capatcha.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把 SDK 的日志追加到应用外部文件目录下的 qp_captcha_log.txt（没有外部存储时用内部目录）
 */
public class LogUtils {

    private static final String TAG = "QPCaptcha";

    /**
     * synchronized, so lines from different threads are appended whole and in call order. A null
     * context still logs to logcat but skips the file.
     */
    public static synchronized void writeLogToSD(Context context, String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, "qp_captcha_log.txt"), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.e(TAG, "writeLogToSD", e);
        }
    }
}
