/* Stand-in for ShareSDK (cn.sharesdk): a sign-in/share service stand-in. There is no WeChat client on this host, so
 * the platforms answer from its own settings: whether the client is installed (clientValid, default true) and the
 * account that signs in (account: openid, unionid, nickname, gender, icon, country, province, city, token, userID,
 * refresh_token, expiresIn, expiresTime). */
package cn.sharesdk.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareSDK {
    /** Whether the platforms' client app is installed. */
    public static volatile boolean clientValid = true;
    /** The account a sign-in gets; entries may be replaced. */
    public static final Map<String, Object> account = new LinkedHashMap<>();

    static {
        account.put("openid", "wx-openid-0001");
        account.put("unionid", "wx-unionid-0001");
        account.put("nickname", "微信用户");
        account.put("gender", "1");
        account.put("icon", "");
        account.put("country", "CN");
        account.put("province", "Shanghai");
        account.put("city", "Shanghai");
        account.put("token", "wx-access-token-0001");
        account.put("userID", "wx-openid-0001");
        account.put("refresh_token", "wx-refresh-token-0001");
        account.put("expiresIn", 7200);
        account.put("expiresTime", 0L);
    }

    private ShareSDK() {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
