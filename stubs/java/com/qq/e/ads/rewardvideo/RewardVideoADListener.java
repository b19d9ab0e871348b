package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

/** Part of the plain stand-in for the ad network SDK: reward video events. */
public interface RewardVideoADListener {
    void onADLoad();

    void onVideoCached();

    void onADShow();

    void onADExpose();

    void onReward(Map<String, Object> data);

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(AdError error);
}
