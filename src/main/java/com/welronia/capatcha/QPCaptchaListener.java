/*
 * Callback the captcha dialog calls with each outcome of a check, and once its page has loaded.
 */
package com.welronia.capatcha;

/**
 * 验证结果回调：成功、失败（弹窗保持打开）、错误、取消，以及 H5 加载完成
 */
public interface QPCaptchaListener {

    void onSuccess(String msg);

    void onFail(String msg);

    void onError(String msg);

    void onCancel();

    void onLoaded();
}
