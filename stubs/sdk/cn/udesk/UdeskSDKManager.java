/* Stand-in for Udesk customer-service chat (cn.udesk): there is no chat service on this host. entryChat records the
 * last configuration and token (lastConfig, lastSdkToken) and does nothing else. */
package cn.udesk;

import android.content.Context;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    public volatile UdeskConfig lastConfig;
    public volatile String lastSdkToken;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void entryChat(Context context, UdeskConfig config, String sdkToken) {
        lastConfig = config;
        lastSdkToken = sdkToken;
    }

    /**
     * Empty here, unlike Udesk, which turns its SDK log output on or off.
     */
    public void isShowLog(boolean show) {
    }

    public void disConnectXmpp() {
    }
}
