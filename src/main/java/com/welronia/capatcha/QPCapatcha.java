package com.welronia.capatcha;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.welronia.capatcha.ui.QPCaptchaDialog;
import com.welronia.capatcha.utils.HttpUtils;
import com.welronia.capatcha.utils.LogUtils;
import com.welronia.capatcha.utils.QPUtils;
import com.welronia.capatcha.utils.SpUtils;

import java.util.HashMap;
import java.util.UUID;

public class QPCapatcha {

    private QPCapatcha() {
    }

    private static QPCapatcha mInstance;

    public static QPCapatcha getInstance() {
        if (mInstance == null) {
            synchronized (QPCapatcha.class) {
                if (mInstance == null) {
                    mInstance = new QPCapatcha();
                }
            }
        }
        return mInstance;
    }

    private final String VERSION = "v1.0.3";

    public static String SDK_H5_VERSION = "0.0.1";
    public static String SDK_H5_MINOR = "0.0.0.2";

    public static String SDK_JS_VERSION = "0.2.2";
    public static String SDK_JS_MINOR = "0.2.2.1";

    public static final String H5_NAME = "yunpian.html";
    public static final String JS_NAME = "riddler-sdk.js";
    public static final String JS_HYBRID_NAME = "hybird.js";

    private static boolean isIniting = false;

    /**
     * Throws RuntimeException for a null context or empty appid.
     */
    public void init(final Context context, String appid) {
        if (context == null || TextUtils.isEmpty(appid)) {
            throw new RuntimeException("context or appId is null");
        }
        // The hybrid JS file is copied last, so its presence is taken to mean all three assets are
        // in place; a copy that stops before it is redone on the next init.
        if (!QPUtils.getSDKHybridJSFile(context).exists()) { //如果没有转移好文件
            QPUtils.copyFilesAssets(context, H5_NAME, QPUtils.getSDKH5File(context).getAbsolutePath());
            QPUtils.copyFilesAssets(context, JS_NAME, QPUtils.getSDKJSFile(context).getAbsolutePath());
            QPUtils.copyFilesAssets(context, JS_HYBRID_NAME, QPUtils.getSDKHybridJSFile(context).getAbsolutePath());
        }
        final SpUtils spUtils = SpUtils.getInstance(context);
        String x_client_id = spUtils.getString("KEY_STRING_CLIENT_ID", "");
        // The client id is generated once and stored, so every launch sends the same id until app
        // data is cleared.
        if (TextUtils.isEmpty(x_client_id)) { //每个应用只随机获取一次 client_id
            x_client_id = UUID.randomUUID().toString().replace("-", "");
            spUtils.putString("KEY_STRING_CLIENT_ID", x_client_id);
        }
        spUtils.putString("KEY_STRING_APP_ID", appid);
        // Headers are built only on the first init in the process; a later init with another appid
        // updates the stored app id but leaves x-captcha-id unchanged.
        if (HttpUtils.sHeader == null) {
            HttpUtils.sHeader = new HashMap<>();
            WebView webview = new WebView(context);
            String userAgentString = webview.getSettings().getUserAgentString() + "/YunPianCaptchaSDK/" + VERSION;
            HttpUtils.sHeader.put("User-Agent", userAgentString);
            HttpUtils.sHeader.put("x-client-id", x_client_id);
            HttpUtils.sHeader.put("x-internal-versions", "h5=" + SDK_H5_VERSION + "(" + SDK_H5_MINOR + ");js-sdk=" + SDK_JS_VERSION + "(" + SDK_JS_MINOR + ");");
            HttpUtils.sHeader.put("x-app-info", QPUtils.getHeaderDeviceInfos(context));
            HttpUtils.sHeader.put("x-captcha-id", appid);
        }
        long last = spUtils.getLong("KEY_LONG_LAST_INIT_TIME", 0L);
        // 24 * 3600 * 1000 = 86,400,000 ms, so init is sent at most once a day after a 200; other
        // codes store no time and the next init retries.
        boolean init = System.currentTimeMillis() - last > 24 * 3600 * 1000;
        // Keeps a second init from starting another request while one is running; the flag clears
        // after the version check.
        if (init && !isIniting) {
            isIniting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.Result result = HttpUtils.init(context);
                    if (result.getCode() == 200) {
                        spUtils.putLong("KEY_LONG_LAST_INIT_TIME", System.currentTimeMillis());
                    } else {
                        LogUtils.writeLogToSD(context, "init", "code = " + result.getCode() + " msg = " + result.getMsg());
                    }
                    // The version check runs whatever the init result was.
                    HttpUtils.checkVersion(context);
                    isIniting = false;
                }
            }).start();
        }
    }

    /**
     * Each call creates and shows a new dialog.
     */
    public void verify(@NonNull QPCaptchaConfig config) {
        QPCaptchaDialog dialog = new QPCaptchaDialog(config, R.style.QPDialog);
        dialog.show();
    }

    public String getSDKVersion() {
        return VERSION;
    }


}
