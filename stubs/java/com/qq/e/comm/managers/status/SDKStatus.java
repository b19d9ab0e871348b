package com.qq.e.comm.managers.status;

/** Part of the plain stand-in for the ad network SDK. */
public class SDKStatus {
    public static String getSDKVersion() {
        return "stand-in-1.0";
    }
}
