package com.qq.e.comm.constants;

import java.util.Map;

/**
 * Part of the plain stand-in for the ad network SDK: extra parameters of an ad request, which the
 * stand-in takes and has no use for.
 */
public class LoadAdParams {
    public void setLoginAppId(String loginAppId) {
    }

    public void setDevExtra(Map<String, String> devExtra) {
    }
}
