package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the plain stand-in for the ad network SDK: loads native express ads. A position id of
 * digits loads adCount views; any other reports no ad.
 */
public class NativeExpressAD {
    private final Context mContext;
    private final ADSize mSize;
    private final String mPosId;
    private final NativeExpressADListener mListener;

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> adViews);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);
    }

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        mContext = context;
        mSize = size;
        mPosId = posId;
        mListener = listener;
    }

    /** The token is for server bidding, which the stand-in does not hold. */
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener,
            String token) {
        this(context, size, posId, listener);
    }

    /** Video options and limits are taken; the stand-in's video ads play as they are. */
    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void loadAD(int count, LoadAdParams params) {
        StandIn.post(() -> {
            AdError error = StandIn.noAd(mPosId);
            if (error != null) {
                mListener.onNoAD(error);
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                views.add(new NativeExpressADView(mContext, mPosId, mSize, mListener));
            }
            mListener.onADLoaded(views);
        });
    }
}
