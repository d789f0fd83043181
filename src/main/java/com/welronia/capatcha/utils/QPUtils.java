/*
 * Helpers for the captcha's local files, device description and sizes. The three file getters
 * place the page and both scripts under one qp_captcha folder in internal storage, and
 * copyFilesAssets fills those paths from the APK's assets. Two methods describe the device from
 * the same values, once as a header string and once as JSON.
 */
package com.welronia.capatcha.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.welronia.capatcha.QPCapatcha;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地 H5 文件的位置与拷贝、设备信息、单位换算
 */
public class QPUtils {

    /**
     * H5 页面和两个脚本放在同一目录，页面按相对路径加载脚本
     */
    private static File getSDKDir(Context context) {
        // Under getFilesDir, so the files are private to the app and are deleted together with its
        // data.
        return new File(context.getFilesDir(), "qp_captcha");
    }

    public static File getSDKH5File(Context context) {
        return new File(getSDKDir(context), QPCapatcha.H5_NAME);
    }

    public static File getSDKJSFile(Context context) {
        return new File(getSDKDir(context), QPCapatcha.JS_NAME);
    }

    public static File getSDKHybridJSFile(Context context) {
        return new File(getSDKDir(context), QPCapatcha.JS_HYBRID_NAME);
    }

    /**
     * 先写临时文件再改名，拷贝中断时不会留下半个目标文件
     */
    public static void copyFilesAssets(Context context, String assetName, String destPath) {
        // The temporary file lives in the same folder as the target, so the last step is a rename
        // rather than a second copy.
        File dest = new File(destPath);
        File tmp = new File(destPath + ".tmp");
        File parent = dest.getParentFile();
        // Missing parent folders are created first, because FileOutputStream fails when its folder
        // does not exist.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // A failed read or write deletes the partial temporary file and leaves any earlier
            // target file as it was.
            tmp.delete();
            LogUtils.writeLogToSD(context, "copyFilesAssets", assetName + " " + e);
            return;
        }
        // When the rename fails, the target keeps its previous state and the fresh copy is thrown
        // away.
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            LogUtils.writeLogToSD(context, "copyFilesAssets", "rename failed " + destPath);
        }
    }

    /**
     * 请求头里的设备信息，只含 ASCII 字符
     */
    public static String getHeaderDeviceInfos(Context context) {
        // Same fields in the same order as getDeviceInfos, written as key=value pairs joined by
        // semicolons, starting with "os=android;osVersion=" and the release.
        return "os=android;osVersion=" + Build.VERSION.RELEASE + ";brand=" + Build.BRAND
                + ";model=" + Build.MODEL + ";appVersion=" + getAppVersion(context)
                + ";sdkVersion=" + QPCapatcha.getInstance().getSDKVersion();
    }

    public static JSONObject getDeviceInfos(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("os", "android");
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("appVersion", getAppVersion(context));
            info.put("sdkVersion", QPCapatcha.getInstance().getSDKVersion());
        } catch (JSONException e) {
            LogUtils.writeLogToSD(context, "getDeviceInfos", e.toString());
        }
        return info;
    }

    private static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int px2sp(Context context, int px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds to the nearest whole value: px 30 at scaledDensity 2.0
        // gives 15.0 + 0.5, so 15; px 31 gives 15.5 + 0.5, so 16.
        return (int) (px / scaledDensity + 0.5f);
    }
}
