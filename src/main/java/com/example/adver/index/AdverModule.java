/*
 * Connects a JS app to a mobile ad SDK. Its methods start the SDK and then load, show, query and
 * tear down reward video, interstitial, splash and template-style native ads. Most load and show
 * methods first check the SDK start flag and the context. They report back through sendSuccess or
 * sendError, which keep the JS callback alive, so one callback receives a stream of lifecycle
 * events. Reward and interstitial ads each keep one current instance in fields, with loading and
 * loaded flags. Native ads are kept per adId in a concurrent map. Splash ads run by starting
 * SplashActivity and report their end through onSplashAdFinished and the global event listener.
 */
package com.example.adver.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All ad state lives in instance fields. The SDK listener callbacks below update the same fields
 * that the JS methods check before they load or show.
 */
public class AdverModule extends UniModule {
        private static final String TAG = "AdModule";

        // 开屏广告变量
        private boolean mIsSdkStartSuccess = false;

        /**
         * Callback of the most recent showSplashAd call. onSplashAdFinished reports the end of the
         * splash to it and never clears it, so every later finish notice still reaches it.
         */
        private UniJSCallback mSplashCallback;

        // 默认开屏广告位ID
        private static final String Splash_POS_ID = "9093517612222759";

        // 默认激励视频广告位ID
        private static final String Rew_POS_ID = "2090845242931421";

        // 激励视频广告变量
        private boolean mRewardVideoIsLoaded = false;
        /**
         * Set when a reward load starts. Cleared by onADLoad, onError, the load catch block or
         * destroyRewardVideoAd. While it is true, a new loadRewardVideoAd is rejected with -102.
         */
        private boolean mIsRewardVideoLoading = false;
        /**
         * Callback of the latest reward load. Only the loadAndShow auto-show and onError read it;
         * the other listener events use the callback captured by their own load call.
         */
        private UniJSCallback mRewardVideoCallback;
        /**
         * Current reward ad, used by showRewardVideoAd and the status checks. Each load replaces
         * it, and no SDK destroy call is made on the previous instance.
         */
        private RewardVideoAD mRewardVideoAD;
        /**
         * Set by setGlobalAdEventListener and read only by sendSplashAdEvent. While it is null,
         * splash events are dropped.
         */
        private UniJSCallback mGlobalAdEventListener;

        // 插屏广告变量
        private boolean mInterstitialIsLoaded = false;
        /**
         * Current interstitial. loadInterstitialAd destroys the previous one before replacing it.
         * The interstitial listeners read this field rather than a reference captured at load
         * time.
         */
        private UnifiedInterstitialAD mInterstitialAD;
        /**
         * Callback of the latest interstitial load. onADReceive passes it to showInterstitialAd
         * for auto-show, and destroyInterstitialAd clears it.
         */
        private UniJSCallback mInterstitialCallback;
        /**
         * Set when an interstitial load starts and cleared by onADReceive, onNoAD, the load catch
         * block or destroyInterstitialAd. While it is true, a new load is rejected with -203.
         */
        private boolean mIsInterstitialLoading = false;
        /**
         * Also reported by checkInterstitialAdStatus and checkSDKStatus, so JS can see why a
         * loaded interstitial refuses to show.
         */
        private boolean mIsRenderFail = false;
        /**
         * Copy of the loadAndShow option of the latest interstitial load, kept in a field so
         * onADReceive can read it when the load completes later.
         */
        private boolean mLoadAndShowInterstitial = false;

        // 带模版样式广告变量
        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Native ads keyed by adId. checkNativeExpressAdStatus is declared with uiThread false and
         * reads this map, while the UI-thread methods add and remove entries.
         */
        private Map<String, NativeExpressAdInstance> mNativeExpressAds = new ConcurrentHashMap<>();

        /*** 初始化广告SDK ***/
        @UniJSMethod(uiThread = true)
        public void initSDK(UniJSCallback callback) {
                // Starts the SDK only once. After a successful start, further calls answer at once
                // with eventType initSDK. Calls made while a start is still pending still see the
                // flag as false, so they call initWithoutStart and start again.
                Log.d(TAG, "initSDK called");
                if (mIsSdkStartSuccess) {
                        sendSuccess(callback, "SDK已初始化", "initSDK", null);
                        return;
                }

                // A context is required; without one the call reports -1 and the start flag stays
                // false.
                if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
                        // 初始化广告SDK
                        GDTAdSdk.initWithoutStart(mUniSDKInstance.getContext(), Constants.APPID);
                        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                                @Override
                                public void onStartSuccess() {
                                        // The flag is set before the global settings and before
                                        // the success event. A JS load triggered from the
                                        // onStartSuccess event therefore already passes the start
                                        // check.
                                        mIsSdkStartSuccess = true;
                                        Log.d(TAG, "SDK初始化成功");

                                        // 设置广告SDK来源
                                        GlobalSetting.setChannel(1);
                                        GlobalSetting.setEnableMediationTool(true);

                                        // This only writes a log line on the main thread;
                                        // runOnUiThread drops it when the context is gone.
                                        runOnUiThread(() -> {
                                                Log.e(TAG, "广告SDK初始化成功: ");
                                        });

                                        // The JS side receives eventType onStartSuccess here,
                                        // which differs from the initSDK eventType of the early
                                        // return above.
                                        sendSuccess(callback, "SDK初始化成功", "onStartSuccess", null);
                                }

                                @Override
                                public void onStartFailed(Exception e) {
                                        // On failure the flag stays false, so a later initSDK call
                                        // retries the whole start. JS receives -2 with the
                                        // exception message.
                                        mIsSdkStartSuccess = false;
                                        Log.e(TAG, "SDK初始化失败: " + e.toString());

                                        runOnUiThread(() -> {
                                                Log.e(TAG, "广告SDK初始化失败:");
                                        });

                                        sendError(callback, -2, "SDK初始化失败: " + e.getMessage());
                                }
                        });
                } else {
                        sendError(callback, -1, "上下文为空");
                }
        }

        /***
         * 加载激励视频广告
         *
         * @param options 配置参数
         *
         *                <pre>
         * - posId: 广告位ID（可选，使用默认值）
         * - volumeOn: 是否有声播放（可选，默认false）
         * - customData: 自定义数据（可选，服务端验证用）
         * - userId: 用户ID（可选，服务端验证用）
         * - loadAndShow: 是否加载完成后立即展示（可选，默认false）
         *                </pre>
         *
         * @param callback 加载结果回调
         */
        @UniJSMethod(uiThread = true)
        public void loadRewardVideoAd(Map<String, Object> options, UniJSCallback callback) {
                // Checks run in this order: not started gives -100, no context gives -101, already
                // loading gives -102. Only after these are the options read, inside the try, so a
                // null options map or a wrongly typed option throws there and is reported as -103.
                Log.d(TAG, "loadRewardVideoAd called with options: " + options);
                if (!mIsSdkStartSuccess) {
                        sendError(callback, -100, "请先初始化SDK");
                        return;
                }

                if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
                        sendError(callback, -101, "上下文为空");
                        return;
                }

                if (mIsRewardVideoLoading) {
                        sendError(callback, -102, "激励视频正在加载中");
                        return;
                }

                try {
                        Context context = mUniSDKInstance.getContext();

                        // 解析配置参数
                        String posId = (String) options.get("posId");
                        // A flag counts as true only when present and Boolean true. For example,
                        // an absent volumeOn gives false, while a volumeOn sent as the string
                        // "yes" throws ClassCastException and ends in -103.
                        boolean volumeOn = options.get("volumeOn") != null && (Boolean) options.get("volumeOn");
                        String customData = (String) options.get("customData");
                        String userId = (String) options.get("userId");
                        boolean loadAndShow = options.get("loadAndShow") != null && (Boolean) options.get("loadAndShow");

                        // 参数验证
                        if (posId == null || posId.isEmpty()) {
                                posId = Rew_POS_ID; // 使用默认posId
                        }

                        // 重置状态
                        mIsRewardVideoLoading = true;
                        // Stored so the auto-show and onError can reach the caller that started
                        // this load.
                        mRewardVideoCallback = callback;

                        // 创建激励视频广告实例
                        // The listener reads its own ad: destroy or a newer load may change the field.
                        final RewardVideoAD[] thisAd = new RewardVideoAD[1];
                        // volumeOn is passed as the last constructor argument. Apart from onError,
                        // the listener methods send their events to the callback parameter
                        // captured from this call.
                        mRewardVideoAD = thisAd[0] = new RewardVideoAD(context, posId, new RewardVideoADListener() {
                                @Override
                                public void onADLoad() {
                                        Log.d(TAG, "激励视频广告加载成功");
                                        // A successful load clears loading and sets loaded. The
                                        // payload carries eCPMLevel, eCPM and rewardAdType, and
                                        // adds videoDuration only for type 0.
                                        mRewardVideoIsLoaded = true;
                                        mIsRewardVideoLoading = false;

                                        Map<String, Object> data = new HashMap<>();
                                        data.put("eCPMLevel", thisAd[0].getECPMLevel());
                                        data.put("eCPM", thisAd[0].getECPM());
                                        data.put("rewardAdType", thisAd[0].getRewardAdType());
                                        // 0: 视频类激励广告
                                        if (thisAd[0].getRewardAdType() == 0) {
                                                data.put("videoDuration", thisAd[0].getVideoDuration());
                                        }

                                        // The load event goes out before any auto-show, so JS
                                        // receives load before showAD.
                                        sendSuccess(callback, "激励视频广告加载成功", "load", data);

                                        // 如果设置了加载后立即展示
                                        if (loadAndShow && thisAd[0].isValid()) {
                                                // Auto-show runs only when loadAndShow was true and
                                                // the ad is still valid. It passes the field
                                                // callback, which equals this call's callback unless
                                                // a newer load replaced it or destroyRewardVideoAd
                                                // cleared it. With a null callback the show still
                                                // runs but reports nothing.
                                                showRewardVideoAd(null, mRewardVideoCallback);
                                        }
                                }

                                @Override
                                public void onVideoCached() {
                                        // onVideoCached, onADShow, onADExpose, onADClick and
                                        // onVideoComplete only forward the SDK event to this
                                        // load's callback, with eventType named after the event.
                                        // They change no state.
                                        Log.d(TAG, "激励视频素材缓存成功");
                                        sendSuccess(callback, "激励视频素材缓存成功", "onVideoCached", null);
                                }

                                @Override
                                public void onADShow() {
                                        Log.d(TAG, "激励视频广告展示");
                                        sendSuccess(callback, "广告展示", "onADShow", null);
                                }

                                @Override
                                public void onADExpose() {
                                        Log.d(TAG, "激励视频广告曝光");
                                        sendSuccess(callback, "激励视频广告曝光", "onADExpose", null);
                                }

                                @Override
                                public void onReward(Map<String, Object> data) {
                                        Log.d(TAG, "激励视频触发激励");

                                        // The reward payload repeats the load fields, read from
                                        // this ad at reward time. The data map handed in by the
                                        // SDK is not forwarded to JS.
                                        Map<String, Object> rewardData = new HashMap<>();
                                        rewardData.put("eCPMLevel", thisAd[0].getECPMLevel());
                                        rewardData.put("eCPM", thisAd[0].getECPM());
                                        rewardData.put("rewardAdType", thisAd[0].getRewardAdType());
                                        if (thisAd[0].getRewardAdType() == 0) {
                                                rewardData.put("videoDuration", thisAd[0].getVideoDuration());
                                        }

                                        sendSuccess(callback, "激励达成", "onReward", rewardData);
                                }

                                @Override
                                public void onADClick() {
                                        Log.d(TAG, "激励视频广告被点击");
                                        sendSuccess(callback, "激励视频广告被点击", "onADClick", null);
                                }

                                @Override
                                public void onVideoComplete() {
                                        Log.d(TAG, "激励视频播放完毕");
                                        sendSuccess(callback, "激励视频播放完毕", "onVideoComplete", null);
                                }

                                @Override
                                public void onADClose() {
                                        Log.d(TAG, "激励视频广告被关闭");
                                        // Closing clears only the loaded flag and keeps the used
                                        // ad in mRewardVideoAD. A later showRewardVideoAd is then
                                        // decided by that ad's isValid.
                                        mRewardVideoIsLoaded = false;

                                        // 确保回调不为空
                                        if (callback != null) {
                                                sendSuccess(callback, "激励视频广告被关闭", "onADClose", null);
                                                Log.e(TAG, "关闭事件回调对象状态: " + callback);

                                        } else {
                                                Log.e(TAG, "关闭事件回调对象为空");
                                        }
                                }

                                @Override
                                public void onError(AdError error) {
                                        Log.e(TAG, "激励视频广告加载失败: " + error.getErrorCode() + ", " + error.getErrorMsg());
                                        // A failure clears both flags, so a new load is accepted
                                        // at once.
                                        mIsRewardVideoLoading = false;
                                        mRewardVideoIsLoaded = false;

                                        // 确保错误回调执行
                                        UniJSCallback errorCallback = mRewardVideoCallback;
                                        if (errorCallback != null) {
                                                // 在主线程执行回调
                                                runOnUiThread(() -> {
                                                        // This payload is built by hand on the main thread,
                                                        // so unlike sendError it carries eventType error.
                                                        // The post is dropped when the context is gone.
                                                        Map<String, Object> errorData = new HashMap<>();
                                                        errorData.put("code", error.getErrorCode());
                                                        errorData.put("message", "激励视频广告加载失败: " + error.getErrorMsg());
                                                        errorData.put("success", false);
                                                        errorData.put("eventType", "error");

                                                        errorCallback.invokeAndKeepAlive(errorData);
                                                });
                                        }
                                }
                        }, volumeOn);

                        // 设置服务端验证配置
                        if (customData != null || userId != null) {
                                // Verification options are built only when customData or userId is
                                // given, and a missing one of the two is simply not set on the
                                // builder.
                                ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
                                if (customData != null) {
                                        builder.setCustomData(customData);
                                }
                                if (userId != null) {
                                        builder.setUserId(userId);
                                }
                                mRewardVideoAD.setServerSideVerificationOptions(builder.build());
                        }

                        // 加载广告
                        mRewardVideoAD.loadAD();

                        // 广告加载中的回调
                        sendSuccess(callback, "激励视频广告开始加载", "adLoading", null);

                } catch (Exception e) {
                        Log.e(TAG, "加载激励视频广告失败: " + e.getMessage(), e);
                        // Resets the loading flag so a failed setup does not block later loads.
                        // For example, a posId sent as a number fails the String cast before the
                        // flag is set, and the reset then changes nothing.
                        mIsRewardVideoLoading = false;

                        sendError(callback, -103, "加载激励视频广告失败: " + e.getMessage());
                }
        }

        /*** 展示激励视频广告 ***/
        @UniJSMethod(uiThread = true)
        public void showRewardVideoAd(Map<String, Object> options, UniJSCallback callback) {
                // Shows the current reward ad after the start and context checks. Readiness is
                // judged only by the instance and its isValid, not by mRewardVideoIsLoaded.
                Log.d(TAG, "showRewardVideoAd called with options: " + options);
                if (!mIsSdkStartSuccess) {
                        sendError(callback, -100, "请先初始化SDK");
                        return;
                }

                if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
                        sendError(callback, -101, "上下文为空");
                        return;
                }

                try {
                        // 检查广告是否已加载且有效
                        if (mRewardVideoAD == null || !mRewardVideoAD.isValid()) {
                                // One code, -104, covers both a missing instance and an invalid
                                // one.
                                sendError(callback, -104, "激励视频广告未加载完成或已失效");
                                return;
                        }

                        // 显示广告
                        mRewardVideoAD.showAD();

                        // Success here means only that showAD returned. The onADShow, onADExpose
                        // and onReward events arrive later on the callback of the load.
                        sendSuccess(callback, "激励视频广告开始展示", "showAD", null);

                } catch (Exception e) {
                        Log.e(TAG, "展示激励视频广告失败: " + e.getMessage(), e);

                        // -102 is also the already-loading code of loadRewardVideoAd; only the
                        // message tells the two apart.
                        sendError(callback, -102, "展示激励视频广告失败: " + e.getMessage());
                }
        }

        /*** 检查激励视频广告状态 ***/
        @UniJSMethod(uiThread = false)
        public void checkRewardVideoAdStatus(UniJSCallback callback) {
                // Declared with uiThread false, so it reads the flags off the UI thread. isValid
                // is reported separately from isLoaded, and adInfo is added only when an instance
                // exists and the loaded flag is set. The map is sent raw, without the success or
                // eventType keys of sendSuccess.
                Map<String, Object> result = new HashMap<>();
                result.put("isLoaded", mRewardVideoIsLoaded);
                result.put("isLoading", mIsRewardVideoLoading);
                result.put("isValid", mRewardVideoAD != null && mRewardVideoAD.isValid());

                if (mRewardVideoAD != null && mRewardVideoIsLoaded) {
                        Map<String, Object> info = new HashMap<>();
                        info.put("eCPMLevel", mRewardVideoAD.getECPMLevel());
                        info.put("eCPM", mRewardVideoAD.getECPM());
                        info.put("rewardAdType", mRewardVideoAD.getRewardAdType());
                        result.put("adInfo", info);
                }

                if (callback != null) {
                        callback.invokeAndKeepAlive(result);
                }
        }

        /*** 清理激励视频广告 ***/
        @UniJSMethod(uiThread = true)
        public void destroyRewardVideoAd(UniJSCallback callback) {
                // Drops the reference and resets the flags without any call into the SDK ad.
                // Events from the dropped ad still reach the callback its load captured. onError
                // and auto-show read the cleared field and report nothing.
                try {
                        mRewardVideoAD = null;
                        mRewardVideoIsLoaded = false;
                        mIsRewardVideoLoading = false;
                        mRewardVideoCallback = null;

                        sendSuccess(callback, "激励视频广告已清理", "destroyRewardVideoAd", null);

                } catch (Exception e) {
                        Log.e(TAG, "清理激励视频广告失败: " + e.getMessage(), e);
                        sendError(callback, -108, "清理激励视频广告失败: " + e.getMessage());
                }
        }

        /* 加载插屏广告
         * @param options 配置参数
         *
         *                <pre>
         * - posId: 广告位ID（可选，使用默认值）
         * - muted: 是否静音（可选，默认false）
         * - autoPlayPolicy: 自动播放策略（可选，默认0）
         * - minVideoDuration: 最小视频时长（可选，默认0）
         * - maxVideoDuration: 最大视频时长（可选，默认0）
         * - loadAndShow: 是否加载完成后立即展示（可选，默认false）
         *                </pre>
         *
         * @param callback 加载结果回调
         */
        @UniJSMethod(uiThread = true)
        public void loadInterstitialAd(Map<String, Object> options, UniJSCallback callback) {
                // Checks run in this order: not started gives -200, no SDK instance -201, no
                // context -202, context not an Activity -203, already loading -203. The two -203
                // cases differ only by message.
                Log.d(TAG, "loadInterstitialAd called with options: " + options);
                if (!mIsSdkStartSuccess) {
                        sendError(callback, -200, "请先初始化SDK");
                        return;
                }

                if (mUniSDKInstance == null) {
                        sendError(callback, -201, "UniSDKInstance为空");
                        return;
                }

                Context context = mUniSDKInstance.getContext();
                if (context == null) {
                        sendError(callback, -202, "无法获取上下文");
                        return;
                }

                // 检查Activity
                Activity activity = null;
                // The interstitial is built with an Activity, so any other kind of context is
                // refused with -203 instead of being cast.
                if (context instanceof Activity) {
                        activity = (Activity) context;
                }
                if (activity == null) {
                        sendError(callback, -203, "无法获取Activity");
                        return;
                }

                if (mIsInterstitialLoading) {
                        sendError(callback, -203, "插屏广告正在加载中");
                        return;
                }

                try {
                        // 解析配置参数
                        String posId = (String) options.get("posId");
                        boolean muted = options.get("muted") != null && (Boolean) options.get("muted");
                        // autoPlayPolicy is read as a Boolean and mapped to 1 for true and 0
                        // otherwise. A numeric value sent from JS fails the Boolean cast and ends
                        // in -204.
                        int autoPlayPolicy = (options.get("autoPlayPolicy") != null
                                        && (Boolean) options.get("autoPlayPolicy"))
                                                        ? 1
                                                        : 0;
                        // Durations accept any Number and are truncated by intValue; for example,
                        // 12.9 becomes 12. An absent value stays 0, which skips the matching
                        // setter below.
                        Integer minVideoDuration = 0;
                        if (options.get("minVideoDuration") != null) {
                                minVideoDuration = ((Number) options.get("minVideoDuration")).intValue();
                        }
                        Integer maxVideoDuration = 0;
                        if (options.get("maxVideoDuration") != null) {
                                maxVideoDuration = ((Number) options.get("maxVideoDuration")).intValue();
                        }
                        boolean loadAndShow = options.get("loadAndShow") != null
                                        && (Boolean) options.get("loadAndShow");

                        // 参数验证
                        if (posId == null || posId.isEmpty()) {
                                posId = "4090791272610625"; // 使用默认posId
                        }

                        // 重置状态
                        mIsInterstitialLoading = true;
                        mIsRenderFail = false;
                        // The new callback and loadAndShow choice replace those of any earlier
                        // load before the SDK is touched.
                        mLoadAndShowInterstitial = loadAndShow;
                        mInterstitialCallback = callback;

                        // The previous ad is destroyed before the field is overwritten. Any event
                        // its listener still receives reads the field, and so reads the new ad's
                        // data.
                        if (mInterstitialAD != null) {
                                mInterstitialAD.destroy();
                        }
                        // 创建插屏广告实例
                        mInterstitialAD = new UnifiedInterstitialAD(activity, posId, new UnifiedInterstitialADListener() {
                                @Override
                                public void onADReceive() {
                                        Log.d(TAG, "插屏广告加载成功");
                                        // The load payload holds eCPMLevel, eCPM, videoDuration
                                        // and a copy of the SDK extra info.
                                        mInterstitialIsLoaded = true;
                                        mIsInterstitialLoading = false;

                                        Map<String, Object> data = new HashMap<>();
                                        data.put("eCPMLevel", mInterstitialAD.getECPMLevel());
                                        data.put("eCPM", mInterstitialAD.getECPM());
                                        data.put("videoDuration", mInterstitialAD.getVideoDuration());

                                        Map<String, Object> extraInfo = new HashMap<>();
                                        // The extra info is copied into a fresh map, so a null
                                        // from the SDK becomes an empty extraInfo rather than a
                                        // missing key.
                                        if (mInterstitialAD.getExtraInfo() != null) {
                                                extraInfo.putAll(mInterstitialAD.getExtraInfo());
                                        }
                                        data.put("extraInfo", extraInfo);

                                        // Load is reported before auto-show. The auto-show goes
                                        // through showInterstitialAd, whose loaded check passes
                                        // because the flag was set just above.
                                        sendSuccess(callback, "插屏广告加载成功", "load", data);

                                        // 如果设置了加载后立即展示
                                        if (mLoadAndShowInterstitial && mInterstitialAD.isValid()
                                                        && !mIsRenderFail) {
                                                // Auto-show is skipped while mIsRenderFail is set.
                                                // A new load, onRenderSuccess or
                                                // destroyInterstitialAd clear it.
                                                showInterstitialAd(null, mInterstitialCallback);
                                        }
                                }

                                @Override
                                public void onVideoCached() {
                                        Log.d(TAG, "插屏广告视频缓存完成");
                                        sendSuccess(callback, "插屏广告视频缓存完成", "onVideoCached", null);
                                }

                                @Override
                                public void onNoAD(AdError error) {
                                        Log.e(TAG, "插屏广告加载失败: " + error.getErrorCode() + ", " + error.getErrorMsg());
                                        mIsInterstitialLoading = false;
                                        mInterstitialIsLoaded = false;

                                        // Passes the SDK's own error code instead of a module
                                        // code, so these codes arrive on the same callback as the
                                        // module's negative codes.
                                        sendError(callback, error.getErrorCode(), "插屏广告加载失败: " + error.getErrorMsg());
                                }

                                @Override
                                public void onADOpened() {
                                        Log.d(TAG, "插屏广告打开");
                                        sendSuccess(callback, "插屏广告打开", "onADOpened", null);
                                }

                                @Override
                                public void onADExposure() {
                                        Log.d(TAG, "插屏广告曝光");
                                        sendSuccess(callback, "插屏广告曝光", "onADExposure", null);
                                }

                                @Override
                                public void onADClicked() {
                                        Log.d(TAG, "插屏广告被点击");
                                        sendSuccess(callback, "插屏广告被点击", "onADClicked", null);
                                }

                                @Override
                                public void onADLeftApplication() {
                                        Log.d(TAG, "插屏广告离开应用");
                                        sendSuccess(callback, "插屏广告离开应用", "onADLeftApplication", null);
                                }

                                @Override
                                public void onADClosed() {
                                        Log.d(TAG, "插屏广告被关闭");
                                        // Closing clears loaded but keeps the instance. Showing
                                        // again therefore reports -206 until a new load.
                                        mInterstitialIsLoaded = false;
                                        sendSuccess(callback, "插屏广告被关闭", "onADClosed", null);
                                }

                                @Override
                                public void onRenderSuccess() {
                                        Log.d(TAG, "插屏广告渲染成功");
                                        mIsRenderFail = false;
                                        sendSuccess(callback, "插屏广告渲染成功", "onRenderSuccess", null);
                                }

                                @Override
                                public void onRenderFail() {
                                        Log.e(TAG, "插屏广告渲染失败");
                                        // A render failure blocks both auto-show and
                                        // showInterstitialAd (-208) until a new load,
                                        // onRenderSuccess or destroyInterstitialAd.
                                        mIsRenderFail = true;
                                        // -203 is the same code used for the Activity and
                                        // already-loading rejections of the load.
                                        sendError(callback, -203, "插屏广告渲染失败");
                                }
                        });

                        // 设置视频播放监听
                        mInterstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
                                // The media events are forwarded with eventType named after each
                                // event. Only onVideoReady and onVideoComplete add data, and
                                // onVideoError reports the SDK code through sendError. None of
                                // them change module state.
                                @Override
                                public void onVideoInit() {
                                        Log.d(TAG, "插屏广告视频初始化");
                                        sendSuccess(callback, "插屏广告视频初始化", "onVideoInit", null);
                                }

                                @Override
                                public void onVideoLoading() {
                                        Log.d(TAG, "插屏广告视频加载中");
                                        sendSuccess(callback, "插屏广告视频加载中", "onVideoLoading", null);
                                }

                                @Override
                                public void onVideoReady(long duration) {
                                        Log.d(TAG, "插屏广告视频准备就绪，时长: " + duration);
                                        Map<String, Object> data = new HashMap<>();
                                        data.put("videoDuration", duration);
                                        sendSuccess(callback, "插屏广告视频准备就绪", "onVideoReady", data);
                                }

                                @Override
                                public void onVideoStart() {
                                        Log.d(TAG, "插屏广告视频开始播放");
                                        sendSuccess(callback, "插屏广告视频开始播放", "onVideoStart", null);
                                }

                                @Override
                                public void onVideoPause() {
                                        Log.d(TAG, "插屏广告视频暂停");
                                        sendSuccess(callback, "插屏广告视频暂停", "onVideoPause", null);
                                }

                                @Override
                                public void onVideoComplete() {
                                        Log.d(TAG, "插屏广告视频播放完成");
                                        Map<String, Object> data = new HashMap<>();
                                        // The completion payload is read from the current field
                                        // and has the same keys as the load payload.
                                        data.put("eCPMLevel", mInterstitialAD.getECPMLevel());
                                        data.put("eCPM", mInterstitialAD.getECPM());
                                        data.put("videoDuration", mInterstitialAD.getVideoDuration());

                                        Map<String, Object> extraInfo = new HashMap<>();
                                        if (mInterstitialAD.getExtraInfo() != null) {
                                                extraInfo.putAll(mInterstitialAD.getExtraInfo());
                                        }
                                        data.put("extraInfo", extraInfo);

                                        sendSuccess(callback, "插屏广告视频播放完成", "onVideoComplete", data);
                                }

                                @Override
                                public void onVideoError(AdError error) {
                                        Log.e(TAG, "插屏广告视频错误: " + error.getErrorCode() + ", " + error.getErrorMsg());
                                        sendError(callback, error.getErrorCode(),
                                                        "插屏广告视频错误: " + error.getErrorMsg());
                                }

                                @Override
                                public void onVideoPageOpen() {
                                        Log.d(TAG, "插屏广告视频页面打开");
                                        sendSuccess(callback, "插屏广告视频页面打开", "onVideoPageOpen", null);
                                }

                                @Override
                                public void onVideoPageClose() {
                                        Log.d(TAG, "插屏广告视频页面关闭");
                                        sendSuccess(callback, "插屏广告视频页面关闭", "onVideoPageClose", null);
                                }
                        });

                        // 设置视频播放器可见时的参数
                        VideoOption videoOption = new VideoOption.Builder()
                                        .setAutoPlayMuted(muted)
                                        .setAutoPlayPolicy(autoPlayPolicy)
                                        .build();
                        // The video option is always applied, so muted false and policy 0 are set
                        // explicitly even when the caller gave neither.
                        mInterstitialAD.setVideoOption(videoOption);

                        // 设置最小视频时长要求
                        if (minVideoDuration > 0) {
                                mInterstitialAD.setMinVideoDuration(minVideoDuration);
                        }

                        // 设置最大视频时长要求
                        if (maxVideoDuration > 0 && maxVideoDuration >= minVideoDuration) {
                                // Max is set only when it is positive and not below min. For
                                // example, min 10 with max 5 sets only the minimum, and min 0 with
                                // max 30 sets only the maximum.
                                mInterstitialAD.setMaxVideoDuration(maxVideoDuration);
                        }

                        // 设置扩展返回信息的参数
                        LoadAdParams loadAdParams = new LoadAdParams();
                        // An empty LoadAdParams is attached before loadAD.
                        mInterstitialAD.setLoadAdParams(loadAdParams);

                        // 加载广告
                        mInterstitialAD.loadAD();

                        // 广告加载中的回调
                        sendSuccess(callback, "插屏广告开始加载", "adLoading", null);

                } catch (Exception e) {
                        Log.e(TAG, "加载插屏广告失败: " + e.getMessage(), e);
                        // Only the loading flag is undone. Fields assigned before the failure,
                        // such as mInterstitialCallback and mLoadAndShowInterstitial, keep their
                        // new values.
                        mIsInterstitialLoading = false;
                        sendError(callback, -204, "加载插屏广告失败: " + e.getMessage());
                }
        }

        /*** 展示插屏广告 ***/
        @UniJSMethod(uiThread = true)
        public void showInterstitialAd(Map<String, Object> options, UniJSCallback callback) {
                // Shows the current interstitial after the start and context checks. onADReceive
                // also calls it for auto-show, passing null options.
                Log.d(TAG, "showInterstitialAd called with options: " + options);
                if (!mIsSdkStartSuccess) {
                        sendError(callback, -200, "请先初始化SDK");
                        return;
                }

                if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
                        sendError(callback, -201, "上下文为空");
                        return;
                }

                try {
                        // 检查广告是否已加载且有效
                        if (mInterstitialAD == null || !mInterstitialIsLoaded || !mInterstitialAD.isValid()
                                        || mIsRenderFail) {
                                // The first failing condition picks the code. For example, a
                                // loaded and valid instance that had onRenderFail gets -208, while
                                // a closed one gets -206 before its validity is checked.
                                if (mInterstitialAD == null) {
                                        sendError(callback, -205, "插屏广告实例为空");
                                } else if (!mInterstitialIsLoaded) {
                                        sendError(callback, -206, "插屏广告未加载完成");
                                } else if (!mInterstitialAD.isValid()) {
                                        sendError(callback, -207, "插屏广告已失效");
                                } else if (mIsRenderFail) {
                                        sendError(callback, -208, "插屏广告渲染失败");
                                }
                                return;
                        }

                        // 显示广告
                        mInterstitialAD.show();

                        // Success means only that show returned. onADOpened and the exposure
                        // events follow on the load callback.
                        sendSuccess(callback, "插屏广告开始展示", "showAD", null);

                } catch (Exception e) {
                        Log.e(TAG, "展示插屏广告失败: " + e.getMessage(), e);
                        sendError(callback, -209, "展示插屏广告失败: " + e.getMessage());
                }
        }

        /*** 检查插屏广告状态 ***/
        @UniJSMethod(uiThread = false)
        public void checkInterstitialAdStatus(UniJSCallback callback) {
                // Runs off the UI thread and returns a raw map, like the reward check. It also
                // exposes isRenderFail. Its adInfo holds no extraInfo.
                Map<String, Object> result = new HashMap<>();
                result.put("isLoaded", mInterstitialIsLoaded);
                result.put("isLoading", mIsInterstitialLoading);
                result.put("isValid", mInterstitialAD != null && mInterstitialAD.isValid());
                result.put("isRenderFail", mIsRenderFail);

                if (mInterstitialAD != null && mInterstitialIsLoaded) {
                        Map<String, Object> info = new HashMap<>();
                        info.put("eCPMLevel", mInterstitialAD.getECPMLevel());
                        info.put("eCPM", mInterstitialAD.getECPM());
                        info.put("videoDuration", mInterstitialAD.getVideoDuration());
                        result.put("adInfo", info);
                }

                if (callback != null) {
                        callback.invokeAndKeepAlive(result);
                }
        }

        /*** 清理插屏广告 ***/
        @UniJSMethod(uiThread = true)
        public void destroyInterstitialAd(UniJSCallback callback) {
                // close is called before destroy. The flags and callback are reset even when there
                // is no instance, and success is sent in either case.
                try {
                        if (mInterstitialAD != null) {
                                mInterstitialAD.close();
                                mInterstitialAD.destroy();
                        }
                        mInterstitialAD = null;
                        mInterstitialIsLoaded = false;
                        mIsInterstitialLoading = false;
                        mIsRenderFail = false;
                        mInterstitialCallback = null;
                        sendSuccess(callback, "插屏广告已清理", "destroyInterstitialAd", null);
                } catch (Exception e) {
                        Log.e(TAG, "清理插屏广告失败: " + e.getMessage(), e);
                        sendError(callback, -210, "清理插屏广告失败: " + e.getMessage());
                }
        }

        /*** 关闭插屏广告 ***/
        @UniJSMethod(uiThread = true)
        public void closeInterstitialAd(UniJSCallback callback) {
                try {
                        // Keeps the instance but clears loaded, so a later show reports -206 until
                        // the next load. With no instance the call reports -211.
                        if (mInterstitialAD != null) {
                                mInterstitialAD.close();
                                mInterstitialIsLoaded = false;
                                sendSuccess(callback, "插屏广告已关闭", "closeInterstitialAd", null);
                        } else {
                                sendError(callback, -211, "插屏广告实例为空");
                        }
                } catch (Exception e) {
                        Log.e(TAG, "关闭插屏广告失败: " + e.getMessage(), e);
                        sendError(callback, -212, "关闭插屏广告失败: " + e.getMessage());
                }
        }

        /**
         * 展示开屏广告
         *
         * @param options 配置参数
         *
         *                <pre>
         * - posId: 广告位ID（可选，使用默认值）
         * - needLogo: 是否需要logo（可选，默认false）
         * - isFullScreen: 是否全屏开屏（可选，默认false）
         * - fetchDelay: 拉取延时时间（可选，单位ms）
         * - supportZoomOut: 是否支持缩小开屏（可选，默认false）
         * - zoomOutInAnother: 缩小开屏是否显示在另一个Activity（可选，默认false）
         * - isLandscape: 是否横屏（可选，默认false）
         *                </pre>
         *
         * @param callback 展示结果回调
         */
        @UniJSMethod(uiThread = true)
        public void showSplashAd(Map<String, Object> options, UniJSCallback callback) {
                // Does not show the ad itself: it starts SplashActivity with the options as Intent
                // extras, and success means only that the start was requested. Flags must be
                // Boolean and fetchDelay any Number. A cast failure or a failed start ends in -5.
                Log.d(TAG, "showSplashAd called with options: " + options);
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

                        // 解析配置参数
                        String posId = (String) options.get("posId");
                        boolean needLogo = options.get("needLogo") != null && (Boolean) options.get("needLogo");
                        boolean isFullScreen = options.get("isFullScreen") != null
                                        && (Boolean) options.get("isFullScreen");
                        Integer fetchDelay = null;
                        if (options.get("fetchDelay") != null) {
                                fetchDelay = ((Number) options.get("fetchDelay")).intValue();
                        }
                        boolean supportZoomOut = options.get("supportZoomOut") != null
                                        && (Boolean) options.get("supportZoomOut");
                        boolean zoomOutInAnother = options.get("zoomOutInAnother") != null
                                        && (Boolean) options.get("zoomOutInAnother");
                        boolean isLandscape = options.get("isLandscape") != null && (Boolean) options.get("isLandscape");

                        // 使用默认posId如果未提供
                        if (posId == null || posId.isEmpty()) {
                                posId = Splash_POS_ID;
                        }

                        // 保存回调
                        mSplashCallback = callback;

                        // 创建启动开屏页面的Intent
                        Intent intent = new Intent(context, SplashActivity.class);

                        // 传递参数
                        intent.putExtra("pos_id", posId);
                        // need_start_demo_list is always sent as false, whatever the options say.
                        intent.putExtra("need_logo", needLogo);
                        intent.putExtra("need_start_demo_list", false);
                        intent.putExtra("support_zoom_out", supportZoomOut);
                        intent.putExtra("zoom_out_in_another", zoomOutInAnother);
                        intent.putExtra("is_full_screen", isFullScreen);
                        // 横屏为0，竖屏为1
                        intent.putExtra("orientation", isLandscape ? 0 : 1);

                        // 使用回调标识符传递回调
                        intent.putExtra("callback_identifier", "adver_module_callback");

                        if (fetchDelay != null) {
                                // fetch_delay is put only when the option is present. A 0 sent by
                                // JS is still passed as 0.
                                intent.putExtra("fetch_delay", fetchDelay);
                        }

                        // 添加标志，确保新Activity创建在新任务中
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NEW_TASK allows startActivity from a context that is not an Activity.
                        // CLEAR_TOP reuses a SplashActivity already in the task and removes the
                        // activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // 启动Activity
                        context.startActivity(intent);

                        // The showSplashAd event only confirms the launch. The end of the splash
                        // arrives later through onSplashAdFinished.
                        sendSuccess(callback, "开屏广告已启动", "showSplashAd", null);

                } catch (Exception e) {
                        Log.e(TAG, "启动开屏广告失败: " + e.getMessage(), e);
                        sendError(callback, -5, "启动开屏广告失败: " + e.getMessage());
                }
        }

        /**
         * 开屏广告结束回调
         * 
         * @param data     结束时的数据
         * @param callback JS回调
         */
        @UniJSMethod(uiThread = true)
        public void onSplashAdFinished(Map<String, Object> data, UniJSCallback callback) {
                // Handles the end of the splash, called as a JS method. It emits a global close
                // event first. It then sends the saved splash callback a payload with code 0 and
                // finished true, a shape different from sendSuccess. Last, it acknowledges the
                // caller with eventType onSplashAdFinished. The data argument is only logged.
                Log.d(TAG, "开屏广告结束: " + data);

                sendSplashAdEvent("close", "开屏广告已结束");

                // 调用保存的回调
                if (mSplashCallback != null) {
                        // 使用invokeAndKeepAlive保持回调有效
                        Map<String, Object> result = new HashMap<>();
                        result.put("code", 0);
                        result.put("message", "开屏广告已结束");
                        result.put("success", true);
                        result.put("finished", true);
                        // mSplashCallback is not cleared here, so each later finish notice reaches
                        // it again.
                        mSplashCallback.invokeAndKeepAlive(result);
                }

                // 也调用当前的回调
                sendSuccess(callback, "广告结束通知已接收", "onSplashAdFinished", null);

        }

        /**
         * 预加载开屏广告
         * 
         * @param options  配置参数
         * @param callback JS回调
         */
        @UniJSMethod(uiThread = true)
        public void preloadSplashAd(Map<String, Object> options, UniJSCallback callback) {
                // Asks the SDK to preload a splash ad with no listener, so no SDK result reaches
                // JS. Success and the global load event are sent as soon as preLoad returns. Only
                // the start flag is checked: a null SDK instance or options map throws inside the
                // try and is reported as -7, together with a global error event.
                Log.d(TAG, "preloadSplashAd called");

                if (!mIsSdkStartSuccess) {
                        sendError(callback, -6, "请先初始化SDK");
                        return;
                }

                try {
                        Context context = mUniSDKInstance.getContext();
                        String posId = (String) options.get("posId");

                        if (posId == null || posId.isEmpty()) {
                                posId = Splash_POS_ID;
                        }

                        // 预加载广告
                        SplashAD splashAD = new SplashAD(context, posId, null);

                        // A fixed login app id string is set on the load parameters before
                        // preLoad.
                        LoadAdParams loadAdParams = new LoadAdParams();
                        loadAdParams.setLoginAppId("testAppId");
                        splashAD.setLoadAdParams(loadAdParams);

                        splashAD.preLoad();

                        sendSplashAdEvent("load", "开屏广告预加载成功");
                        sendSuccess(callback, "开屏广告预加载成功", "preloadSplashAd", null);

                } catch (Exception e) {
                        Log.e(TAG, "预加载失败: " + e.getMessage(), e);
                        sendSplashAdEvent("error", "开屏广告预加载失败: " + e.getMessage());
                        sendError(callback, -7, "预加载失败: " + e.getMessage());
                }
        }

        /**
         * 关闭开屏广告
         * 
         * @param callback JS回调
         */
        @UniJSMethod(uiThread = true)
        public void closeSplashAd(UniJSCallback callback) {

                // Sends a broadcast with a fixed action string and does not wait for any receiver.
                // Success is reported even when the context is missing and nothing was broadcast.
                // No start check is made.
                try {
                        // 发送广播通知关闭广告
                        Intent intent = new Intent("com.example.adver.CLOSE_SPLASH");
                        if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
                                mUniSDKInstance.getContext().sendBroadcast(intent);
                        }

                        sendSuccess(callback, "已发送关闭开屏广告指令", "closeSplashAd", null);

                } catch (Exception e) {
                        Log.e(TAG, "关闭开屏广告失败: " + e.getMessage(), e);
                        sendSplashAdEvent("error", "关闭开屏广告失败: " + e.getMessage());
                        sendError(callback, -8, "关闭开屏广告失败: " + e.getMessage());
                }

        }

        /**
         * 设置全局广告事件监听（开屏广告的load、close、error事件）
         */
        @UniJSMethod(uiThread = true)
        public void setGlobalAdEventListener(UniJSCallback callback) {
                // Replaces any earlier listener. The module never clears it, so a JS callback
                // stays registered until another one is set.
                mGlobalAdEventListener = callback;
        }

        /**
         * 发送开屏广告事件
         */
        private void sendSplashAdEvent(String eventType, String eventMessage) {
                // Builds a splash event with code 0 and success true, even for error events. JS
                // must read eventType (load, close or error) to tell them apart. Delivery is
                // posted to the main thread, and the listener field is read when the post runs.
                // Exceptions from the callback are logged, not rethrown.
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("code", 0);
                eventData.put("message", eventMessage);
                eventData.put("success", true);
                eventData.put("eventType", eventType); // 添加事件类型
                eventData.put("adType", "splash"); // 标识是开屏广告
                eventData.put("timestamp", System.currentTimeMillis()); // 添加时间戳

                if (mGlobalAdEventListener != null) {
                        runOnUiThread(() -> {
                                try {
                                        mGlobalAdEventListener.invokeAndKeepAlive(eventData);
                                } catch (Exception e) {
                                        Log.e(TAG, "触发开屏广告全局事件失败: " + e.getMessage());
                                }
                        });
                }
        }

        // ============ 带模版样式广告代码 ============

        @UniJSMethod(uiThread = true)
        public void loadNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
                // Loads a template-style native ad and files it under adId in mNativeExpressAds.
                // Checks run in this order: not started gives -300, no context -301, missing posId
                // -302, context not an Activity -303. A generated adId reaches JS in the adLoading
                // event so later calls can refer to it.
                Log.d(TAG, "loadNativeExpressAd called with options: " + options);

                if (!mIsSdkStartSuccess) {
                        sendError(callback, -300, "请先初始化SDK");
                        return;
                }

                if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
                        sendError(callback, -301, "上下文为空");
                        return;
                }

                try {
                        String adId = (String) options.get("adId");
                        String posId = (String) options.get("posId");
                        String containerId = (String) options.get("containerId");

                        // 验证adId
                        if (adId == null || adId.isEmpty()) {
                                // The id is the prefix ad_ followed by the millisecond clock. Two
                                // calls in the same millisecond get the same id and so share one
                                // map entry.
                                adId = "ad_" + System.currentTimeMillis();
                        }

                        if (posId == null || posId.isEmpty()) {
                                sendError(callback, -302, "缺少广告位ID");
                                return;
                        }

                        Log.d(TAG, "加载广告，adId: " + adId + ", posId: " + posId + ", containerId: " + containerId);

                        // 获取Activity
                        Context context = mUniSDKInstance.getContext();
                        if (!(context instanceof Activity)) {
                                sendError(callback, -303, "上下文不是Activity");
                                return;
                        }
                        Activity activity = (Activity) context;

                        // 解析配置参数
                        int width = (Integer) options.get("width");
                        // width, height, left and top are required Integer values. A missing key
                        // or a non-Integer value fails the cast or the unboxing and ends in -306.
                        int height = (Integer) options.get("height");
                        final int finalLeft = (Integer) options.get("left");
                        final int finalTop = (Integer) options.get("top");

                        Log.d(TAG, "宽度: " + options.get("width"));
                        Log.d(TAG, "高度: " + options.get("height"));

                        // fullSize replaces the given size with MATCH_PARENT by WRAP_CONTENT,
                        // which is -1 by -2. These negative values go into ADSize and, on first
                        // load, into the stored width and height.
                        if (options.get("fullSize") != null && (boolean) options.get("fullSize")) {
                                width = ViewGroup.LayoutParams.MATCH_PARENT;
                                height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        // adCount defaults to 1 and is passed to loadAD, but onADLoaded keeps only
                        // the first returned view.
                        int adCount = 1;
                        if (options.get("adCount") != null) {
                                adCount = ((Number) options.get("adCount")).intValue();
                        }
                        boolean muted = options.get("muted") != null && (Boolean) options.get("muted");
                        int autoPlayPolicy = (options.get("autoPlayPolicy") != null
                                        && (boolean) options.get("autoPlayPolicy")) ? 1
                                                        : 0;
                        // Defaults are 15 and 45, unlike the interstitial's 0. With the defaults
                        // both duration setters below run. Passing 0 for both, with muted false
                        // and policy off, skips the whole video block.
                        Integer minVideoDuration = 15;
                        if (options.get("minVideoDuration") != null) {
                                minVideoDuration = ((Number) options.get("minVideoDuration")).intValue();
                        }
                        Integer maxVideoDuration = 45;
                        if (options.get("maxVideoDuration") != null) {
                                maxVideoDuration = ((Number) options.get("maxVideoDuration")).intValue();
                        }
                        String token = (String) options.get("token");

                        // 发送加载开始回调
                        Map<String, Object> loadingData = new HashMap<>();
                        // Sent to this call's callback before the entry lookup. It carries the
                        // adId, which may have just been generated, and echoes containerId back.
                        loadingData.put("adId", adId);
                        loadingData.put("posId", posId);
                        loadingData.put("containerId", containerId);
                        loadingData.put("status", "loading");
                        sendSuccess(callback, "广告开始加载", "adLoading", loadingData);

                        // 获取或创建广告实例
                        NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);

                        // An existing entry is reused as it is. Its size, containerId, activity
                        // and callback from the first load stay, so every event of a reload goes
                        // to the first load's callback. This call only receives adLoading and
                        // setup errors. ADSize below still uses this call's size.
                        if (adInstance == null) {
                                adInstance = new NativeExpressAdInstance(adId, posId, width, height);
                                adInstance.containerId = containerId;
                                adInstance.callback = callback;
                                adInstance.activity = activity;
                                mNativeExpressAds.put(adId, adInstance);
                        }

                        Log.d(TAG, "开始加载广告，adId: " + adId + ", 尺寸: " + width + "x" + height);

                        // 创建广告尺寸对象
                        ADSize adSize = new ADSize(width, height);

                        // 重要：在创建 NativeExpressADListener 之前，先声明一个 final 的 adInstance 引用
                        final NativeExpressAdInstance finalInstance = adInstance;
                        // adId may have been reassigned above, so it is not effectively final. It
                        // is copied to a final local for use in the listener.
                        final String finalAdId = adId;

                        // 创建监听器
                        NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
                                @Override
                                public void onNoAD(AdError error) {
                                        Log.e(TAG, "广告加载失败，adId: " + finalAdId + ", 错误码: " + error.getErrorCode() + ", 错误信息: "
                                                        + error.getErrorMsg());
                                        // On failure only isLoaded is cleared. An adView from an
                                        // earlier load stays in the entry.
                                        finalInstance.isLoaded = false;

                                        sendError(finalInstance.callback, error.getErrorCode(),
                                                        "广告加载失败: " + error.getErrorMsg());
                                }

                                @Override
                                public void onADLoaded(List<NativeExpressADView> adViewList) {
                                        Log.d(TAG, "广告加载成功，adId: " + finalAdId + ", 数量: " + adViewList.size());

                                        if (adViewList != null && !adViewList.isEmpty()) {
                                                // A successful reload first destroys the old view.
                                                // destroy() also clears isRendered, mediaListener
                                                // and adLoader, and isLoaded is set back just below.
                                                // Only the first view of the list is kept.
                                                if (finalInstance.adView != null) {
                                                        // 如果已经有广告，先销毁旧的
                                                        finalInstance.destroy();
                                                }
                                                finalInstance.adView = adViewList.get(0);
                                                finalInstance.isLoaded = true;

                                                // ========== 在这里获取广告信息 ==========
                                                AdData adData = finalInstance.adView.getBoundData();
                                                if (adData != null) {
                                                        Log.d(TAG, "广告类型: " + adData.getAdPatternType() +
                                                                        ", eCPM: " + adData.getECPM() +
                                                                        ", 视频时长: " + adData.getVideoDuration());
                                                }
                                                // ======================================

                                                // 设置媒体监听
                                                finalInstance.mediaListener = new NativeExpressMediaListener() {
                                                        // Each media event sends a fresh getAdInfo map to
                                                        // the entry's callback. onVideoReady adds the
                                                        // reported duration, and onVideoError uses sendError
                                                        // with the SDK code. No flags change.
                                                        @Override
                                                        public void onVideoInit(NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频初始化，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频初始化", "onVideoInit",
                                                                                finalInstance.getAdInfo());
                                                        }

                                                        @Override
                                                        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频加载中，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频加载中", "onVideoLoading",
                                                                                finalInstance.getAdInfo());
                                                        }

                                                        @Override
                                                        public void onVideoCached(NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频缓存完成，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频缓存完成", "onVideoCached",
                                                                                finalInstance.getAdInfo());
                                                        }

                                                        @Override
                                                        public void onVideoReady(NativeExpressADView nativeExpressADView,
                                                                        long videoDuration) {
                                                                Log.d(TAG, "广告视频准备就绪，adId: " + finalAdId + ", 时长: "
                                                                                + videoDuration);
                                                                // getAdInfo returns a new map each time, so adding
                                                                // videoDuration here does not affect any other
                                                                // payload.
                                                                Map<String, Object> data = finalInstance.getAdInfo();
                                                                data.put("videoDuration", videoDuration);
                                                                sendSuccess(finalInstance.callback, "广告视频准备就绪",
                                                                                "onVideoReady", data);
                                                        }

                                                        @Override
                                                        public void onVideoStart(NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频开始播放，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频开始播放", "onVideoStart",
                                                                                finalInstance.getAdInfo());
                                                        }

                                                        @Override
                                                        public void onVideoPause(NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频暂停，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频暂停", "onVideoPause",
                                                                                finalInstance.getAdInfo());
                                                        }

                                                        @Override
                                                        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频播放完成，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频播放完成", "onVideoComplete",
                                                                                finalInstance.getAdInfo());
                                                        }

                                                        @Override
                                                        public void onVideoError(NativeExpressADView nativeExpressADView,
                                                                        AdError error) {
                                                                Log.e(TAG, "广告视频错误，adId: " + finalAdId + ", 错误: "
                                                                                + error.getErrorCode() + ", "
                                                                                + error.getErrorMsg());
                                                                sendError(finalInstance.callback, error.getErrorCode(),
                                                                                "广告视频错误: " + error.getErrorMsg());
                                                        }

                                                        @Override
                                                        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频页面打开，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频页面打开",
                                                                                "onVideoPageOpen",
                                                                                finalInstance.getAdInfo());
                                                        }

                                                        @Override
                                                        public void onVideoPageClose(
                                                                        NativeExpressADView nativeExpressADView) {
                                                                Log.d(TAG, "广告视频页面关闭，adId: " + finalAdId);
                                                                sendSuccess(finalInstance.callback, "广告视频页面关闭",
                                                                                "onVideoPageClose", finalInstance.getAdInfo());
                                                        }
                                                };

                                                // 设置视频监听（2: 视频广告）
                                                if (adData != null && adData.getAdPatternType() == 2) {
                                                        // The media listener is built on every successful
                                                        // load but attached to the view only when the bound
                                                        // data has pattern type 2. Otherwise it is only
                                                        // stored on the entry.
                                                        finalInstance.adView.setMediaListener(finalInstance.mediaListener);
                                                }

                                                // 发送加载成功回调
                                                sendSuccess(finalInstance.callback, "广告加载成功", "load",
                                                                finalInstance.getAdInfo());

                                                // 如果设置了loadAndShow为true，则自动展示广告
                                                if (options.get("loadAndShow") != null
                                                                && (Boolean) options.get("loadAndShow")) {
                                                        // 延迟一小段时间再展示，确保加载成功回调先执行
                                                        mHandler.postDelayed(() -> {
                                                                // loadAndShow is read from this call's options once
                                                                // the load finishes. After 200 ms on the main-thread
                                                                // handler, the internal show runs with the left and
                                                                // top captured above. It skips the -300 start check
                                                                // of showNativeExpressAd.
                                                                showNativeExpressAdInternal(finalAdId, finalLeft, finalTop, finalInstance.callback);
                                                        }, 200);
                                                }

                                        } else {
                                                // -304 is sent to the entry's callback for an empty
                                                // result list, and no flags change.
                                                sendError(finalInstance.callback, -304, "广告列表为空");
                                        }
                                }

                                @Override
                                public void onRenderFail(NativeExpressADView adView) {
                                        Log.e(TAG, "广告渲染失败，adId: " + finalAdId);
                                        // A render failure only reports -305. isLoaded stays true,
                                        // so a show can be tried again.
                                        sendError(finalInstance.callback, -305, "广告渲染失败");
                                }

                                @Override
                                public void onRenderSuccess(NativeExpressADView adView) {
                                        Log.d(TAG, "广告渲染成功，adId: " + finalAdId);
                                        // isRendered is set only here. onADClosed,
                                        // closeNativeExpressAd and destroy clear it.
                                        finalInstance.isRendered = true;
                                        sendSuccess(finalInstance.callback, "广告渲染成功", "onRenderSuccess",
                                                        finalInstance.getAdInfo());
                                }

                                @Override
                                public void onADExposure(NativeExpressADView adView) {
                                        Log.d(TAG, "广告曝光，adId: " + finalAdId);
                                        sendSuccess(finalInstance.callback, "广告曝光", "onADExposure", finalInstance.getAdInfo());
                                }

                                @Override
                                public void onADClicked(NativeExpressADView adView) {
                                        Log.d(TAG, "广告被点击，adId: " + finalAdId);
                                        sendSuccess(finalInstance.callback, "广告被点击", "onADClicked", finalInstance.getAdInfo());
                                }

                                @Override
                                public void onADClosed(NativeExpressADView adView) {
                                        Log.d(TAG, "广告被关闭，adId: " + finalAdId);
                                        // An SDK close clears both flags and detaches the view but
                                        // keeps the entry and its adView. Showing again needs a
                                        // reload, otherwise -310, and destroyNativeExpressAd can
                                        // still free it.
                                        finalInstance.isLoaded = false;
                                        finalInstance.isRendered = false;

                                        // 从父视图移除
                                        if (adView != null && adView.getParent() != null) {
                                                ((ViewGroup) adView.getParent()).removeView(adView);
                                        }

                                        sendSuccess(finalInstance.callback, "广告被关闭", "onADClosed", finalInstance.getAdInfo());
                                }

                                @Override
                                public void onADLeftApplication(NativeExpressADView adView) {
                                        Log.d(TAG, "广告离开应用，adId: " + finalAdId);
                                        sendSuccess(finalInstance.callback, "广告离开应用", "onADLeftApplication",
                                                        finalInstance.getAdInfo());
                                }
                        };

                        // 使用 finalInstance 来创建 adLoader
                        if (token != null && !token.isEmpty()) {
                                // 需要token验证
                                finalInstance.adLoader = new NativeExpressAD(activity, adSize, posId, listener, token);
                        } else {
                                // A non-empty token selects the constructor that takes it. In both
                                // branches the new loader replaces any loader kept from an earlier
                                // load.
                                finalInstance.adLoader = new NativeExpressAD(activity, adSize, posId, listener);
                        }

                        // 配置视频参数
                        if (muted || autoPlayPolicy != 0 || minVideoDuration > 0 || maxVideoDuration > 0) {
                                // Video options are applied when any of them is set. Min is
                                // applied when positive, and max when positive and not below min;
                                // for example, min 15 with max 10 applies only the minimum.
                                VideoOption videoOption = new VideoOption.Builder()
                                                .setAutoPlayMuted(muted)
                                                .setAutoPlayPolicy(autoPlayPolicy)
                                                .build();
                                finalInstance.adLoader.setVideoOption(videoOption);

                                // 设置最小视频时长
                                if (minVideoDuration > 0) {
                                        finalInstance.adLoader.setMinVideoDuration(minVideoDuration);
                                }

                                // 设置最大视频时长
                                if (maxVideoDuration > 0 && maxVideoDuration >= minVideoDuration) {
                                        finalInstance.adLoader.setMaxVideoDuration(maxVideoDuration);
                                }
                        }

                        // 设置扩展返回信息
                        finalInstance.adLoader.loadAD(adCount, DemoUtil.getLoadAdParams("native_express"));

                } catch (Exception e) {
                        Log.e(TAG, "加载广告失败: " + e.getMessage(), e);
                        sendError(callback, -306, "加载广告失败: " + e.getMessage());
                }
        }

        /**
         * 获取广告视图信息
         */
        @UniJSMethod(uiThread = true)
        public void getNativeExpressAdView(Map<String, Object> options, UniJSCallback callback) {
                // Returns no view, only a map with adId, success, message and the getAdInfo map
                // under info. It needs an entry with an adView but not the loaded flag, so a
                // closed ad still answers. It makes no start check.
                Log.d(TAG, "getNativeExpressAdView called with options: " + options);

                try {
                        String adId = (String) options.get("adId");

                        if (adId == null || adId.isEmpty()) {
                                sendError(callback, -330, "缺少广告ID");
                                return;
                        }

                        NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
                        if (adInstance == null || adInstance.adView == null) {
                                sendError(callback, -331, "广告视图不存在");
                                return;
                        }

                        // 返回广告视图信息
                        Map<String, Object> result = new HashMap<>();
                        result.put("adId", adId);
                        result.put("success", true);
                        result.put("message", "广告视图已准备就绪");
                        result.put("info", adInstance.getAdInfo());

                        // 使用回调返回信息
                        if (callback != null) {
                                callback.invokeAndKeepAlive(result);
                        }

                } catch (Exception e) {
                        Log.e(TAG, "获取广告视图失败: " + e.getMessage(), e);
                        sendError(callback, -332, "获取广告视图失败: " + e.getMessage());
                }
        }

        /**
         * 渲染广告
         * 调用此方法后，SDK会进行渲染，渲染结果会通过回调函数返回并提示是否成功
         */
        @UniJSMethod(uiThread = true)
        public void renderNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
                // Posts render to the main thread. The render event is sent as soon as render()
                // returns, and the SDK's onRenderSuccess or onRenderFail later goes to the entry's
                // callback. When the context is missing the post is dropped, and this callback
                // hears nothing.
                Log.d(TAG, "renderNativeExpressAd called with options: " + options);

                try {
                        String adId = (String) options.get("adId");

                        if (adId == null || adId.isEmpty()) {
                                sendError(callback, -340, "缺少广告ID");
                                return;
                        }

                        NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
                        if (adInstance == null || adInstance.adView == null) {
                                sendError(callback, -341, "广告视图不存在");
                                return;
                        }

                        // 在UI线程中渲染
                        runOnUiThread(() -> {
                                try {
                                        adInstance.adView.render();
                                        sendSuccess(callback, "广告渲染成功", "render", adInstance.getAdInfo());

                                } catch (Exception e) {
                                        Log.e(TAG, "渲染广告失败: " + e.getMessage(), e);
                                        sendError(callback, -342, "渲染广告失败: " + e.getMessage());
                                }
                        });

                } catch (Exception e) {
                        Log.e(TAG, "渲染广告失败: " + e.getMessage(), e);
                        sendError(callback, -343, "渲染广告失败: " + e.getMessage());
                }
        }

        /**
         * 展示广告
         */
        @UniJSMethod(uiThread = true)
        public void showNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
                // left and top are unboxed before adId is checked. A missing position therefore
                // ends in -308 even when adId is missing as well. With all three present, the work
                // passes to showNativeExpressAdInternal.
                Log.d(TAG, "showNativeExpressAd called with options: " + options);

                if (!mIsSdkStartSuccess) {
                        sendError(callback, -300, "请先初始化SDK");
                        return;
                }

                try {
                        String adId = (String) options.get("adId");
                        int left = (int) options.get("left");
                        int top = (int) options.get("top");

                        if (adId == null || adId.isEmpty()) {
                                sendError(callback, -307, "缺少广告ID");
                                return;
                        }

                        // 直接调用内部方法
                        showNativeExpressAdInternal(adId, left, top, callback);

                } catch (Exception e) {
                        Log.e(TAG, "展示广告失败: " + e.getMessage(), e);
                        sendError(callback, -308, "展示广告失败: " + e.getMessage());
                }
        }

        /**
         * 内部方法：展示广告
         */
        private void showNativeExpressAdInternal(String adId, int left, int top, UniJSCallback callback) {
                // Shared by showNativeExpressAd and the loadAndShow path. It needs an entry with
                // an adView and isLoaded, otherwise -310, so an ad closed by the user or by
                // closeNativeExpressAd must be reloaded first.
                NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
                if (adInstance == null || adInstance.adView == null || !adInstance.isLoaded) {
                        sendError(callback, -310, "广告未加载");
                        return;
                }

                try {
                        // 将广告视图添加到Activity的根视图
                        if (adInstance.activity != null) {
                                // The ad is placed in the Activity's android.R.id.content
                                // container, over the page content, offset by the margins below.
                                ViewGroup rootView = adInstance.activity.findViewById(android.R.id.content);
                                // A view can have only one parent, so any current parent is
                                // detached first. This also lets a repeated show move the ad.
                                if (rootView != null) {
                                        // 如果广告视图已经有父视图，先移除
                                        if (adInstance.adView.getParent() != null) {
                                                ((ViewGroup) adInstance.adView.getParent()).removeView(adInstance.adView);
                                        }

                                        int viewWidth;
                                        // A positive width or MATCH_PARENT becomes MATCH_PARENT,
                                        // and anything else becomes WRAP_CONTENT. For example, a
                                        // stored width of 320 still fills the container width; the
                                        // pixel value only reaches ADSize.
                                        if (adInstance.width > 0 || adInstance.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                                                viewWidth = FrameLayout.LayoutParams.MATCH_PARENT;
                                        } else {
                                                viewWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
                                        }
                                        int viewHeight;
                                        // A positive height or WRAP_CONTENT becomes WRAP_CONTENT,
                                        // and anything else becomes MATCH_PARENT. For example, a
                                        // stored height of 0 fills the container height.
                                        if (adInstance.height > 0 || adInstance.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                                                viewHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
                                        } else {
                                                viewHeight = FrameLayout.LayoutParams.MATCH_PARENT;
                                        }

                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                                        viewWidth, viewHeight);
                                        Log.e(TAG, "left: " + left);
                                        Log.e(TAG, "top: " + top);
                                        // left and top are raw pixel margins from the top-left
                                        // corner of the content view; no density conversion is
                                        // applied.
                                        layoutParams.setMargins(left, top, 0, 0);
                                        // The view is added before render() runs. The render
                                        // result arrives through onRenderSuccess or onRenderFail
                                        // on the entry's callback.
                                        rootView.addView(adInstance.adView, layoutParams);

                                        // 渲染广告
                                        adInstance.adView.render();

                                        Log.d(TAG, "广告视图已添加到根视图并渲染");

                                        // 返回展示成功回调
                                        sendSuccess(callback != null ? callback : adInstance.callback, "广告开始展示",
                                                        "showAD", adInstance.getAdInfo());
                                } else {
                                        // Unlike the success and catch paths, these two errors go
                                        // only to the given callback, with no fallback to the
                                        // entry's callback. -313 and -314 also appear in
                                        // preloadNativeExpressVideo with other meanings.
                                        sendError(callback, -313, "无法获取根视图");
                                }
                        } else {
                                sendError(callback, -314, "Activity为空");
                        }

                } catch (Exception e) {
                        Log.e(TAG, "展示广告失败: " + e.getMessage(), e);
                        sendError(callback != null ? callback : adInstance.callback, -312, "展示广告失败: " + e.getMessage());
                }
        }

        /**
         * 将dp按固定3倍换算为px（未使用屏幕密度）
         */
        private int dpToPx(Context context, int dp) {
                final float scale = context.getResources().getDisplayMetrics().density;
                return dp * 3;
        }

        /**
         * 预加载广告视频
         */
        @UniJSMethod(uiThread = true)
        public void preloadNativeExpressVideo(Map<String, Object> options, UniJSCallback callback) {
                // Requires a started SDK, a loaded entry and bound data of pattern type 2. The
                // errors, in order, are -313 for a missing id, -314 for not loaded and -315 for
                // not video. The preloadVideo event is sent as soon as preloadVideo returns.
                Log.d(TAG, "preloadNativeExpressVideo called");

                if (!mIsSdkStartSuccess) {
                        sendError(callback, -300, "请先初始化SDK");
                        return;
                }

                try {
                        String adId = (String) options.get("adId");

                        if (adId == null || adId.isEmpty()) {
                                sendError(callback, -313, "缺少广告ID");
                                return;
                        }

                        NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
                        if (adInstance == null || adInstance.adView == null || !adInstance.isLoaded) {
                                sendError(callback, -314, "广告未加载或加载未完成");
                                return;
                        }

                        // 检查是否为视频广告（2: 视频广告）
                        AdData adData = adInstance.adView.getBoundData();
                        if (adData == null || adData.getAdPatternType() != 2) {
                                sendError(callback, -315, "当前广告不是视频广告，无法预加载");
                                return;
                        }

                        adInstance.adView.preloadVideo();
                        sendSuccess(callback, "广告视频预加载开始", "preloadVideo", adInstance.getAdInfo());

                } catch (Exception e) {
                        Log.e(TAG, "预加载广告视频失败: " + e.getMessage(), e);
                        sendError(callback, -316, "预加载广告视频失败: " + e.getMessage());
                }
        }

        /**
         * 检查广告状态
         */
        @UniJSMethod(uiThread = false)
        public void checkNativeExpressAdStatus(Map<String, Object> options, UniJSCallback callback) {
                // Runs off the UI thread. Without adId it summarises every entry. With an adId it
                // reports that entry and adds adInfo only when loaded, or reports exists false
                // when the entry is absent. Any exception is answered with a success false map
                // that has no code.
                try {
                        String adId = (String) options.get("adId");
                        Map<String, Object> result = new HashMap<>();

                        if (adId == null || adId.isEmpty()) {
                                // 返回所有广告状态
                                result.put("totalAds", mNativeExpressAds.size());
                                result.put("loadedAds", getLoadedAdsCount());
                                List<String> adIds = new ArrayList<>();
                                // Iterating a ConcurrentHashMap does not throw when entries change
                                // meanwhile, but such changes may or may not appear in the list.
                                for (String id : mNativeExpressAds.keySet()) {
                                        adIds.add(id);
                                }
                                result.put("adIds", adIds);
                        } else {
                                // 检查特定广告
                                NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
                                if (adInstance != null) {
                                        result.put("adId", adId);
                                        result.put("posId", adInstance.posId);
                                        result.put("isLoaded", adInstance.isLoaded);
                                        result.put("isRendered", adInstance.isRendered);
                                        result.put("isValid", adInstance.adView != null && adInstance.adView.isValid());

                                        if (adInstance.adView != null && adInstance.isLoaded) {
                                                result.put("adInfo", adInstance.getAdInfo());
                                        }
                                } else {
                                        result.put("adId", adId);
                                        result.put("isLoaded", false);
                                        result.put("exists", false);
                                }
                        }

                        if (callback != null) {
                                callback.invokeAndKeepAlive(result);
                        }

                } catch (Exception e) {
                        Log.e(TAG, "检查广告状态失败: " + e.getMessage(), e);
                        if (callback != null) {
                                Map<String, Object> error = new HashMap<>();
                                error.put("success", false);
                                error.put("message", "检查广告状态失败: " + e.getMessage());
                                callback.invokeAndKeepAlive(error);
                        }
                }
        }

        /**
         * 获取已加载的广告数量
         */
        private int getLoadedAdsCount() {
                // Counts entries whose isLoaded is set. Closed or failed entries still in the map
                // count in totalAds but not here.
                int count = 0;
                for (NativeExpressAdInstance instance : mNativeExpressAds.values()) {
                        if (instance.isLoaded) {
                                count++;
                        }
                }
                return count;
        }

        /**
         * 销毁广告
         */
        @UniJSMethod(uiThread = true)
        public void destroyNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
                // Frees the entry's view and removes the entry. An unknown adId also reports
                // success, so the call can be repeated.
                try {
                        String adId = (String) options.get("adId");

                        if (adId == null || adId.isEmpty()) {
                                sendError(callback, -317, "缺少广告ID");
                                return;
                        }

                        NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
                        if (adInstance != null) {
                                adInstance.destroy();
                                mNativeExpressAds.remove(adId);
                                sendSuccess(callback, "广告已销毁", "destroy", null);
                        } else {
                                sendSuccess(callback, "广告不存在或已销毁", "destroy", null);
                        }

                } catch (Exception e) {
                        Log.e(TAG, "销毁广告失败: " + e.getMessage(), e);
                        sendError(callback, -318, "销毁广告失败: " + e.getMessage());
                }
        }

        /**
         * 关闭广告（手动关闭）
         */
        @UniJSMethod(uiThread = true)
        public void closeNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
                // Detaches the view and clears the flags but keeps both the entry and its adView,
                // unlike destroyNativeExpressAd. getNativeExpressAdView still answers for it, and
                // a reload reuses the entry.
                try {
                        String adId = (String) options.get("adId");

                        if (adId == null || adId.isEmpty()) {
                                sendError(callback, -319, "缺少广告ID");
                                return;
                        }

                        NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
                        if (adInstance != null && adInstance.adView != null) {
                                // 从父视图移除
                                if (adInstance.adView.getParent() != null) {
                                        ((ViewGroup) adInstance.adView.getParent()).removeView(adInstance.adView);
                                }

                                adInstance.isLoaded = false;
                                adInstance.isRendered = false;

                                sendSuccess(callback, "广告已关闭", "close", adInstance.getAdInfo());
                        } else {
                                sendError(callback, -320, "广告不存在或已关闭");
                        }

                } catch (Exception e) {
                        Log.e(TAG, "关闭广告失败: " + e.getMessage(), e);
                        sendError(callback, -321, "关闭广告失败: " + e.getMessage());
                }
        }

        /**
         * 销毁所有广告
         */
        @UniJSMethod(uiThread = true)
        public void destroyAllNativeExpressAds(UniJSCallback callback) {
                try {
                        // Destroys each entry's view before the map is emptied. The entries' own
                        // callbacks receive no event.
                        for (NativeExpressAdInstance instance : mNativeExpressAds.values()) {
                                if (instance != null) {
                                        instance.destroy();
                                }
                        }
                        mNativeExpressAds.clear();

                        sendSuccess(callback, "所有广告已销毁", "destroyAll", null);

                } catch (Exception e) {
                        Log.e(TAG, "销毁所有广告失败: " + e.getMessage(), e);
                        sendError(callback, -322, "销毁所有广告失败: " + e.getMessage());
                }
        }

        /**
         * 带模版样式广告实例类
         */
        private static class NativeExpressAdInstance {
                /**
                 * One record per adId: the loader, the single kept view, its callback and
                 * Activity, and the load and render flags.
                 */
                String adId;
                String posId;
                NativeExpressADView adView;
                NativeExpressAD adLoader;
                NativeExpressMediaListener mediaListener;
                /**
                 * callback and activity are set only when the entry is created, so they remain
                 * those of the first load under this adId.
                 */
                UniJSCallback callback;
                Activity activity;
                String containerId; // 容器ID
                boolean isLoaded;
                boolean isRendered;
                /**
                 * Size as given at first load, possibly MATCH_PARENT or WRAP_CONTENT after
                 * fullSize. showNativeExpressAdInternal turns these values into layout params.
                 */
                int width;
                int height;

                NativeExpressAdInstance(String adId, String posId, int width, int height) {
                        this.adId = adId;
                        this.posId = posId;
                        this.isLoaded = false;
                        this.isRendered = false;
                        this.width = width;
                        this.height = height;
                }

                /**
                 * 获取广告信息
                 */
                Map<String, Object> getAdInfo() {
                        // Always returns a new map with adId and posId. The other keys appear only
                        // when a view with bound data exists. Null title, desc and eCPMLevel
                        // become empty strings. An exception from the SDK leaves whatever keys
                        // were added before it, and isLoaded and isRendered appear only in the
                        // bound-data branch.
                        Map<String, Object> info = new HashMap<>();
                        info.put("adId", adId);
                        info.put("posId", posId);

                        if (adView != null) {
                                try {
                                        AdData adData = adView.getBoundData();
                                        if (adData != null) {
                                                info.put("title", adData.getTitle() != null ? adData.getTitle() : "");
                                                info.put("desc", adData.getDesc() != null ? adData.getDesc() : "");
                                                info.put("eCPMLevel",
                                                                adData.getECPMLevel() != null ? adData.getECPMLevel()
                                                                                : "");
                                                info.put("eCPM", adData.getECPM());
                                                info.put("adPatternType", adData.getAdPatternType());
                                                info.put("isVideoAd",
                                                                adData.getAdPatternType() == 2);
                                                info.put("videoDuration", adData.getVideoDuration());
                                                info.put("isValid", adView.isValid());
                                                info.put("isLoaded", isLoaded);
                                                info.put("isRendered", isRendered);
                                        }
                                } catch (Exception e) {
                                        Log.e(TAG, "获取广告信息失败: " + e.getMessage());
                                }
                        }

                        return info;
                }

                /**
                 * 销毁广告
                 */
                void destroy() {
                        // Detaches and destroys the view, logging failures instead of rethrowing
                        // them, so the reset below always runs. The loader is only dereferenced,
                        // with no SDK call. The entry stays in the map unless the caller removes
                        // it.
                        if (adView != null) {
                                try {
                                        // 先从父视图移除
                                        if (adView.getParent() != null) {
                                                ((ViewGroup) adView.getParent()).removeView(adView);
                                        }
                                        // 销毁广告视图
                                        adView.destroy();
                                } catch (Exception e) {
                                        Log.e(TAG, "销毁广告View失败: " + e.getMessage());
                                }
                                adView = null;
                        }

                        if (adLoader != null) {
                                adLoader = null;
                        }

                        isLoaded = false;
                        isRendered = false;
                        mediaListener = null;
                }
        }

        /**
         * 发送成功回调
         */
        private void sendSuccess(UniJSCallback callback, String message, String eventType, Map<String, Object> data) {
                // Payload keys are message, success true, eventType and info, which may be null.
                // invokeAndKeepAlive leaves the JS callback usable, so one callback can receive
                // every later event of the same ad. A null callback is ignored.
                if (callback != null) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("message", message);
                        result.put("success", true);
                        result.put("eventType", eventType);
                        result.put("info", data);
                        callback.invokeAndKeepAlive(result);
                }
        }

        /**
         * Payload keys are code, message and success false, with no eventType, so JS tells errors
         * apart by success and code. A null callback is ignored.
         */
        private void sendError(UniJSCallback callback, int code, String message) {
                if (callback != null) {
                        Map<String, Object> error = new HashMap<>();
                        error.put("code", code);
                        error.put("message", message);
                        error.put("success", false);
                        callback.invokeAndKeepAlive(error);
                }
        }

        /**
         * Posts even when already on the main thread, so the runnable runs after the current work.
         * When the SDK instance or its context is missing, the runnable is dropped without any
         * report.
         */
        private void runOnUiThread(Runnable runnable) {
                if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(runnable);
                }
        }

        /**
         * 获取SDK状态
         */
        @UniJSMethod(uiThread = false)
        public void checkSDKStatus(UniJSCallback callback) {
                // A raw snapshot of the reward and interstitial flags, the start flag and the SDK
                // version. Native ad state is not included; checkNativeExpressAdStatus reports it.
                Map<String, Object> status = new HashMap<>();
                status.put("isInitialized", mIsSdkStartSuccess);
                status.put("sdkVersion", SDKStatus.getSDKVersion());
                status.put("rewardVideoLoaded", mRewardVideoIsLoaded);
                status.put("rewardVideoLoading", mIsRewardVideoLoading);
                status.put("interstitialLoaded", mInterstitialIsLoaded);
                status.put("interstitialLoading", mIsInterstitialLoading);
                status.put("interstitialRenderFail", mIsRenderFail);

                if (callback != null) {
                        callback.invokeAndKeepAlive(status);
                }
        }
}
