package com.welronia.capatcha.ui;

import android.app.Dialog;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.welronia.capatcha.QPCaptchaConfig;
import com.welronia.capatcha.R;
import com.welronia.capatcha.utils.HttpUtils;
import com.welronia.capatcha.utils.LogUtils;
import com.welronia.capatcha.utils.QPUtils;
import com.welronia.capatcha.utils.SpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 验证码dialog
 */
@NBSInstrumented
public class QPCaptchaDialog extends Dialog implements View.OnClickListener {
    private final QPCaptchaConfig config;
    private WebView mWebView;
    private View loadingView;
    private View captchaView;
    private View closeView;
    /**
     * Holds -1 until init reads the width from config.
     */
    private int captchaViewWidth = -1;

    public QPCaptchaDialog(QPCaptchaConfig config, int themeResId) {
        super(config.getContext(), themeResId);
        this.config = config;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_captcha);
        loadingView = findViewById(R.id.qp_loading_pb);
        captchaView = findViewById(R.id.qp_captcha_ll);
        mWebView = findViewById(R.id.qp_webview);
        closeView = findViewById(R.id.qp_close_iv);

        findViewById(R.id.qp_root).setOnClickListener(this);
        closeView.setOnClickListener(this);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        NBSWebViewClient webViewClient = new NBSWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                if (Build.VERSION.SDK_INT >= 21) {
                    url = request.getUrl().toString();
                } else {
                    url = request.toString();
                }
                // Each overload dispatches only in its own API range (this one 24+, the string one
                // below 24), so a URL is handled once even if both overloads are invoked.
                if (Build.VERSION.SDK_INT >= 24) {
                    if (callNativeFunctionByUrl(url)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Build.VERSION.SDK_INT < 24) {
                    if (callNativeFunctionByUrl(url)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load; it is only logged.
                handler.cancel();
                LogUtils.writeLogToSD(getContext(), "onReceivedSslError", "error");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String e = "null error";
                if (error != null) {
                    e = error.toString();
                }
                LogUtils.writeLogToSD(getContext(), "onReceivedError", "error = " + e);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                String e = "errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl;
                LogUtils.writeLogToSD(getContext(), "onReceivedError2", "error = " + e);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                String e = "null error";
                if (errorResponse != null) {
                    e = errorResponse.toString();
                }
                LogUtils.writeLogToSD(getContext(), "onReceivedHttpError", "error = " + e);
                super.onReceivedHttpError(view, request, errorResponse);
            }
        };
        NBSWebLoadInstrument.setWebViewClient(mWebView, webViewClient);
        // Prefers the H5 file copied at init and falls back to the bundled asset if it is not
        // there yet.
        File file = QPUtils.getSDKH5File(getContext());
        if (file.exists()) {
            String url = "file://" + file.getAbsolutePath();
            mWebView.loadUrl(url);
        } else {
            mWebView.loadUrl("file:////android_asset/yunpian.html");
        }

        //从 config 中获取宽度信息
        captchaViewWidth = config.getWidth();
        // Captcha and close button start fully transparent while keeping their layout; afterStart
        // sets them back to 1.
        captchaView.setAlpha(0);
        closeView.setAlpha(0);

        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = config.getAlpha();
            // The config width goes to the window in px; startVerify sends the same value
            // converted to sp as winWidth.
            params.width = captchaViewWidth;
            window.setAttributes(params);
        }

        if (!config.isShowLoadingView()) {
            loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Messages from H5 arrive as "yunpian:" URLs whose remaining text is JSON with functionName,
     * data and callbackId. Any yunpian URL returns true so the WebView never loads it, even when
     * the JSON fails to parse; other schemes return false and are logged.
     */
    private boolean callNativeFunctionByUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (TextUtils.equals(scheme, "yunpian")) {
            String jsonString = url.replace("yunpian:", "");
            try {
                JSONObject json = new JSONObject(jsonString);
                // optString gives "" when the key is missing, so a message without functionName
                // falls to the default branch.
                String functionName = json.optString("functionName");
                JSONObject data = json.optJSONObject("data");
                String callbackId = json.optString("callbackId");
                callNativeFunction(functionName, data, callbackId);
            } catch (JSONException e) {
                String msg = "scheme == yunpian url = " + url + " json error";
                if (config.getCallback() != null) {
                    config.getCallback().onError(new CallbackInfo().put("msg", msg).info());
                }
                uploadErrorInfo("shouldOverrideUrlLoading", msg, "error");
                LogUtils.writeLogToSD(getContext(), "shouldOverrideUrlLoading", msg);
            }
            return true;
        } else {
            LogUtils.writeLogToSD(getContext(), "shouldOverrideUrlLoading", "scheme != yunpian url = " + url);
        }
        return false;
    }

    /**
     * WebView 加载 H5 ，通知 H5 处理事务
     */
    private void sendResponseMessage(JSONObject data) {
        // 转义反斜杠和单引号，使 JSON 文本原样进入 JS 字符串
        String msg = data.toString().replace("\\", "\\\\").replace("'", "\\'");
        String jsCode = "javascript:_sendResponseMessage('" + msg + "')";
        mWebView.loadUrl(jsCode);
    }

    private void callNativeFunction(String functionName, JSONObject data, String callbackid) {
        try {
            JSONObject params  = new JSONObject();
            // responseId echoes the callbackId so H5 can match the reply to its request.
            params.put("responseId", callbackid);
            switch (functionName) {
                case "startVerify": {
                    JSONObject langPackModel = config.getLangPackModel();
                    JSONObject nativeInfo = QPUtils.getDeviceInfos(getContext());
                    String appid = SpUtils.getInstance(getContext()).getString("KEY_STRING_APP_ID", "");
                    JSONObject responseData = new JSONObject();
                    responseData.put("appId", appid);
                    responseData.put("expired", config.getExpired());
                    responseData.put("winWidth", QPUtils.px2sp(getContext(), captchaViewWidth));//sp宽度
                    if (langPackModel != null) {//langPack优先级较高
                        responseData.put("langPack", langPackModel);
                    } else {
                        responseData.put("lang", config.getLang());
                    }
                    responseData.put("nativeInfo", nativeInfo);
                    params.put("responseData", responseData);
                    sendResponseMessage(params);
                    break;
                }
                case "onSuccess": {
                    dismiss();
                    if (config.getCallback() != null) {
                        // A null data still yields a non-null message for the callback.
                        String msg = data != null ? data.toString() : "msg == null";
                        config.getCallback().onSuccess(msg);
                    }
                    break;
                }
                case "onError": {
                    dismiss();
                    String msg = data != null ? data.toString() : "error reason == null";
                    if (config.getCallback() != null) {
                        config.getCallback().onError(msg);
                    }
                    LogUtils.writeLogToSD(getContext(), "H5_error", msg);
                    break;
                }
                // Unlike onSuccess and onError, the dialog stays open.
                case "onFail": {
                    String msg = data != null ? data.toString() : "error reason == null";
                    if (config.getCallback() != null) {
                        config.getCallback().onFail(msg);
                    }
                    break;
                }
                // H5 is ready: hide the loading view and reveal captcha and close button.
                case "afterStart": {
                    if (config.getCallback() != null) {
                        config.getCallback().onLoaded();
                    }
                    loadingView.setVisibility(View.GONE);
                    closeView.setAlpha(1);
                    captchaView.setAlpha(1);
                    break;
                }
                // An unknown function name is reported through onError, uploaded and logged, and
                // the dialog is dismissed.
                default: {
                    String msg = data != null ? data.toString() : "unknown callback " + functionName;
                    if (config.getCallback() != null) {
                        config.getCallback().onError(msg);
                    }
                    uploadErrorInfo("H5_default", msg, "error");
                    dismiss();
                    LogUtils.writeLogToSD(getContext(), "H5_default", msg);
                    break;
                }
            }
        } catch (Exception e) {
            String msg = data != null ? data.toString() : "callNativeFunction error " + e.toString();
            if (config.getCallback() != null) {
                config.getCallback().onError(msg);
            }
            dismiss();
            LogUtils.writeLogToSD(getContext(), "H5_exception", e.toString());
            uploadErrorInfo("H5_exception", msg, "error");
        }
    }

    /**
     * The upload runs on its own thread so the network call stays off the calling thread.
     */
    private void uploadErrorInfo(String errorName, String logContent, String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.uploadErrorInfo(getContext(), errorName, logContent, type);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // A tap on the backdrop or the close icon dismisses and reports onCancel.
        if (id == R.id.qp_root || id == R.id.qp_close_iv) {
            dismiss();
            if (config.getCallback() != null) {
                config.getCallback().onCancel();
            }

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @NBSInstrumented
    private class CallbackInfo {
        JSONObject info = new JSONObject();

        public CallbackInfo put(String name, String value) {
            try {
                info.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        String info() {
            return info.toString();
        }
    }
}
