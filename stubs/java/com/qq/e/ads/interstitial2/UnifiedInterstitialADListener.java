package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/** Part of the plain stand-in for the ad network SDK: interstitial events. */
public interface UnifiedInterstitialADListener {
    void onADReceive();

    void onVideoCached();

    void onNoAD(AdError error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onRenderSuccess();

    void onRenderFail();
}
