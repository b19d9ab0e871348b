package com.qq.e.comm.pi;

import java.util.Map;

/** Part of the plain stand-in for the ad network SDK: what a native express ad view shows. */
public interface AdData {
    String getTitle();

    String getDesc();

    String getECPMLevel();

    int getECPM();

    /** 2 is a video ad. */
    int getAdPatternType();

    int getVideoDuration();

    Map<String, Object> getExtraInfo();
}
