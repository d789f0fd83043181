/* Stand-in for Udesk customer-service chat (cn.udesk): the settings a chat is entered with. */
package cn.udesk.config;

import java.util.Map;

public class UdeskConfig {
    /** The user the chat is for (sdk_token, nick_name, cellphone, description...). */
    public final Map<String, String> defaultUserInfo;

    private UdeskConfig(Map<String, String> defaultUserInfo) {
        this.defaultUserInfo = defaultUserInfo;
    }

    public static class Builder {
        private Map<String, String> defaultUserInfo;

        public Builder setDefaultUserInfo(Map<String, String> defaultUserInfo) {
            this.defaultUserInfo = defaultUserInfo;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(defaultUserInfo);
        }
    }
}
