/*
 * Receives WeChat login callbacks. Both launch and each new intent go to the parent callback
 * activity's onNewIntent. Only if that throws does the activity take the code query parameter from
 * the intent's data URI itself, set it as the result and finish.
 */
package comx.longx.ggys.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 微信回调Activity
 * 处理微信登录回调
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
	
	private static final String TAG = "WXEntry";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "=== WXEntryActivity onCreate ===");
		
		Intent intent = getIntent();
		Log.d(TAG, "Intent Action: " + intent.getAction());
		Log.d(TAG, "Intent Data: " + intent.getDataString());
		Log.d(TAG, "Intent Scheme: " + intent.getScheme());
		
		// 处理微信回调
		handleIntent(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(TAG, "onNewIntent called");
		
		// 处理新的intent（handleIntent交给父类的onNewIntent，只处理一次）
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent) {
		Log.d(TAG, "处理微信回调...");
		
		// super.onNewIntent here always reaches the parent's method, so calling handleIntent from
		// the overridden onNewIntent does not recurse back into it.
		try {
			// 交给父类处理回调
			super.onNewIntent(intent);
			
			Log.d(TAG, "父类处理完成");
			
		} catch (Exception e) {
			Log.e(TAG, "处理回调异常: " + e.getMessage(), e);
			
			// 如果异常，尝试手动返回结果
			returnResultToUniApp(intent);
		}
	}
	
	/**
	 * 手动返回结果给uni-app（备用方案）
	 */
	private void returnResultToUniApp(Intent intent) {
		Log.d(TAG, "尝试手动返回结果给uni-app");
		
		String dataString = intent.getDataString();
		String code = null;
		
		// Example: data ending in ?code=abc&state=x splits at code= into two parts, and the second
		// part split at & gives abc. Data ending in code= yields one part, because split drops
		// trailing empty strings, so code stays null.
		if (dataString != null && dataString.contains("code=")) {
			String[] parts = dataString.split("code=");
			if (parts.length > 1) {
				code = parts[1].split("&")[0];
				Log.d(TAG, "提取到code");
			}
		}
		
		if (code != null) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("code", code);
			resultIntent.putExtra("state", "wechat_sdk_dcloud_weixin_oauth");
			
			setResult(RESULT_OK, resultIntent);
			Log.d(TAG, "已设置返回结果");
		}
		
		// The activity finishes even when no code was found, leaving the result unset.
		finish();
	}
}
