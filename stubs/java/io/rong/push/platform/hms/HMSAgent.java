package io.rong.push.platform.hms;

import android.app.Activity;

import io.rong.push.platform.hms.common.handler.ConnectHandler;

/**
 * Stand-in for a phone maker's push agent: connecting succeeds in-process, and a token request
 * succeeds once connected.
 */
public class HMSAgent {

    public static final int SUCCESS = 0;
    public static final int NOT_CONNECTED = -1;

    private static boolean sConnected;

    public static void connect(Activity activity, ConnectHandler handler) {
        sConnected = true;
        handler.onConnect(SUCCESS);
    }

    public static class Push {

        public interface GetTokenHandler {
            void onResult(int rtnCode);
        }

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(sConnected ? SUCCESS : NOT_CONNECTED);
        }
    }
}
