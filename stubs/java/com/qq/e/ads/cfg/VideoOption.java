package com.qq.e.ads.cfg;

/** Part of the plain stand-in for the ad network SDK: how an ad's video plays (taken, not used). */
public class VideoOption {
    public static class Builder {
        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
