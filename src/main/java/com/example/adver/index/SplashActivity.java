/*
 * A full-screen activity that hosts one splash ad. onCreate reads the launch extras to set
 * orientation, logo visibility and fetch options, registers a receiver for the close broadcast,
 * and then asks SplashAD to fetch into the container. The SDK reports back through the listener
 * methods, and dismissal, no ad or the broadcast each end in finish(). onDestroy removes the
 * receiver that onCreate registered.
 */
package com.example.adver.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告页面：由AdverModule.showSplashAd启动，展示pos_id对应的开屏广告；
 * 广告结束、无广告或收到关闭广播时关闭自身。
 */
public class SplashActivity extends Activity implements SplashADListener {
    private static final String TAG = "SplashActivity";

    // 关闭开屏广告的广播（AdverModule.closeSplashAd发送）
    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "收到关闭开屏广告广播");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For orientation, only an explicit 0 gives landscape; a missing extra defaults to 1, so
        // it and any other value give portrait.
        Intent intent = getIntent();

        // 横屏为0，竖屏为1
        setRequestedOrientation(intent.getIntExtra("orientation", 1) == 0
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_ad);
        findViewById(R.id.app_logo_container)
                .setVisibility(intent.getBooleanExtra("need_logo", false) ? View.VISIBLE : View.GONE);

        IntentFilter filter = new IntentFilter("com.example.adver.CLOSE_SPLASH");
        // From Android 13 the register call takes an export flag; not exported keeps the close
        // broadcast to this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCloseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCloseReceiver, filter);
        }

        // 拉取广告
        String posId = intent.getStringExtra("pos_id");
        // fetch_delay is checked with hasExtra, so an explicit 0 still picks the delayed
        // constructor, while no extra picks the plain one.
        SplashAD splashAD = intent.hasExtra("fetch_delay")
                ? new SplashAD(this, posId, this, intent.getIntExtra("fetch_delay", 0))
                : new SplashAD(this, posId, this);
        ViewGroup container = findViewById(R.id.splash_container);
        // The extra is missing unless the caller set it, in which case the plain fetch is used.
        if (intent.getBooleanExtra("is_full_screen", false)) {
            splashAD.fetchFullScreenAndShowIn(container);
        } else {
            splashAD.fetchAndShowIn(container);
        }
    }

    @Override
    public void onADPresent() {
        Log.d(TAG, "开屏广告展示");
    }

    @Override
    public void onADDismissed() {
        Log.d(TAG, "开屏广告结束");
        finish();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.e(TAG, "开屏广告加载失败: " + error.getErrorCode() + ", " + error.getErrorMsg());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, which each creation performs before the ad is
        // fetched.
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }
}
