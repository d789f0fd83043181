/* Stand-in for ShareSDK (cn.sharesdk): one platform (WeChat friends or moments). authorize() signs in the account of
 * ShareSDK.account, share() shares; both report through the listener at once, or fail with
 * WechatClientNotExistException when the client is not installed (ShareSDK.clientValid). */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public class Platform {
    private static final int ACTION_AUTHORIZE = 1;
    private static final int ACTION_SHARE = 2;

    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener platformActionListener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return ShareSDK.clientValid;
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    public void authorize() {
        if (!report(ACTION_AUTHORIZE)) {
            return;
        }
        HashMap<String, Object> res = new HashMap<>(ShareSDK.account);
        db = new PlatformDb(res);
        if (platformActionListener != null) {
            platformActionListener.onComplete(this, ACTION_AUTHORIZE, res);
        }
    }

    /**
     * Ignores params and, when the client flag allows, reports success at once with an empty map;
     * ShareSDK passes the content to the WeChat client instead.
     */
    public void share(ShareParams params) {
        if (report(ACTION_SHARE) && platformActionListener != null) {
            platformActionListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** Reports the missing client; returns whether the action can go on. */
    private boolean report(int action) {
        if (isClientValid()) {
            return true;
        }
        if (platformActionListener != null) {
            platformActionListener.onError(this, action, new WechatClientNotExistException());
        }
        return false;
    }

    public static class ShareParams {
        private int shareType;
        private String text;
        private String title;
        private String url;
        private Bitmap imageData;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
