package com.qq.e.ads.nativ;

/** Part of the plain stand-in for the ad network SDK: the size asked for a native express ad. */
public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
