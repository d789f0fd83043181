/*
 * Wraps one private SharedPreferences file, named qp_captcha, behind a process-wide instance, so
 * every caller reads and writes the same store.
 */
package com.welronia.capatcha.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 验证码 SDK 自己的 SharedPreferences（client id、app id、上次初始化时间）
 */
public class SpUtils {

    private static SpUtils mInstance;
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        // Uses the application context, so the static instance never keeps the first caller's
        // Activity alive.
        sp = context.getApplicationContext().getSharedPreferences("qp_captcha", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SpUtils(context);
        }
        return mInstance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }
}
