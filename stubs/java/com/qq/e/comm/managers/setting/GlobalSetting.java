package com.qq.e.comm.managers.setting;

/** Part of the plain stand-in for the ad network SDK: global settings, taken and not used. */
public class GlobalSetting {
    public static void setChannel(int channel) {
    }

    public static void setEnableMediationTool(boolean enable) {
    }
}
