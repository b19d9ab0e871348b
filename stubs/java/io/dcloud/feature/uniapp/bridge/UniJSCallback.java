package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime (not served by any registry): the page's JavaScript callback.
 * invoke answers once and releases the callback; invokeAndKeepAlive may answer many times.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
