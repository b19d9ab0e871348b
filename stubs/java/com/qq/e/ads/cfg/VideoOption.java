package com.qq.e.ads.cfg;

/** Part of the plain stand-in for the ad network SDK: how an ad's video plays. */
public class VideoOption {
    private final boolean mAutoPlayMuted;
    private final int mAutoPlayPolicy;

    private VideoOption(Builder builder) {
        mAutoPlayMuted = builder.mAutoPlayMuted;
        mAutoPlayPolicy = builder.mAutoPlayPolicy;
    }

    public static class Builder {
        private boolean mAutoPlayMuted = true;
        private int mAutoPlayPolicy;

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            mAutoPlayMuted = autoPlayMuted;
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            mAutoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
