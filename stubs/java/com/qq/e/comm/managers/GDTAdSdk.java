package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.StandIn;

/**
 * Part of the plain stand-in for the ad network SDK: start succeeds once initWithoutStart was
 * given an app id, and fails without one.
 */
public class GDTAdSdk {
    private static String sAppId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
    }

    public static void start(OnStartListener listener) {
        final String appId = sAppId;
        StandIn.post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onStartFailed(new IllegalStateException("initWithoutStart was given no app id"));
            } else {
                listener.onStartSuccess();
            }
        });
    }
}
