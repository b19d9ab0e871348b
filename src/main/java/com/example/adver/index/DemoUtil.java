/*
 * Builds ad load parameters whose developer extras carry the ad type under the key ad_type.
 */
package com.example.adver.index;

import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;

public class DemoUtil {

    /**
     * 获取某类广告的请求参数，参数中带上该广告类型
     */
    public static LoadAdParams getLoadAdParams(String value) {
        // A new map is made on each call, so parameters returned by separate calls never share one
        // extras map.
        Map<String, String> info = new HashMap<>();
        info.put("ad_type", value);
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(info);
        return loadAdParams;
    }
}
