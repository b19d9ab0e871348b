package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the uni-app runtime's WeChat login callback (a sign-in service, not rebuilt): it
 * takes the WeChat answer handed to it and closes, as the runtime's login handler does.
 */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("AbsWXCallbackActivity", "login handler took the WeChat answer: " + intent.getExtras());
        finish();
    }
}
