package com.qq.e.ads.rewardvideo;

/**
 * Part of the plain stand-in for the ad network SDK: the data that the reward carries for the
 * app's server to verify.
 */
public class ServerSideVerificationOptions {
    final String customData;
    final String userId;

    private ServerSideVerificationOptions(Builder builder) {
        customData = builder.mCustomData;
        userId = builder.mUserId;
    }

    public static class Builder {
        private String mCustomData;
        private String mUserId;

        public Builder setCustomData(String customData) {
            mCustomData = customData;
            return this;
        }

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(this);
        }
    }
}
