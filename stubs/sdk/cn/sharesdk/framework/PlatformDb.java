/* Stand-in for ShareSDK (cn.sharesdk): the account data a platform holds after sign-in. */
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformDb {
    private final Map<String, Object> data = new LinkedHashMap<>();

    PlatformDb() {
    }

    PlatformDb(Map<String, Object> account) {
        data.putAll(account);
    }

    public String get(String key) {
        Object value = data.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** All the data as a JSON object. */
    public String exportData() {
        return new JSONObject(data).toString();
    }
}
