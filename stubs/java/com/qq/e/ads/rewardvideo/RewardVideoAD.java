package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the plain stand-in for the ad network SDK: a reward video. A position id of digits
 * loads; showing plays the video through (show, exposure, reward, complete) and closes it. The ad
 * is valid from load until it closes.
 */
public class RewardVideoAD {
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private ServerSideVerificationOptions mVerification;
    private boolean mValid;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        mPosId = posId;
        mListener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        mVerification = options;
    }

    public void loadAD() {
        StandIn.post(() -> {
            AdError error = StandIn.noAd(mPosId);
            if (error != null) {
                mListener.onError(error);
                return;
            }
            mValid = true;
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    public void showAD() {
        StandIn.post(() -> {
            mListener.onADShow();
            mListener.onADExpose();
            Map<String, Object> reward = new HashMap<>();
            if (mVerification != null) {
                reward.put("userId", mVerification.userId);
                reward.put("customData", mVerification.customData);
            }
            mListener.onReward(reward);
            mListener.onVideoComplete();
            mValid = false;
            mListener.onADClose();
        });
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

    /** 0 is a video reward ad. */
    public int getRewardAdType() {
        return 0;
    }

    public int getVideoDuration() {
        return 15000;
    }
}
