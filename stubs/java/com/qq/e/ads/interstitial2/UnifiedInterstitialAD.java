package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.Collections;
import java.util.Map;

/**
 * Part of the plain stand-in for the ad network SDK: an interstitial. A position id of digits
 * loads a 30 s video ad, cut to the requested minimum and maximum duration; showing opens and
 * exposes it, closing fires close. The ad is valid from load until close or destroy.
 */
public class UnifiedInterstitialAD {
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private UnifiedInterstitialMediaListener mMediaListener;
    private int mMinVideoDuration;
    private int mMaxVideoDuration;
    private boolean mValid;
    private boolean mShowing;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    /** Taken; the stand-in's video plays as it is. */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
        mMinVideoDuration = seconds;
    }

    public void setMaxVideoDuration(int seconds) {
        mMaxVideoDuration = seconds;
    }

    /** Taken; the stand-in has no use for extra request parameters. */
    public void setLoadAdParams(LoadAdParams loadAdParams) {
    }

    public void loadAD() {
        StandIn.post(() -> {
            AdError error = StandIn.noAd(mPosId);
            if (error != null) {
                mListener.onNoAD(error);
                return;
            }
            mValid = true;
            mListener.onADReceive();
        });
    }

    public void show() {
        mShowing = true;
        StandIn.post(() -> {
            mListener.onADOpened();
            mListener.onADExposure();
            if (mMediaListener != null) {
                mMediaListener.onVideoStart();
            }
        });
    }

    public void close() {
        mValid = false;
        if (mShowing) {
            mShowing = false;
            StandIn.post(mListener::onADClosed);
        }
    }

    public void destroy() {
        mValid = false;
    }

    public boolean isValid() {
        return mValid;
    }

    public int getECPM() {
        return 100;
    }

    public String getECPMLevel() {
        return "A";
    }

    /** In milliseconds. */
    public int getVideoDuration() {
        int seconds = 30;
        if (mMaxVideoDuration > 0) {
            seconds = Math.min(seconds, mMaxVideoDuration);
        }
        return Math.max(seconds, mMinVideoDuration) * 1000;
    }

    public Map<String, Object> getExtraInfo() {
        return Collections.emptyMap();
    }
}
