package com.qq.e.comm.managers.setting;

/** Part of the plain stand-in for the ad network SDK: global settings that it takes and keeps. */
public class GlobalSetting {
    private static int sChannel;
    private static boolean sEnableMediationTool;

    public static void setChannel(int channel) {
        sChannel = channel;
    }

    public static void setEnableMediationTool(boolean enable) {
        sEnableMediationTool = enable;
    }
}
