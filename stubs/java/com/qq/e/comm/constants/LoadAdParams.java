package com.qq.e.comm.constants;

import java.util.Map;

/** Part of the plain stand-in for the ad network SDK: extra parameters of an ad request. */
public class LoadAdParams {
    private String mLoginAppId;
    private Map<String, String> mDevExtra;

    public void setLoginAppId(String loginAppId) {
        mLoginAppId = loginAppId;
    }

    public void setDevExtra(Map<String, String> devExtra) {
        mDevExtra = devExtra;
    }
}
