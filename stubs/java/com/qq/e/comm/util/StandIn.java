package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the plain stand-in for the ad network SDK (an ad service: not served, not rebuilt). Its
 * answers follow the input: a position id of digits has an ad, any other has none. Callbacks are
 * posted on the main looper, as the SDK's are.
 */
public final class StandIn {
    public static final int NO_AD = 5004;

    private StandIn() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** The "no ad" error for a position id that is not all digits, else null. */
    public static AdError noAd(String posId) {
        if (posId != null && posId.matches("\\d+")) {
            return null;
        }
        return new AdError(NO_AD, "no ad for position id " + posId);
    }
}
