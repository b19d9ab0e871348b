package com.taobao.weex;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the uni-app runtime's page instance (not served by any registry): the page's
 * Activity as context, and the page's root view.
 */
public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The page this instance belongs to; a page's own instance is its page. */
    public WXSDKInstance getParentInstance() {
        return this;
    }

    public View getRootView() {
        return ((Activity) mContext).findViewById(android.R.id.content);
    }
}
