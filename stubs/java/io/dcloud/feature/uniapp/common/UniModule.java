package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Stand-in for the uni-app runtime (not served by any registry): the base of every module. The
 * runtime sets both instances to the page that created the module.
 */
public class UniModule {
    public WXSDKInstance mUniSDKInstance;
    public WXSDKInstance mWXSDKInstance;
}
