package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/** Part of the plain stand-in for the ad network SDK: splash events. */
public interface SplashADListener {
    void onADPresent();

    void onADDismissed();

    void onNoAD(AdError error);
}
