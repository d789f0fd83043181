/*
 * Immutable settings for the captcha dialog. A Builder collects the host's choices through chained
 * setters, and build() copies every field into a new QPCaptchaConfig whose getters only read them
 * back. Each build() makes a separate object, so one Builder can produce several configs, and
 * later setter calls never change a config that was already built. The Context and the callback
 * are kept exactly as they were passed.
 */
package com.welronia.capatcha;

import android.content.Context;

import org.json.JSONObject;

/**
 * 验证弹窗的配置，由 Builder 生成
 */
public class QPCaptchaConfig {

    private final Context context;
    private final float alpha;
    private final int width;
    private final JSONObject langPackModel;
    private final boolean showLoadingView;
    private final String lang;
    private final QPCaptchaListener callback;
    /**
     * 验证结果的有效期（秒），0 表示由服务端决定
     */
    private final int expired = 0;

    /**
     * Private, so a config can only come from Builder.build(); expired is not copied from the
     * builder and always reads 0.
     */
    private QPCaptchaConfig(Builder builder) {
        this.context = builder.context;
        this.alpha = builder.alpha;
        this.width = builder.width;
        this.langPackModel = builder.langPackModel;
        this.showLoadingView = builder.showLoadingView;
        this.lang = builder.lang;
        this.callback = builder.callback;
    }

    public Context getContext() {
        return context;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getWidth() {
        return width;
    }

    public JSONObject getLangPackModel() {
        return langPackModel;
    }

    public boolean isShowLoadingView() {
        return showLoadingView;
    }

    public String getLang() {
        return lang;
    }

    public QPCaptchaListener getCallback() {
        return callback;
    }

    public int getExpired() {
        return expired;
    }

    /**
     * Values used when a setter is never called: alpha 0.5, width -1, loading view shown, lang
     * "zh-cn", and langPackModel and callback null.
     */
    public static class Builder {
        private final Context context;
        private float alpha = 0.5f;
        private int width = -1;
        private JSONObject langPackModel;
        private boolean showLoadingView = true;
        private String lang = "zh-cn";
        private QPCaptchaListener callback;

        /**
         * The Context is the only value the builder requires, and the only final field in it.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setLangPackModel(JSONObject langPackModel) {
            this.langPackModel = langPackModel;
            return this;
        }

        public Builder showLoadingView(boolean showLoadingView) {
            this.showLoadingView = showLoadingView;
            return this;
        }

        public Builder setLang(String lang) {
            this.lang = lang;
            return this;
        }

        public Builder setCallback(QPCaptchaListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The setters do no checks, so any value, null included, reaches the config as given.
         */
        public QPCaptchaConfig build() {
            return new QPCaptchaConfig(this);
        }
    }
}
