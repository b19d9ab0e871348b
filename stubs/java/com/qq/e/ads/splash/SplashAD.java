package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

/**
 * Part of the plain stand-in for the ad network SDK: a splash ad. A position id of digits puts a
 * solid block into the given container, presents it, and dismisses it after a five-second
 * countdown; any other reports no ad. The stand-in answers at once, within any fetch delay.
 */
public class SplashAD {
    static final long COUNTDOWN_MILLIS = 5000;

    private final Context mContext;
    private final String mPosId;
    private final SplashADListener mListener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this(context, posId, listener, 0);
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        mContext = context;
        mPosId = posId;
        mListener = listener;
    }

    /** Taken; the stand-in has no use for extra request parameters. */
    public void setLoadAdParams(LoadAdParams loadAdParams) {
    }

    /** Nothing to cache ahead in the stand-in. */
    public void preLoad() {
    }

    public void fetchAndShowIn(ViewGroup container) {
        show(container);
    }

    public void fetchFullScreenAndShowIn(ViewGroup container) {
        show(container);
    }

    private void show(ViewGroup container) {
        StandIn.post(() -> {
            AdError error = StandIn.noAd(mPosId);
            if (error != null) {
                mListener.onNoAD(error);
                return;
            }
            View ad = new View(mContext);
            ad.setBackgroundColor(Color.rgb(229, 57, 53));
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mListener.onADPresent();
            StandIn.postDelayed(mListener::onADDismissed, COUNTDOWN_MILLIS);
        });
    }
}
