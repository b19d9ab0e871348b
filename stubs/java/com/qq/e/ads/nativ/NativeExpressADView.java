package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.StandIn;

import java.util.Map;

/**
 * Part of the plain stand-in for the ad network SDK: one native express ad, a solid block of the
 * asked size. A position id ending in 2 binds a video ad (pattern 2), any other an image ad
 * (pattern 1). render() reports render success, and exposure when the view is on a page; the ad
 * is valid until destroyed.
 */
public class NativeExpressADView extends FrameLayout {
    private final String mPosId;
    private final NativeExpressAD.NativeExpressADListener mListener;
    private NativeExpressMediaListener mMediaListener;
    private boolean mDestroyed;

    NativeExpressADView(Context context, String posId, ADSize size,
            NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mPosId = posId;
        mListener = listener;
        setBackgroundColor(Color.rgb(255, 193, 7));
        setMinimumWidth(Math.max(size.width, 0));
        setMinimumHeight(Math.max(size.height, 0));
    }

    public AdData getBoundData() {
        final boolean video = mPosId.endsWith("2");
        return new AdData() {
            public String getTitle() {
                return "Ad " + mPosId;
            }

            public String getDesc() {
                return video ? "video ad" : "image ad";
            }

            public String getECPMLevel() {
                return "A";
            }

            public int getECPM() {
                return 100;
            }

            public int getAdPatternType() {
                return video ? 2 : 1;
            }

            public int getVideoDuration() {
                return video ? 15000 : 0;
            }

            public Map<String, Object> getExtraInfo() {
                return null;
            }
        };
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    public void render() {
        StandIn.post(() -> {
            mListener.onRenderSuccess(this);
            if (getParent() != null) {
                mListener.onADExposure(this);
            }
        });
    }

    public void preloadVideo() {
        StandIn.post(() -> {
            if (mMediaListener != null) {
                mMediaListener.onVideoCached(this);
            }
        });
    }

    public boolean isValid() {
        return !mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
