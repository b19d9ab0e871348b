/*
 * Bridges JavaScript calls from a uni-app page to an Android ad SDK for four ad kinds:
 * interstitial, rewarded video, splash and native express (feed) ads. initSDK must succeed first,
 * because each load, show and preload method checks mIsSdkStartSuccess and returns an error
 * otherwise. Each ad kind keeps its own state: interstitial and rewarded ads in single fields and
 * flags, splash ads through a launched SplashActivity plus a global event listener, and native ads
 * in a map of per-adId instances. SDK listener events become JS callback payloads through
 * sendSuccess and sendError, which use invokeAndKeepAlive so one callback can receive many events.
 * Error codes are grouped by kind: -1/-2 init, -3 to -8 splash, -100 to -108 rewarded, -200 to
 * -212 interstitial, -300 to -322 native.
 */
package com.example.adver.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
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
import com.taobao.weex.WXSDKInstance;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The module owns all ad objects and flags, so every method that is not marked uiThread = false
 * runs on the main thread and shares this state with the SDK listener callbacks.
 */
public class AdverModule_copy2 extends UniModule {
  private static final String TAG = "AdModule";

  // == 初始化状态 ==
  private boolean mIsSdkStartSuccess = false;

  // ==== 插屏广告相关 ====
  private UnifiedInterstitialAD mInterstitialAD;
  /**
   * Set only in onADReceive and cleared on close, no-ad, closeInterstitialAd and
   * destroyInterstitialAd; showInterstitialAd refuses to show unless it is true.
   */
  private boolean mInterstitialIsLoaded = false;
  /**
   * Guards against overlapping interstitial loads; it is set before the SDK object is built and
   * cleared by onADReceive, onNoAD, the load's catch block or destroyInterstitialAd.
   */
  private boolean mIsInterstitialLoading = false;
  /**
   * Reset to false at the start of each load and set by the render callbacks; a true value makes
   * showInterstitialAd return -208.
   */
  private boolean mIsRenderFail = false;
  /**
   * Read inside onADReceive to decide whether to call showInterstitialAd at once; a missing
   * "loadAndShow" option leaves it false.
   */
  private boolean mLoadAndShowInterstitial = false; // 是否加载后立即展示
  /**
   * Holds the callback of the most recent load, and the auto-show path sends its show result here;
   * destroyInterstitialAd sets it to null.
   */
  private UniJSCallback mInterstitialCallback;

  // ==== 激励视频广告相关 ====
  private RewardVideoAD mRewardVideoAD;
  /**
   * Set true in onADLoad and false on close or error; checkRewardVideoAdStatus and checkSDKStatus
   * report it, but showRewardVideoAd checks only isValid().
   */
  private boolean mRewardVideoIsLoaded = false;
  /**
   * Only one rewarded load runs at a time; while this is true, loadRewardVideoAd returns -102 at
   * once.
   */
  private boolean mIsRewardVideoLoading = false;
  /**
   * The onError path reads this field, not the load's own callback, so a later load or
   * destroyRewardVideoAd changes where that error goes.
   */
  private UniJSCallback mRewardVideoCallback;

  // ==== 开屏广告相关 ====
  private UniJSCallback mSplashCallback;
  /**
   * Receives splash "load", "close" and "error" events from sendSplashAdEvent; while it is null
   * those events are dropped.
   */
  private UniJSCallback mGlobalAdEventListener; // 全局广告事件监听器
  // ==== 信息流广告 ====
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Native ads are keyed by adId, either caller-supplied or generated. The map is concurrent
   * because checkNativeExpressAdStatus reads it off the UI thread.
   */
  private Map<String, NativeExpressAdInstance> mNativeExpressAds = new ConcurrentHashMap<>();
  // ==== 初始化SDK ====
  @UniJSMethod(uiThread = true)
  public void initSDK(UniJSCallback callback) {
    Log.d(TAG, "initSDK called");
    // A repeat call after a successful start answers at once with eventType "initSDK" and does not
    // start the SDK again.
    if (mIsSdkStartSuccess) {
      sendSuccess(callback, "SDK已初始化", "initSDK", null);
      return;
    }
    if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
      // The app id is registered first and start() runs afterwards; the result arrives in the
      // listener, so the callback gets a second message later.
      GDTAdSdk.initWithoutStart(mUniSDKInstance.getContext(), Constants.APPID); //异步初始化、start
      GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
        @Override
        public void onStartSuccess() {
          // This flag is the gate that every load and show method checks, so nothing can load
          // until this callback has run.
          mIsSdkStartSuccess = true;
          Log.d(TAG, "SDK初始化成功");
          // The global settings are applied only after a successful start, never on the failure
          // path.
          GlobalSetting.setChannel(1);
          GlobalSetting.setEnableMediationTool(true);
          // Posted to the main looper through runOnUiThread, which drops it when no context is
          // available.
          runOnUiThread(() -> Log.e(TAG, "广告SDK初始化成功: "));
          sendSuccess(callback, "SDK初始化成功", "onStartSuccess", null);
        }

        @Override
        public void onStartFailed(Exception e) {
          // A failed start leaves the flag false, so a later initSDK call tries the whole start
          // again.
          mIsSdkStartSuccess = false;
          Log.e(TAG, "SDK初始化失败: " + e.toString());
          runOnUiThread(() -> Log.e(TAG, "广告SDK初始化失败:"));
          sendError(callback, -2, "SDK初始化失败: " + e.getMessage());
        }
      });
    } else {
      // No SDK call is made without a context; the caller gets -1 and may retry.
      sendError(callback, -1, "上下文为空");
    }
  }

  //==插屏== 
  @UniJSMethod(uiThread = true)
  public void loadInterstitialAd(Map<String, Object> options, UniJSCallback callback) {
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
    // The interstitial ad needs an Activity; a context of any other kind is rejected with -203.
    Activity activity = (context instanceof Activity) ? (Activity) context : null;
    if (activity == null) {
      sendError(callback, -203, "无法获取Activity");
      return;
    }

    // The code -203 is also used for a missing Activity and for a render failure, so callers can
    // tell these apart only by the message.
    if (mIsInterstitialLoading) {
      sendError(callback, -203, "插屏广告正在加载中");
      return;
    }

    try {
      // The casts throw ClassCastException when an option has the wrong type, and the catch below
      // turns it into -204.
      final String posId = (String) options.get("posId");
      final boolean muted = options.get("muted") != null ? (Boolean) options.get("muted") : false;
      // The boolean option becomes the SDK's int policy: true gives 1, false or missing gives 0.
      final int autoPlayPolicy = options.get("autoPlayPolicy") != null ? ((Boolean) options.get("autoPlayPolicy") ? 1 : 0)
          : 0;
      // A missing duration becomes 0, which means no limit, because the setters further down run
      // only for positive values.
      final Integer minVideoDuration = options.get("minVideoDuration") != null
          ? ((Number) options.get("minVideoDuration")).intValue()
          : 0;
      final Integer maxVideoDuration = options.get("maxVideoDuration") != null
          ? ((Number) options.get("maxVideoDuration")).intValue()
          : 0;

      // A missing or empty posId falls back to the built-in placement id.
      final String finalPosId = posId != null && !posId.isEmpty() ? posId : "4090791272610625";

      // The flags change only after all options have parsed, so a bad option cannot leave the
      // module stuck in the loading state.
      mIsInterstitialLoading = true;
      // Clearing the render flag here keeps a render failure from an earlier ad from blocking the
      // show of the new one.
      mIsRenderFail = false;
      mLoadAndShowInterstitial = (options.get("loadAndShow") != null && (Boolean) options.get("loadAndShow"));
      mInterstitialCallback = callback;
      // Any earlier interstitial is destroyed before the field is replaced, so the module holds
      // one interstitial at a time.
      if (mInterstitialAD != null) {
        mInterstitialAD.destroy();
      }
      // Every listener method sends to the callback of this load through invokeAndKeepAlive, so
      // one JS callback receives the whole event stream.
      mInterstitialAD = new UnifiedInterstitialAD(
          activity,
          finalPosId,
          new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
              Log.d(TAG, "插屏广告加载成功");
              // The loaded flag is set before the success message, so a status check made from
              // that message already sees it as loaded.
              mInterstitialIsLoaded = true;
              mIsInterstitialLoading = false;

              Map<String, Object> info = new HashMap<>();
              // These values come from the mInterstitialAD field, not from a captured copy, so
              // they describe whichever interstitial the field holds when the event runs.
              info.put("eCPMLevel", mInterstitialAD.getECPMLevel());
              info.put("eCPM", mInterstitialAD.getECPM());
              info.put("videoDuration", mInterstitialAD.getVideoDuration());
              Map<String, Object> extraInfo = new HashMap<>();
              // The SDK's extra info is copied into a fresh map, and a null value becomes an empty
              // map rather than null.
              if (mInterstitialAD.getExtraInfo() != null) {
                extraInfo.putAll(mInterstitialAD.getExtraInfo());
              }
              info.put("extraInfo", extraInfo);

              sendSuccess(callback, "插屏广告加载成功", "load", info);

              // 如果设置了加载后立即展示
              if (mLoadAndShowInterstitial && mInterstitialAD.isValid() && !mIsRenderFail) {
                // Options are null here, and showInterstitialAd only logs them; it checks again
                // that the ad is loaded, valid and not render-failed before showing.
                showInterstitialAd(null, mInterstitialCallback);
              }
            }

            @Override
            public void onVideoCached() {
              Log.d(TAG, "插屏广告视频缓存完成");
              sendSuccess(callback, "插屏广告视频缓存完成", "onVideoCached", null);
            }

            @Override
            public void onNoAD(AdError adError) {
              Log.e(TAG, "插屏广告加载失败: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
              // Both flags are cleared so that a new load is allowed at once; the SDK's own error
              // code goes to the caller unchanged.
              mIsInterstitialLoading = false;
              mInterstitialIsLoaded = false;
              sendError(callback, adError.getErrorCode(), "插屏广告加载失败: " + adError.getErrorMsg());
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
              // After a close the loaded flag is false, so showing again needs a fresh load;
              // otherwise showInterstitialAd answers -206.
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
              // This flag blocks any later show of this ad, both the auto-show and manual show
              // calls, until the next load resets it.
              mIsRenderFail = true;
              sendError(callback, -203, "插屏广告渲染失败");
            }
          });
      // The video lifecycle events go to the same load callback, each with its own eventType.
      mInterstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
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
          Map<String, Object> info = new HashMap<>();
          info.put("videoDuration", duration);
          sendSuccess(callback, "插屏广告视频准备就绪", "onVideoReady", info);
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
          Map<String, Object> info = new HashMap<>();
          // The completion payload repeats the eCPM, duration and extra info built in onADReceive,
          // read again from the current ad.
          info.put("eCPMLevel", mInterstitialAD.getECPMLevel());
          info.put("eCPM", mInterstitialAD.getECPM());
          info.put("videoDuration", mInterstitialAD.getVideoDuration());
          Map<String, Object> extraInfo = new HashMap<>();
          if (mInterstitialAD.getExtraInfo() != null) {
            extraInfo.putAll(mInterstitialAD.getExtraInfo());
          }
          info.put("extraInfo", extraInfo);
          sendSuccess(callback, "插屏广告视频播放完成", "onVideoComplete", info);
        }

        @Override
        public void onVideoError(AdError adError) {
          Log.e(TAG, "插屏广告视频错误: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
          sendError(callback, adError.getErrorCode(), "插屏广告视频错误: " + adError.getErrorMsg());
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

      // A video option is always set, even when both values are at their defaults of unmuted and
      // policy 0.
      VideoOption videoOption = new VideoOption.Builder()
          .setAutoPlayMuted(muted)
          .setAutoPlayPolicy(autoPlayPolicy)
          .build();
      mInterstitialAD.setVideoOption(videoOption);

      // 设置视频属性
      if (minVideoDuration > 0) {
        mInterstitialAD.setMinVideoDuration(minVideoDuration);
      }
      if (maxVideoDuration > 0 && maxVideoDuration >= minVideoDuration) {
        mInterstitialAD.setMaxVideoDuration(maxVideoDuration);
      }

      // 加载广告
      LoadAdParams param = new LoadAdParams();
      // An empty LoadAdParams is attached before loadAD is called.
      mInterstitialAD.setLoadAdParams(param);
      mInterstitialAD.loadAD();

      // "adLoading" is sent as soon as loadAD returns; whether an ad is actually received arrives
      // later as "load" or as an error.
      sendSuccess(callback, "插屏广告开始加载", "adLoading", null);

    } catch (Exception e) {
      Log.e(TAG, "加载插屏广告失败: " + e.getMessage(), e);
      // On an exception only the loading flag is cleared, so a retry is possible; the old loaded
      // flag stays as it was.
      mIsInterstitialLoading = false;
      sendError(callback, -204, "加载插屏广告失败: " + e.getMessage());
    }
  }

  @UniJSMethod(uiThread = true)
  public void showInterstitialAd(Map<String, Object> options, UniJSCallback callback) {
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
      // A show needs all four conditions; otherwise the else branch reports the first failing one
      // in this order: -205 no instance, -206 not loaded, -207 invalid, -208 render failed.
      if (mInterstitialAD != null && mInterstitialIsLoaded && mInterstitialAD.isValid() && !mIsRenderFail) {
        mInterstitialAD.show();
        // Success here only means show() was called; the ad's real opening and exposure arrive as
        // onADOpened and onADExposure on the load callback.
        sendSuccess(callback, "插屏广告开始展示", "showAD", null);
      } else {
        if (mInterstitialAD == null) {
          sendError(callback, -205, "插屏广告实例为空");
        } else if (!mInterstitialIsLoaded) {
          sendError(callback, -206, "插屏广告未加载完成");
        } else if (!mInterstitialAD.isValid()) {
          sendError(callback, -207, "插屏广告已失效");
        } else if (mIsRenderFail) {
          sendError(callback, -208, "插屏广告渲染失败");
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "展示插屏广告失败: " + e.getMessage(), e);
      sendError(callback, -209, "展示插屏广告失败: " + e.getMessage());
    }
  }

  /**
   * Marked uiThread = false, so it runs off the main thread and reads the flags and the ad object
   * without any locking.
   */
  @UniJSMethod(uiThread = false)
  public void checkInterstitialAdStatus(UniJSCallback callback) {
    Map<String, Object> status = new HashMap<>();
    status.put("isLoaded", mInterstitialIsLoaded);
    status.put("isLoading", mIsInterstitialLoading);
    status.put("isValid", mInterstitialAD != null && mInterstitialAD.isValid());
    status.put("isRenderFail", mIsRenderFail);

    // The ad details are included only while the ad counts as loaded; after a close or destroy the
    // answer holds just the flags.
    if (mInterstitialAD != null && mInterstitialIsLoaded) {
      Map<String, Object> adInfo = new HashMap<>();
      adInfo.put("eCPMLevel", mInterstitialAD.getECPMLevel());
      adInfo.put("eCPM", mInterstitialAD.getECPM());
      adInfo.put("videoDuration", mInterstitialAD.getVideoDuration());
      status.put("adInfo", adInfo);
    }

    if (callback != null) {
      callback.invokeAndKeepAlive(status);
    }
  }

  /**
   * The ad is closed before it is destroyed, then every flag and the stored callback are reset so
   * that the next load starts clean.
   */
  @UniJSMethod(uiThread = true)
  public void destroyInterstitialAd(UniJSCallback callback) {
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

  /**
   * Closing keeps the instance, but because loaded becomes false, a show made later returns -206
   * until the ad is loaded again.
   */
  @UniJSMethod(uiThread = true)
  public void closeInterstitialAd(UniJSCallback callback) {
    try {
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

  // ===== 开屏广告 =====

  @UniJSMethod(uiThread = true)
  public void showSplashAd(Map<String, Object> options, UniJSCallback callback) {
    Log.d(TAG, "showSplashAd called with options: " + options);
    if (!mIsSdkStartSuccess) {
      sendError(callback, -3, "请先初始化SDK");
      return;
    }
    // Splash ads use the codes -3 to -8, separate from the other ad kinds.
    if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
      sendError(callback, -4, "上下文为空");
      return;
    }
    try {
      Context context = mUniSDKInstance.getContext();
      // A null options map throws a NullPointerException here, which the catch below reports as
      // -5.
      String posId = (String) options.get("posId");
      boolean needLogo = options.get("needLogo") != null ? (Boolean) options.get("needLogo") : false;
      boolean isFullScreen = options.get("isFullScreen") != null ? (Boolean) options.get("isFullScreen") : false;
      // fetchDelay stays null when it is not given, and then no "fetch_delay" extra is added to
      // the intent.
      Integer fetchDelay = options.get("fetchDelay") != null
          ? ((Number) options.get("fetchDelay")).intValue()
          : null;
      boolean supportZoomOut = options.get("supportZoomOut") != null ? (Boolean) options.get("supportZoomOut") : false;
      boolean zoomOutInAnother = options.get("zoomOutInAnother") != null ? (Boolean) options.get("zoomOutInAnother")
          : false;
      boolean isLandscape = options.get("isLandscape") != null ? (Boolean) options.get("isLandscape") : false;

      // A missing or empty posId falls back to the built-in splash placement id.
      final String finalPosId = posId != null && !posId.isEmpty() ? posId : "9093517612222759";

      // Stored so that onSplashAdFinished can notify this caller later, after the splash activity
      // has finished.
      mSplashCallback = callback;
      Intent intent = new Intent(context, SplashActivity.class);
      intent.putExtra("pos_id", finalPosId);
      intent.putExtra("need_logo", needLogo);
      intent.putExtra("need_start_demo_list", false);
      intent.putExtra("support_zoom_out", supportZoomOut);
      intent.putExtra("zoom_out_in_another", zoomOutInAnother);
      intent.putExtra("is_full_screen", isFullScreen);
      intent.putExtra("orientation", isLandscape ? 0 : 1); // 0表示横屏，1表示竖屏
      intent.putExtra("callback_identifier", "adver_module_callback");

      if (fetchDelay != null) {
        intent.putExtra("fetch_delay", fetchDelay);
      }

      // NEW_TASK lets the activity start from a context that is not an Activity; CLEAR_TOP reuses
      // an existing SplashActivity in the task and drops the activities above it.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);

      // Success means only that the activity was started; the end of the ad is reported later
      // through onSplashAdFinished.
      sendSuccess(callback, "开屏广告已启动", "showSplashAd", null);

    } catch (Exception e) {
      Log.e(TAG, "启动开屏广告失败: " + e.getMessage(), e);
      sendError(callback, -5, "启动开屏广告失败: " + e.getMessage());
    }
  }

  @UniJSMethod(uiThread = true)
  public void onSplashAdFinished(Map<String, Object> options, UniJSCallback callback) {
    Log.d(TAG, "开屏广告结束: " + options);
    // The global listener gets its "close" event first, then the stored splash callback, and last
    // the caller of this method.
    sendSplashAdEvent("close", "开屏广告已结束");
    if (mSplashCallback != null) {
      // This payload has its own shape, with code 0 and finished true and no eventType, unlike the
      // maps built by sendSuccess.
      Map<String, Object> result = new HashMap<>();
      result.put("code", 0);
      result.put("message", "开屏广告已结束");
      result.put("success", true);
      result.put("finished", true);
      mSplashCallback.invokeAndKeepAlive(result);
    }
    sendSuccess(callback, "广告结束通知已接收", "onSplashAdFinished", null);
  }

  @UniJSMethod(uiThread = true)
  public void preloadSplashAd(Map<String, Object> options, UniJSCallback callback) {
    Log.d(TAG, "preloadSplashAd called");
    if (!mIsSdkStartSuccess) {
      sendError(callback, -6, "请先初始化SDK");
      return;
    }
    try {
      // There is no null check on mUniSDKInstance here; a null instance throws, and the catch
      // reports -7 together with a global "error" event.
      Context context = mUniSDKInstance.getContext();
      String posId = (String) options.get("posId");
      final String finalPosId = posId != null && !posId.isEmpty() ? posId : "9093517612222759";
      // A throwaway SplashAD with no listener is used only to preload; it is not kept anywhere.
      SplashAD tempSplashAD = new SplashAD(context, finalPosId, null);
      LoadAdParams param = new LoadAdParams();
      param.setLoginAppId("testAppId");
      tempSplashAD.setLoadAdParams(param);
      tempSplashAD.preLoad();

      // The "load" event fires as soon as preLoad() returns, not when the SDK has finished
      // fetching the ad.
      sendSplashAdEvent("load", "开屏广告预加载成功");
      sendSuccess(callback, "开屏广告预加载成功", "preloadSplashAd", null);
    } catch (Exception e) {
      Log.e(TAG, "预加载失败: " + e.getMessage(), e);
      sendSplashAdEvent("error", "开屏广告预加载失败: " + e.getMessage());
      sendError(callback, -7, "预加载失败: " + e.getMessage());
    }
  }

  // ===== 激励视频 =====

  @UniJSMethod(uiThread = true)
  public void loadRewardVideoAd(Map<String, Object> options, UniJSCallback callback) {
    Log.d(TAG, "loadRewardVideoAd called with options: " + options);
    if (!mIsSdkStartSuccess) {
      sendError(callback, -100, "请先初始化SDK");
      return;
    }
    if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
      sendError(callback, -101, "上下文为空");
      return;
    }
    // While a load is in flight, further calls are refused with -102 until onADLoad, onError or
    // destroyRewardVideoAd clears the flag.
    if (mIsRewardVideoLoading) {
      sendError(callback, -102, "激励视频正在加载中");
      return;
    }

    try {
      Context context = mUniSDKInstance.getContext();
      String posId = (String) options.get("posId");
      // volumeOn goes to the RewardVideoAD constructor as its last argument.
      boolean volumeOn = options.get("volumeOn") != null ? (Boolean) options.get("volumeOn") : false;
      String customData = (String) options.get("customData");
      String userId = (String) options.get("userId");
      // Unlike the interstitial flow, loadAndShow is kept as a local value captured by the
      // listener, so each load keeps its own choice.
      boolean loadAndShow = options.get("loadAndShow") != null ? (Boolean) options.get("loadAndShow") : false;

      final String finalPosId = posId != null && !posId.isEmpty() ? posId : "2090845242931421";

      // The state is set only after the options have parsed, so a parsing exception cannot leave
      // the loading flag stuck at true.
      mIsRewardVideoLoading = true;
      mRewardVideoCallback = callback;

      // The listener reads its own ad: destroy or a newer load may change the field.
      final RewardVideoAD[] thisAd = new RewardVideoAD[1];
      mRewardVideoAD = thisAd[0] = new RewardVideoAD(context, finalPosId,
          new RewardVideoADListener() {
            @Override
            public void onADLoad() {
              // 广告加载成功后的回调
              Log.d(TAG, "激励视频广告加载成功");
              // The loading flag is cleared on success so that another load is allowed; the loaded
              // flag feeds the status methods.
              mRewardVideoIsLoaded = true;
              mIsRewardVideoLoading = false;

              Map<String, Object> info = new HashMap<>();
              info.put("eCPMLevel", thisAd[0].getECPMLevel()); // 价格等级
              info.put("eCPM", thisAd[0].getECPM()); // 价格
              info.put("rewardAdType", thisAd[0].getRewardAdType());// 激励广告类型
              // videoDuration is added only when getRewardAdType() returns 0; for any other type
              // the key is left out.
              if (thisAd[0].getRewardAdType() == 0) {
                info.put("videoDuration", thisAd[0].getVideoDuration());
              }

              sendSuccess(callback, "激励视频广告加载成功", "load", info);

              // 如果设置了加载后立即展示
              if (loadAndShow && thisAd[0].isValid()) { // isValid()判断广告是否有效
                // The auto-show goes through showRewardVideoAd, which checks the mRewardVideoAD
                // field rather than thisAd[0]; this matters if a newer load has already replaced
                // the field.
                showRewardVideoAd(null, mRewardVideoCallback);
              }
            }

            @Override
            public void onVideoCached() {
              // 激励视频素材缓存成功
              Log.d(TAG, "激励视频素材缓存成功");
              sendSuccess(callback, "激励视频素材缓存成功", "onVideoCached", null);
            }

            @Override
            public void onADShow() {
              // 广告展示
              Log.d(TAG, "激励视频广告展示");
              sendSuccess(callback, "广告展示", "onADShow", null);
            }

            @Override
            public void onADExpose() {
              // 广告曝光
              Log.d(TAG, "激励视频广告曝光");
              sendSuccess(callback, "激励视频广告曝光", "onADExpose", null);
            }

            @Override
            public void onReward(Map<String, Object> map) {
              // 激励视频当达到奖励要求时调用
              Log.d(TAG, "激励视频触发激励");
              // The map passed in by the SDK is not forwarded; the payload is rebuilt from the
              // ad's eCPM, type and, for type 0, its duration.
              Map<String, Object> rewardInfo = new HashMap<>();
              rewardInfo.put("eCPMLevel", thisAd[0].getECPMLevel());
              rewardInfo.put("eCPM", thisAd[0].getECPM());
              rewardInfo.put("rewardAdType", thisAd[0].getRewardAdType());
              if (thisAd[0].getRewardAdType() == 0) {
                rewardInfo.put("videoDuration", thisAd[0].getVideoDuration());
              }
              sendSuccess(callback, "激励达成", "onReward", rewardInfo);
            }

            @Override
            public void onADClick() {
              // 广告被点击
              Log.d(TAG, "激励视频广告被点击");
              sendSuccess(callback, "激励视频广告被点击", "onADClick", null);
            }

            @Override
            public void onVideoComplete() {
              // 当视频播放完成后运行
              Log.d(TAG, "激励视频播放完毕");
              sendSuccess(callback, "激励视频播放完毕", "onVideoComplete", null);
            }

            @Override
            public void onADClose() {
              // 广告被关闭
              Log.d(TAG, "激励视频广告被关闭");
              // Clearing the loaded flag makes status checks report the ad as used;
              // showRewardVideoAd still decides by isValid() alone.
              mRewardVideoIsLoaded = false;
              if (callback != null) {
                sendSuccess(callback, "激励视频广告被关闭", "onADClose", null);
                Log.e(TAG, "关闭事件回调对象状态: " + callback);
              } else {
                Log.e(TAG, "关闭事件回调对象为空");
              }
            }

            @Override
            public void onError(AdError adError) {
              // 广告加载失败
              Log.e(TAG, "激励视频广告加载失败: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
              // Both flags are cleared so that a retry is allowed; the error callback is taken
              // from the field at the moment of the error, and after destroyRewardVideoAd it is
              // null and nothing is sent.
              mIsRewardVideoLoading = false;
              mRewardVideoIsLoaded = false;
              UniJSCallback errorCallback = mRewardVideoCallback;
              if (errorCallback != null) {
                // The error is posted to the main looper and carries eventType "error", unlike
                // sendError, whose maps have no eventType.
                runOnUiThread(() -> {
                  Map<String, Object> errorInfo = new HashMap<>();
                  errorInfo.put("code", adError.getErrorCode());
                  errorInfo.put("message", "激励视频广告加载失败: " + adError.getErrorMsg());
                  errorInfo.put("success", false);
                  errorInfo.put("eventType", "error");
                  errorCallback.invokeAndKeepAlive(errorInfo);
                });
              }
            }
          }, volumeOn);

      // 设置服务器端验证选项
      if (customData != null || userId != null) {
        ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
        if (customData != null) {
          builder.setCustomData(customData);
        }
        if (userId != null) {
          builder.setUserId(userId);
        }
        mRewardVideoAD.setServerSideVerificationOptions(builder.build());
      }
      // loadAD runs after the verification options have been attached, so this load is made with
      // them.
      mRewardVideoAD.loadAD();
      sendSuccess(callback, "激励视频广告开始加载", "adLoading", null);

    } catch (Exception e) {
      Log.e(TAG, "加载激励视频广告失败: " + e.getMessage(), e);
      // An exception clears the loading flag so that a retry is allowed; the new ad object stays
      // in mRewardVideoAD.
      mIsRewardVideoLoading = false;
      sendError(callback, -103, "加载激励视频广告失败: " + e.getMessage());

    }
  }

  @UniJSMethod(uiThread = true)
  public void showRewardVideoAd(Map<String, Object> options, UniJSCallback callback) {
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
      // Showing depends only on isValid(), not on mRewardVideoIsLoaded, so a closed ad that the
      // SDK still reports as valid would be shown again.
      if (mRewardVideoAD != null && mRewardVideoAD.isValid()) { // mRewardVideoAD.isValid()判断广告是否有效
        mRewardVideoAD.showAD();
        sendSuccess(callback, "激励视频广告开始展示", "showAD", null);
      } else {
        sendError(callback, -104, "激励视频广告未加载完成或已失效");
      }
    } catch (Exception e) {
      Log.e(TAG, "展示激励视频广告失败: " + e.getMessage(), e);
      // The catch reuses -102, the same code loadRewardVideoAd uses for a load that is still in
      // progress.
      sendError(callback, -102, "展示激励视频广告失败: " + e.getMessage());
    }
  }

  @UniJSMethod(uiThread = false)
  public void checkRewardVideoAdStatus(UniJSCallback callback) {
    Map<String, Object> status = new HashMap<>();
    status.put("isLoaded", mRewardVideoIsLoaded);
    status.put("isLoading", mIsRewardVideoLoading);
    // isValid is false whenever no ad object exists, so a missing ad and an expired ad look the
    // same in this field.
    status.put("isValid", mRewardVideoAD != null && mRewardVideoAD.isValid());

    // Ad details are included only while the loaded flag is set; unlike the load event, no
    // videoDuration is given.
    if (mRewardVideoAD != null && mRewardVideoIsLoaded) {
      Map<String, Object> adInfo = new HashMap<>();
      adInfo.put("eCPMLevel", mRewardVideoAD.getECPMLevel());
      adInfo.put("eCPM", mRewardVideoAD.getECPM());
      adInfo.put("rewardAdType", mRewardVideoAD.getRewardAdType());
      status.put("adInfo", adInfo);
    }

    if (callback != null) {
      callback.invokeAndKeepAlive(status);
    }
  }

  @UniJSMethod(uiThread = true)
  public void destroyRewardVideoAd(UniJSCallback callback) {
    try {
      // Only the references and flags are reset; no method of the ad object is called here.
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

  // =============== 信息流广告（原生模板） ===============

  /**
   * 广告实例类
   */
  private static class NativeExpressAdInstance {
    /**
     * The map key under which this instance is stored in mNativeExpressAds.
     */
    String adId;
    /**
     * Used by findContainerForAd as the view tag to look up on the page's root view.
     */
    String containerId;
    /**
     * The loader of the current load; destroy() only drops this reference.
     */
    NativeExpressAD adLoader;
    /**
     * Only the first view from onADLoaded; it is replaced and the old view destroyed when another
     * load arrives.
     */
    NativeExpressADView adView;
    /**
     * True from onADLoaded until a close or destroy; show and preload both require it.
     */
    boolean isLoaded;
    boolean isRendered;
    /**
     * Set by onRenderFail and cleared by onRenderSuccess; destroy() leaves it unchanged.
     */
    boolean isRenderFail;
    /**
     * The load's callback; the private show falls back to it when its caller gives none.
     */
    UniJSCallback callback;
    /**
     * Found or created lazily on the first show and kept for later shows.
     */
    ViewGroup container;
    /**
     * The Activity from load time, used as the context when a new FrameLayout container has to be
     * created.
     */
    Activity activity;
    /**
     * Set to true only by getAdInfo when pattern type 2 is seen, and never reset to false.
     */
    boolean isVideoAd;
    NativeExpressMediaListener mediaListener;
    Map<String, Object> adInfo;
    
    NativeExpressAdInstance(String adId) {
      this.adId = adId;
      this.isLoaded = false;
      this.isRendered = false;
      this.isRenderFail = false;
    }
    
    /**
     * Returns an empty map when there is no view or no bound data; if a getter throws, the entries
     * added so far are kept and the error is logged.
     */
    Map<String, Object> getAdInfo() {
      Map<String, Object> info = new HashMap<>();
      if (adView != null) {
        try {
          AdData adData = adView.getBoundData();
          if (adData != null) {
            info.put("adId", adId);
            info.put("title", adData.getTitle() != null ? adData.getTitle() : "");
            info.put("desc", adData.getDesc() != null ? adData.getDesc() : "");
            // Null title, description and eCPM level are reported as empty strings, so JS never
            // sees null for them.
            info.put("eCPMLevel", adData.getECPMLevel() != null ? adData.getECPMLevel() : "");
            info.put("eCPM", adData.getECPM());
            info.put("adPatternType", adData.getAdPatternType());
            info.put("isVideoAd", adData.getAdPatternType() == 2);
            info.put("videoDuration", adData.getVideoDuration());
            info.put("isValid", adView.isValid());
            info.put("isLoaded", isLoaded);
            info.put("isRendered", isRendered);
            info.put("isRenderFail", isRenderFail);

            if (adData.getExtraInfo() != null) {
              info.put("extraInfo", adData.getExtraInfo());
            }
            
            // 判断是否是视频广告
            if (adData.getAdPatternType() == 2) {
              isVideoAd = true;
            }
          }
        } catch (Exception e) {
          Log.e(TAG, "获取广告信息失败: " + e.getMessage());
        }
      }
      return info;
    }
    
    /**
     * The view is detached from its container before it is destroyed; the callback, container and
     * render-fail flag stay on the instance.
     */
    void destroy() {
      // 先从容器中移除，再销毁
      if (container != null && adView != null) {
        container.removeView(adView);
      }
      if (adView != null) {
        try {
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
   * 1. 加载模板广告
   * @param options 广告配置
   * @param callback 加载结果回调
   */
  @UniJSMethod(uiThread = true)
  public void loadNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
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
      String containerId = (String) options.get("containerId");

      // 如果adId为空，生成一个唯一的
      if (adId == null || adId.isEmpty()) {
        // A generated id looks like "ad_<current millis>_<0 to 999>"; the caller learns it from
        // the adLoading payload.
        adId = "ad_" + System.currentTimeMillis() + "_" + (int)(Math.random() * 1000);
      }
      final String finalAdId = adId;
      Log.d(TAG, "加载广告，adId: " + finalAdId + ", containerId: " + containerId);
      // 检查是否已经存在相同的广告
      if (mNativeExpressAds.containsKey(finalAdId)) {
        NativeExpressAdInstance existingAd = mNativeExpressAds.get(finalAdId);
        if (existingAd != null && existingAd.isLoaded && existingAd.adView != null) {
          sendSuccess(callback, "广告已加载", "load", existingAd.getAdInfo());
          return;
        }
      }

      Map<String, Object> loadingInfo = new HashMap<>();
      loadingInfo.put("adId", finalAdId);
      loadingInfo.put("containerId", containerId);
      loadingInfo.put("status", "loading");
      // "adLoading" is sent before the delayed work, so the caller can get it and then -303 or
      // -305 from the same load.
      sendSuccess(callback, "广告开始加载", "adLoading", loadingInfo);
      // 延迟加载
      mHandler.postDelayed(() -> {
        try {
          // mUniSDKInstance is read again when the runnable runs; if it is gone by then, the
          // exception becomes -305.
          Context context = mUniSDKInstance.getContext();
          Activity activity = (context instanceof Activity) ? (Activity) context : null;
          if (activity == null) {
            sendError(callback, -303, "无法获取Activity");
            return;
          }

          String posId = (String) options.get("posId");
          // Defaults are 340 by 320 and one ad; the width and height are used only when fullWidth
          // or autoHeight is off.
          Integer width = options.get("width") != null ? ((Number) options.get("width")).intValue() : 340;
          Integer height = options.get("height") != null ? ((Number) options.get("height")).intValue() : 320;
          boolean fullWidth = options.get("fullWidth") != null ? (Boolean) options.get("fullWidth") : false;
          boolean autoHeight = options.get("autoHeight") != null ? (Boolean) options.get("autoHeight") : false;
          Integer adCount = options.get("adCount") != null ? ((Number) options.get("adCount")).intValue() : 1;
          boolean muted = options.get("muted") != null ? (Boolean) options.get("muted") : false;
          // The boolean autoPlayPolicy option maps true to 1 and false or missing to 0.
          int autoPlayPolicy = options.get("autoPlayPolicy") != null ? ((Boolean) options.get("autoPlayPolicy") ? 1 : 0) : 0;
          Integer minVideoDuration = options.get("minVideoDuration") != null ? ((Number) options.get("minVideoDuration")).intValue() : 0;
          Integer maxVideoDuration = options.get("maxVideoDuration") != null ? ((Number) options.get("maxVideoDuration")).intValue() : 0;
          boolean loadAndShow = options.get("loadAndShow") != null ? (Boolean) options.get("loadAndShow") : false;
          String token = (String) options.get("token");
          // 使用传入的posId或默认ID
          final String finalPosId = (posId != null && !posId.isEmpty()) ? posId : "ID8217831176250615";
          // 创建广告实例，以adId为键保存
          NativeExpressAdInstance adInstance = new NativeExpressAdInstance(finalAdId);
          adInstance.containerId = containerId;
          adInstance.callback = callback;
          adInstance.activity = activity;
          // The entry is stored before loading starts, so show, check and destroy can find it
          // while the load is still in flight. An entry already under the same adId is
          // destroyed and replaced.
          NativeExpressAdInstance oldInstance = mNativeExpressAds.put(finalAdId, adInstance);
          if (oldInstance != null) {
            oldInstance.destroy();
          }
          // 设置广告尺寸
          int w = fullWidth ? -1 : width;   //-1 全宽
          int h = autoHeight ? -2 : height; // -2 自动高度 广告会自动设置height
          ADSize adSize = new ADSize(w, h);
          Log.d(TAG, "开始加载广告，adId: " + finalAdId + ", posId: " + finalPosId + ", 尺寸: " + w + "x" + h);
          // 创建广告监听器
          NativeExpressAD.NativeExpressADListener listener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
              Log.e(TAG, "广告加载失败，adId: " + finalAdId + 
                    ", 错误: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
              // A no-ad event leaves the entry in the map, marked as not loaded, so status checks
              // still list its adId.
              adInstance.isLoaded = false;
              
              sendError(adInstance.callback, adError.getErrorCode(), "广告加载失败: " + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
              Log.d(TAG, "广告加载成功，adId: " + finalAdId + ", 数量: " + adList.size());
              // Only the first view in the list is kept, even when adCount asked for more.
              adInstance.isLoaded = true;
              // 获取广告View
              if (adInstance.adView != null) {
                // An older view on this instance is destroyed before it is replaced, so only one
                // view per adId stays alive.
                adInstance.adView.destroy();
              }
              adInstance.adView = adList.get(0);
              AdData adData = adInstance.adView.getBoundData();

              // 调试广告数据
              if (adData != null) {
                Log.d(TAG, "广告类型: " + adData.getAdPatternType() +
                      ", eCPM: " + adData.getECPM() +
                      ", 视频时长: " + adData.getVideoDuration());
              }
              // 设置媒体监听器, 视频广告需要
              adInstance.mediaListener = new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频初始化，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频初始化", "onVideoInit", adInstance.getAdInfo());
                }

                @Override
                public void onVideoLoading(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频加载中，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频加载中", "onVideoLoading", adInstance.getAdInfo());
                }

                @Override
                public void onVideoCached(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频缓存完成，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频缓存完成", "onVideoCached", adInstance.getAdInfo());
                }

                @Override
                public void onVideoReady(NativeExpressADView adView, long videoDuration) {
                  Log.d(TAG, "广告视频准备就绪，adId: " + finalAdId + ", 时长: " + videoDuration);
                  Map<String, Object> videoInfo = adInstance.getAdInfo();
                  // The duration given by the SDK here overwrites the videoDuration that getAdInfo
                  // read from the bound data.
                  videoInfo.put("videoDuration", videoDuration);
                  sendSuccess(adInstance.callback, "广告视频准备就绪", "onVideoReady", videoInfo);
                }

                @Override
                public void onVideoStart(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频开始播放，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频开始播放", "onVideoStart", adInstance.getAdInfo());
                }

                @Override
                public void onVideoPause(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频暂停，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频暂停", "onVideoPause", adInstance.getAdInfo());
                }

                @Override
                public void onVideoComplete(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频播放完成，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频播放完成", "onVideoComplete", adInstance.getAdInfo());
                }

                @Override
                public void onVideoError(NativeExpressADView adView, AdError adError) {
                  Log.e(TAG, "广告视频错误，adId: " + finalAdId + 
                        ", 错误: " + adError.getErrorCode() + ", " + adError.getErrorMsg());
                  sendError(adInstance.callback, adError.getErrorCode(), "广告视频错误: " + adError.getErrorMsg());
                }

                @Override
                public void onVideoPageOpen(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频页面打开，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频页面打开", "onVideoPageOpen", adInstance.getAdInfo());
                }

                @Override
                public void onVideoPageClose(NativeExpressADView adView) {
                  Log.d(TAG, "广告视频页面关闭，adId: " + finalAdId);
                  sendSuccess(adInstance.callback, "广告视频页面关闭", "onVideoPageClose", adInstance.getAdInfo());
                }
              };
              adInstance.adView.setMediaListener(adInstance.mediaListener);
              // "load" is sent before any auto-show, so the caller sees the load event before
              // "showAD".
              sendSuccess(adInstance.callback, "广告加载成功", "load", adInstance.getAdInfo());
              // 如果有loadAndShow，立即展示
              if (loadAndShow && adInstance.adView != null) {
                // Passing the instance directly skips the adId lookup; the private method still
                // checks the loaded and render-fail flags.
                showNativeExpressAd(adInstance, null, adInstance.callback);
              }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
              Log.e(TAG, "广告渲染失败，adId: " + finalAdId);
              adInstance.isRenderFail = true;
              // The render-fail flag set here makes any later show of this instance return -311
              // until a render succeeds.
              sendError(adInstance.callback, -304, "广告渲染失败");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
              Log.d(TAG, "广告渲染成功，adId: " + finalAdId);
              adInstance.isRendered = true;
              adInstance.isRenderFail = false;
              sendSuccess(adInstance.callback, "广告渲染成功", "onRenderSuccess", adInstance.getAdInfo());
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
              Log.d(TAG, "广告曝光，adId: " + finalAdId);
              sendSuccess(adInstance.callback, "广告曝光", "onADExposure", adInstance.getAdInfo());
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
              Log.d(TAG, "广告被点击，adId: " + finalAdId);
              sendSuccess(adInstance.callback, "广告被点击", "onADClicked", adInstance.getAdInfo());
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
              Log.d(TAG, "广告被关闭，adId: " + finalAdId);
              // After a close, a show returns -310 until the ad is loaded again; the view is kept
              // on the instance.
              adInstance.isLoaded = false; // 广告关闭后标记需要重新加载
              adInstance.isRendered = false;
              // 将广告从容器中移除
              if (adInstance.container != null && adView != null) {
                // Only the view from the container is removed; the instance and its map entry
                // stay.
                adInstance.container.removeView(adView);
              }
              sendSuccess(adInstance.callback, "广告被关闭", "onADClosed", adInstance.getAdInfo());
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
              Log.d(TAG, "广告离开应用，adId: " + finalAdId);
              sendSuccess(adInstance.callback, "广告离开应用", "onADLeftApplication", adInstance.getAdInfo());
            }
          };
          // 根据是否有token创建不同的广告实例
          if (token != null && !token.isEmpty()) {
            adInstance.adLoader = new NativeExpressAD(activity, adSize, finalPosId, listener, token);
          } else {
            adInstance.adLoader = new NativeExpressAD(activity, adSize, finalPosId, listener);
          }
          // 设置视频播放属性
          if (muted || autoPlayPolicy != 0 || 
              (minVideoDuration > 0) || (maxVideoDuration > 0)) {
                
            VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(muted)
                .setAutoPlayPolicy(autoPlayPolicy)
                .build();
            adInstance.adLoader.setVideoOption(videoOption);
            
            // 设置视频属性
            if (minVideoDuration > 0) {
              adInstance.adLoader.setMinVideoDuration(minVideoDuration);
            }
            // The maximum duration is applied only if it is positive and not below the minimum,
            // the same rule the interstitial load uses.
            if (maxVideoDuration > 0 && maxVideoDuration >= minVideoDuration) {
              adInstance.adLoader.setMaxVideoDuration(maxVideoDuration);
            }
          }
          // 加载广告
          adInstance.adLoader.loadAD(adCount, DemoUtil.getLoadAdParams("native_express"));

        } catch (Exception e) {
          Log.e(TAG, "加载广告失败: " + e.getMessage(), e);
          sendError(callback, -305, "加载广告失败: " + e.getMessage());
        }
      }, 100);

    } catch (Exception e) {
      Log.e(TAG, "加载广告失败: " + e.getMessage(), e);
      sendError(callback, -305, "加载广告失败: " + e.getMessage());
    }
  }

  

  /**
   * 2. 展示广告
   * @param options 展示参数
   * @param callback 展示结果回调
   */
  @UniJSMethod(uiThread = true)
  public void showNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
    Log.d(TAG, "showNativeExpressAd called with options: " + options);
    
    if (!mIsSdkStartSuccess) {
      sendError(callback, -300, "请先初始化SDK");
      return;
    }
    
    if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
      sendError(callback, -301, "上下文为空");
      return;
    }
    
    try {
      // A null options map throws here, and the catch reports it as -308.
      String adId = (String) options.get("adId");
      if (adId == null || adId.isEmpty()) {
        sendError(callback, -306, "缺少广告ID");
        return;
      }
      
      // Only entries still in the map can be shown; destroyNativeExpressAd and
      // destroyAllNativeExpressAds remove them.
      NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
      if (adInstance == null) {
        sendError(callback, -307, "广告不存在");
        return;
      }
      
      showNativeExpressAd(adInstance, options, callback);
      
    } catch (Exception e) {
      Log.e(TAG, "展示广告失败: " + e.getMessage(), e);
      sendError(callback, -308, "展示广告失败: " + e.getMessage());
    }
  }
  
  private void showNativeExpressAd(NativeExpressAdInstance adInstance, Map<String, Object> options, UniJSCallback callback) {
    try {
      // The checks run in order, so the first failing one decides the code: -309 no view, -310 not
      // loaded, -311 render failed.
      if (adInstance.adView == null || !adInstance.isLoaded || adInstance.isRenderFail) {
        if (adInstance.adView == null) {
          sendError(callback != null ? callback : adInstance.callback, -309, "广告实例为空");
        } else if (!adInstance.isLoaded) {
          sendError(callback != null ? callback : adInstance.callback, -310, "广告未加载完成");
        } else if (adInstance.isRenderFail) {
          sendError(callback != null ? callback : adInstance.callback, -311, "广告渲染失败");
        }
        return;
      }
      
      // 如果容器不存在，尝试创建或查找容器
      if (adInstance.container == null && adInstance.containerId != null) {
        findContainerForAd(adInstance, adInstance.containerId);
      }
      
      // 如果找到容器，添加到容器中
      if (adInstance.container != null) {
        // The container is emptied so that it holds only this ad's view, even when show is called
        // more than once.
        adInstance.container.removeAllViews();
        adInstance.container.addView(adInstance.adView);
      }
      // Without a container the view is still rendered but not attached anywhere visible; the
      // render result comes back through onRenderSuccess or onRenderFail.
      adInstance.adView.render();
      // "showAD" means render() was called, not that the ad has been seen; exposure arrives later
      // as onADExposure.
      sendSuccess(callback != null ? callback : adInstance.callback, 
                 "广告开始展示", "showAD", adInstance.getAdInfo());
    } catch (Exception e) {
      Log.e(TAG, "展示广告失败: " + e.getMessage(), e);
      sendError(callback != null ? callback : adInstance.callback, -312, "展示广告失败: " + e.getMessage());
    }
  }
  
  /**
   * Looks for a view tagged with containerId under the page's root view; if none is found, it adds
   * a new FrameLayout with that tag to the root, so a later search by tag finds it.
   */
  private void findContainerForAd(NativeExpressAdInstance adInstance, String containerId) {
    try {
      if (mUniSDKInstance == null || containerId == null || containerId.isEmpty()) {
        return;
      }
      
      // 通过WeexSDKInstance获取父View
      WXSDKInstance weexInstance = mUniSDKInstance.getParentInstance();
      if (weexInstance != null && weexInstance.getContext() != null) {
        // 尝试通过tag查找容器
        View rootView = weexInstance.getRootView();
        // When the root view is not a ViewGroup, no container is set, and the show goes ahead
        // without attaching the view.
        if (rootView instanceof ViewGroup) {
          // 先尝试查找带有指定containerId的容器
          View container = rootView.findViewWithTag(containerId);
          if (container instanceof ViewGroup) {
            adInstance.container = (ViewGroup) container;
            Log.d(TAG, "找到广告容器，adId: " + adInstance.adId + ", containerId: " + containerId);
            return;
          }
          
          // 如果找不到容器，可以创建一个新的容器
          adInstance.container = new FrameLayout(adInstance.activity);
          adInstance.container.setTag(containerId);
          if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(adInstance.container);
          }
          Log.d(TAG, "创建新的广告容器，adId: " + adInstance.adId + ", containerId: " + containerId);
        }
      }
    } catch (Exception e) {
      Log.e(TAG, "查找容器失败: " + e.getMessage(), e);
    }
  }

  /**
   * 3. 预加载视频
   * @param options 预加载参数
   * @param callback 预加载结果回调
   */
  @UniJSMethod(uiThread = true)
  public void preloadNativeExpressVideo(Map<String, Object> options, UniJSCallback callback) {
    // Preloading needs a loaded view whose bound data has pattern type 2; it uses the codes -313
    // to -316.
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
      // 判断当前广告数据是否为视频广告（类型 2）
      AdData adData = adInstance.adView.getBoundData();
      if (adData == null || !(adData.getAdPatternType() == 2)) {
        sendError(callback, -315, "当前广告不是视频广告，无法预加载");
        return;
      }
      // preloadVideo is called on the existing ad view; nothing new is loaded from the network by
      // this module.
      adInstance.adView.preloadVideo();
      sendSuccess(callback, "广告视频预加载开始", "preloadVideo", adInstance.getAdInfo());
    } catch (Exception e) {
      Log.e(TAG, "预加载广告视频失败: " + e.getMessage(), e);
      sendError(callback, -316, "预加载广告视频失败: " + e.getMessage());
    }
  }


  /**
   * Runs off the main thread; the concurrent map makes the lookups and the key iteration safe even
   * while ads change, but the flags inside each instance are plain fields.
   */
  @UniJSMethod(uiThread = false)
  public void checkNativeExpressAdStatus(Map<String, Object> options, UniJSCallback callback) {
    try {
      // A null options map throws, and the catch answers with success false and a message but no
      // code.
      String adId = (String) options.get("adId");
      Map<String, Object> status = new HashMap<>();
      
      if (adId != null && !adId.isEmpty()) {
        NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
        // An existing ad's answer has no "exists" key; only the not-found answer carries exists
        // false.
        if (adInstance != null) {
          status.put("adId", adId);
          status.put("isLoaded", adInstance.isLoaded);
          status.put("isRendered", adInstance.isRendered);
          status.put("isRenderFail", adInstance.isRenderFail);
          status.put("isValid", adInstance.adView != null && adInstance.adView.isValid());
          status.put("isVideoAd", adInstance.isVideoAd);
          
          if (adInstance.adView != null && adInstance.isLoaded) {
            status.put("adInfo", adInstance.getAdInfo());
          }
        } else {
          status.put("adId", adId);
          status.put("isLoaded", false);
          status.put("exists", false);
        }
      } else {
        // 检查所有广告状态
        status.put("totalAds", mNativeExpressAds.size());
        status.put("loadedAds", getLoadedAdsCount());
        
        List<String> adIds = new ArrayList<>();
        for (String id : mNativeExpressAds.keySet()) {
          adIds.add(id);
        }
        status.put("adIds", adIds);
      }
      
      if (callback != null) {
        callback.invokeAndKeepAlive(status);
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
   * Counts the map entries whose isLoaded flag is set; an empty map gives 0.
   */
  private int getLoadedAdsCount() {
    int count = 0;
    for (NativeExpressAdInstance adInstance : mNativeExpressAds.values()) {
      if (adInstance.isLoaded) {
        count++;
      }
    }
    return count;
  }

  @UniJSMethod(uiThread = true)
  public void destroyNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
    try {
      String adId = (String) options.get("adId");
      if (adId == null || adId.isEmpty()) {
        sendError(callback, -317, "缺少广告ID");
        return;
      }
      
      NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
      if (adInstance != null) {
        // The instance is destroyed before it is removed, so its view leaves the container even
        // when later steps fail.
        adInstance.destroy();
        mNativeExpressAds.remove(adId);
        sendSuccess(callback, "广告已销毁", "destroy", null);
      } else {
        // An unknown adId still counts as success, so calling destroy twice is harmless.
        sendSuccess(callback, "广告不存在或已销毁", "destroy", null);
      }
    } catch (Exception e) {
      Log.e(TAG, "销毁广告失败: " + e.getMessage(), e);
      sendError(callback, -318, "销毁广告失败: " + e.getMessage());
    }
  }
  
  /**
   * 关闭广告
   * @param options 关闭参数
   * @param callback 关闭结果回调
   */
  @UniJSMethod(uiThread = true)
  public void closeNativeExpressAd(Map<String, Object> options, UniJSCallback callback) {
    try {
      String adId = (String) options.get("adId");
      if (adId == null || adId.isEmpty()) {
        sendError(callback, -319, "缺少广告ID");
        return;
      }
      
      NativeExpressAdInstance adInstance = mNativeExpressAds.get(adId);
      // Closing detaches and marks the ad as not loaded but keeps the entry; a show after that
      // returns -310 until the ad is loaded again.
      if (adInstance != null && adInstance.adView != null) {
        // 如果广告在容器中，移除它
        if (adInstance.container != null) {
          adInstance.container.removeView(adInstance.adView);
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
   * @param callback 销毁结果回调
   */
  @UniJSMethod(uiThread = true)
  public void destroyAllNativeExpressAds(UniJSCallback callback) {
    try {
      // Every instance is destroyed first, then the map is cleared in one step.
      for (NativeExpressAdInstance adInstance : mNativeExpressAds.values()) {
        if (adInstance != null) {
          adInstance.destroy();
        }
      }
      mNativeExpressAds.clear();
      
      sendSuccess(callback, "所有广告已销毁", "destroyAll", null);
    } catch (Exception e) {
      Log.e(TAG, "销毁所有广告失败: " + e.getMessage(), e);
      sendError(callback, -322, "销毁所有广告失败: " + e.getMessage());
    }
  }

  // ===== 工具方法 =====
  
  @UniJSMethod(uiThread = false)
  public void checkSDKStatus(UniJSCallback callback) {
    // A snapshot for debugging that mixes init, rewarded and interstitial flags; native ads are
    // reported by checkNativeExpressAdStatus instead.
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

   @UniJSMethod(uiThread = true)
  public void closeSplashAd(UniJSCallback callback) {
    try {
      // The close request is an app broadcast; success is reported whether or not a context was
      // there to send it.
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
    // A new listener replaces the old one; passing null stops the splash events.
    mGlobalAdEventListener = callback;
  }

  /**
   * 发送开屏广告全局事件
   */
  private void sendSplashAdEvent(String eventType, String message) {
    // The event, including its timestamp, is built on the calling thread; delivery is posted to
    // the main looper and is skipped when no listener is set.
    Map<String, Object> event = new HashMap<>();
    event.put("code", 0);
    event.put("message", message);
    event.put("success", true);
    event.put("eventType", eventType);
    event.put("adType", "splash");
    event.put("timestamp", System.currentTimeMillis());

    if (mGlobalAdEventListener != null) {
      runOnUiThread(() -> {
        try {
          // The listener field is read again when the post runs; an exception from the callback is
          // caught and logged, so it cannot break the caller.
          mGlobalAdEventListener.invokeAndKeepAlive(event);
        } catch (Exception e) {
          Log.e(TAG, "触发开屏广告全局事件失败: " + e.getMessage());
        }
      });
    }
  }

  /**
   * Success payloads always carry message, success true, eventType and info, where info may be
   * null; a null callback is ignored.
   */
  private void sendSuccess(UniJSCallback callback, String message, String eventType, Map<String, Object> info) {
    if (callback != null) {
      Map<String, Object> result = new HashMap<>();
      result.put("message", message);
      result.put("success", true);
      result.put("eventType", eventType);
      result.put("info", info);
      callback.invokeAndKeepAlive(result);
    }
  }

  /**
   * Error payloads carry code, message and success false with no eventType; a null callback is
   * ignored.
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
   * Always posts, even from the main thread, so the runnable runs later; with no context it is
   * dropped without running.
   */
  private void runOnUiThread(Runnable runnable) {
    if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }
}
