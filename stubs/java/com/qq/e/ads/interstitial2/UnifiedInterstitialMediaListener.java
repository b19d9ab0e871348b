package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/** Part of the plain stand-in for the ad network SDK: interstitial video events. */
public interface UnifiedInterstitialMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady(long duration);

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(AdError error);

    void onVideoPageOpen();

    void onVideoPageClose();
}
