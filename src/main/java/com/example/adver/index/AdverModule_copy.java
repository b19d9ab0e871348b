/*
 * Exposes native splash-ad features to uni-app JavaScript: starting the ad SDK, launching a splash
 * activity, preloading, status queries and closing. initSDK must succeed first, because
 * showSplashAd and preloadSplashAd refuse to run until the shared flag mIsSdkStartSuccess is set
 * by the SDK's asynchronous start listener. showSplashAd stores its callback in mSplashCallback,
 * so a later JS call to onSplashAdFinished can reply on that same callback. Every result goes
 * through sendSuccess or sendError as a map of code, message and success, with a distinct negative
 * code per failure site.
 */
package com.example.adver.index;

import android.content.Context;
import android.content.Intent;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告处理类插件
 * @description：UNI-APP插件
 *
 * 主要功能是处理广告的流程，包括初始化广告SDK、展示开屏广告等关键事件。
 * 提供与JavaScript交互的桥梁，使得在UNI-APP开发的应用中能够方便地使用原生广告功能。
 */
public class AdverModule_copy extends UniModule {
    private static final String TAG = "AdModule";
    /**
     * Set by showSplashAd and read by onSplashAdFinished; a new showSplashAd replaces it, so only
     * the latest request gets the finished notice.
     */
    private UniJSCallback mSplashCallback; // 保存开屏广告的回调
    /**
     * Written from the start listener and read by showSplashAd, preloadSplashAd and
     * checkSDKStatus.
     */
    private boolean mIsSdkStartSuccess = false; //初始化是否成功

    /**
     * 初始化广告SDK
     */
    @UniJSMethod(uiThread = true)
    public void initSDK(UniJSCallback callback) {
        android.util.Log.d(TAG, "initSDK called");

        // Once a start has succeeded, repeat calls answer at once instead of initializing again;
        // after a failed start the flag is false, so a retry goes through.
        if(mIsSdkStartSuccess){
            sendSuccess(callback, "SDK已初始化");
            return;
        }

        // Both SDK calls below need this context.
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            sendError(callback, -1, "上下文为空");
            return;
        }

        // 1、初始化参数
        GDTAdSdk.initWithoutStart(mUniSDKInstance.getContext(), Constants.APPID); //仅初始化SDK
        // 2、异步启动，确定Android SDK什么时候可以开始处理广告请求
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                // The JS callback is answered only from this listener, so the result arrives after
                // initSDK has already returned.
                mIsSdkStartSuccess = true;
                android.util.Log.d(TAG, "SDK初始化成功");
                GlobalSetting.setChannel(1);
                GlobalSetting.setEnableMediationTool(true);
                // SDK初始化成功
                // 确保在主线程执行
                runOnUiThread(() -> {
                    android.util.Log.e(TAG, "广告SDK初始化成功: ");
                });
                sendSuccess(callback, "SDK初始化成功");
            }
            @Override
            public void onStartFailed(Exception e) {
                // Cleared so a later initSDK call attempts a fresh start.
                mIsSdkStartSuccess = false;
                android.util.Log.e(TAG, "SDK初始化失败: " + e.toString());
                // SDK初始化失败
                runOnUiThread(() -> {
                    android.util.Log.e(TAG, "广告SDK初始化失败:");
                });
                // Code -2 separates a start failure from the missing-context case, which uses -1.
                sendError(callback, -2, "SDK初始化失败: " + e.getMessage());
            }
        });
    }

    /**
     * 展示开屏广告
     * @param options 广告参数配置（可选）
     */
    @UniJSMethod(uiThread = true)
    public void showSplashAd(Map<String, Object> options, UniJSCallback callback) {
        android.util.Log.d(TAG, "showSplashAd called with options: " + options);

        // Codes -3 and -4 mark the two precondition failures of this method.
        if (!mIsSdkStartSuccess) {
            sendError(callback, -3, "请先初始化SDK");
            return;
        }

        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            sendError(callback, -4, "上下文为空");
            return;
        }

        try {
            Context context = mUniSDKInstance.getContext();

            // 解析广告参数
            String posId = (String) options.get("posId");
            // Each boolean option defaults to false when absent; a value that is not a Boolean
            // throws ClassCastException, which the catch below reports as code -5.
            boolean needLogo = options.get("needLogo") != null ? (Boolean) options.get("needLogo") : false;
            boolean fullScreen = options.get("isFullScreen") != null ? (Boolean) options.get("isFullScreen") : false;
            boolean supportZoomOut = options.get("supportZoomOut") != null ? (Boolean) options.get("supportZoomOut") : false;
            boolean zoomOutInAnother = options.get("zoomOutInAnother") != null ? (Boolean) options.get("zoomOutInAnother") : false;
            // The flag is inverted: absent or false gives portrait, while {"isLandscape": true}
            // makes isPortrait false and the orientation extra 0.
            boolean isPortrait = options.get("isLandscape") != null ? !(Boolean) options.get("isLandscape") : true;
            // Any Number is accepted, so 3000.0 becomes 3000; when absent, no fetch_delay extra is
            // added.
            Integer fetchDelay = options.get("fetchDelay") != null ? ((Number)options.get("fetchDelay")).intValue() : null;

            // 设置默认值
            if (posId == null || posId.isEmpty()) {
                // A missing or empty posId falls back to this fixed id, the same one
                // preloadSplashAd uses.
                posId = "9093517612222759"; // 默认广告位
            }

            // 保存回调
            mSplashCallback = callback;

            // 创建启动SplashActivity的Intent
            Intent intent = new Intent(context, SplashActivity.class);
            // mSplashCallback is stored before startActivity, so a finished notice can reach it;
            // the extras carry the parsed options under snake_case keys.
            intent.putExtra("pos_id", posId);
            intent.putExtra("need_logo", needLogo);
            intent.putExtra("need_start_demo_list", false);
            intent.putExtra("support_zoom_out", supportZoomOut);
            intent.putExtra("zoom_out_in_another", zoomOutInAnother);
            intent.putExtra("is_full_screen", fullScreen);
            // Orientation is encoded as 1 for portrait and 0 for landscape.
            intent.putExtra("orientation", isPortrait ? 1 : 0);
            intent.putExtra("callback_identifier", "adver_module_callback"); // 唯一标识回调

            if (fetchDelay != null) {
                intent.putExtra("fetch_delay", fetchDelay);
            }

            // 启动SplashActivity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK lets startActivity work when this context is not an Activity; CLEAR_TOP
            // removes activities above an existing SplashActivity in its task instead of stacking
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            // Success only means the activity was launched; the kept-alive callback can still
            // receive the finished message.
            sendSuccess(callback, "开屏广告已启动");

        } catch (Exception e) {
            android.util.Log.e(TAG, "启动开屏广告失败: " + e.getMessage(), e);
            sendError(callback, -5, "启动开屏广告失败: " + e.getMessage());
        }
    }

    /**
     * 广告结束回调接口
     */
    @UniJSMethod(uiThread = true)
    public void onSplashAdFinished(Map<String, Object> result, UniJSCallback callback) {
        android.util.Log.d(TAG, "开屏广告结束: " + result);

        // 调用保存的回调（如果存在）
        if (mSplashCallback != null) {
            // The extra finished key lets JS tell this reply from the launch message; it goes
            // through invoke, not invokeAndKeepAlive.
            Map<String, Object> response = new HashMap<>();
            response.put("code", 0);
            response.put("message", "开屏广告已结束");
            response.put("success", true);
            response.put("finished", true);
            mSplashCallback.invoke(response);
        }

        // 回调给JS层
        sendSuccess(callback, "广告结束通知已接收");
    }

    /**
     * 预加载广告
     */
    @UniJSMethod(uiThread = true)
    public void preloadSplashAd(Map<String, Object> options, UniJSCallback callback) {
        android.util.Log.d(TAG, "preloadSplashAd called");

        // Codes -6 and -7 belong to the preload path.
        if (!mIsSdkStartSuccess) {
            sendError(callback, -6, "请先初始化SDK");
            return;
        }

        try {
            Context context = mUniSDKInstance.getContext();
            String posId = (String) options.get("posId");

            if (posId == null || posId.isEmpty()) {
                posId = "9093517612222759";
            }

            // With no listener, load results are not reported here, so the success below only
            // means preLoad was requested.
            SplashAD splashAD = new SplashAD(context, posId, null);

            LoadAdParams loadAdParams = new LoadAdParams();
            loadAdParams.setLoginAppId("testAppId");
            splashAD.setLoadAdParams(loadAdParams);
            splashAD.preLoad();

            sendSuccess(callback, "开屏广告预加载成功");

        } catch (Exception e) {
            android.util.Log.e(TAG, "预加载失败: " + e.getMessage(), e);
            sendError(callback, -7, "预加载失败: " + e.getMessage());
        }
    }

    /**
     * 检查SDK状态
     */
    @UniJSMethod(uiThread = false)
    public void checkSDKStatus(UniJSCallback callback) {
        // Declared with uiThread false, so it runs off the UI thread and just reports the flag and
        // the SDK version.
        Map<String, Object> result = new HashMap<>();
        result.put("isInitialized", mIsSdkStartSuccess);
        result.put("sdkVersion", com.qq.e.comm.managers.status.SDKStatus.getSDKVersion());

        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 关闭开屏广告
     */
    @UniJSMethod(uiThread = true)
    public void closeSplashAd(UniJSCallback callback) {
        try {
            // 发送广播关闭广告Activity
            Intent closeIntent = new Intent("com.example.adver.CLOSE_SPLASH");
            // Without a context nothing is broadcast, yet success is still reported.
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
                mUniSDKInstance.getContext().sendBroadcast(closeIntent);
            }
            sendSuccess(callback, "已发送关闭开屏广告指令");
        } catch (Exception e) {
            android.util.Log.e(TAG, "关闭开屏广告失败: " + e.getMessage(), e);
            sendError(callback, -8, "关闭开屏广告失败: " + e.getMessage());
        }
    }

    /**
     * 发送成功回调
     */
    private void sendSuccess(UniJSCallback callback, String message) {
        // Successes always carry code 0; the distinct negative codes appear only in sendError.
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", 0);
            result.put("message", message);
            result.put("success", true);
            // Kept alive: showSplashAd's callback answers again from onSplashAdFinished.
            callback.invokeAndKeepAlive(result);
        }
    }

    /**
     * 发送错误回调
     */
    private void sendError(UniJSCallback callback, int code, String message) {
        // Errors use plain invoke, so no further result is expected on that callback; a null
        // callback silently drops the error.
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", code);
            result.put("message", message);
            result.put("success", false);
            callback.invoke(result);
        }
    }

    /**
     * 在UI线程执行操作
     */
    private void runOnUiThread(Runnable action) {
        // The action is posted to the main looper whatever thread calls this, and is dropped when
        // no context is available.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(action);
        }
    }
}
