package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the uni-app runtime's WeChat pay callback (a billing service, not rebuilt): it
 * takes the WeChat pay answer it was opened with and closes.
 */
public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AbsWXPayCallbackActivity", "pay handler took the WeChat answer: " + getIntent().getExtras());
        finish();
    }
}
