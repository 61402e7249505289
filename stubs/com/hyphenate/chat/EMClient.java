// Stand-in for the hyphenate IM client: keeps the HMS push token it would send to the IM server.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    public String hmsPushToken;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void sendHMSPushTokenToServer(String token) {
        hmsPushToken = token;
    }
}
