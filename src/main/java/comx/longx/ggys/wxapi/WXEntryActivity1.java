/*
 * Acts as the WeChat callback activity for login, sharing and merchant-transfer results.
 * isBusinessTransferCallback checks each incoming intent, whether it arrives at creation or later
 * through onNewIntent. Transfer callbacks go to the WeChat SDK instance built in onCreate from the
 * manifest app ID, which calls back onResp; everything else is passed to the parent callback
 * activity. onResp logs the response and inspects open-business-view replies. It then packs the
 * response fields into a result intent through returnResult and finishes the activity. onNewIntent
 * depends on onCreate having run, because it uses the api field created there.
 */
package comx.longx.ggys.wxapi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

import org.json.JSONObject;

/**
 * 通用微信回调Activity
 * 处理微信回调，支持：
 * - 微信登录
 * - 微信分享
 * - 商家转账回调
 */
public class WXEntryActivity1 extends AbsWXCallbackActivity implements IWXAPIEventHandler {
    
    private static final String TAG = "通用WXEntry";
    /**
     * Created once in onCreate; onNewIntent reuses it for later transfer callbacks.
     */
    private IWXAPI api;
    private String appId;
    private boolean isBusinessTransfer = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "=== 通用WXEntryActivity onCreate ===");
        
        // 初始化
        appId = getAppIdFromManifest();
        Log.d(TAG, "微信APPID: " + appId);
        
        // 创建微信API实例
        api = WXAPIFactory.createWXAPI(this, appId, false);
        
        // 获取Intent
        Intent intent = getIntent();
        logIntentInfo(intent);
        
        // 检查是否是商家转账回调
        if (isBusinessTransferCallback(intent)) {
            Log.d(TAG, "检测到商家转账回调");
            isBusinessTransfer = true;
            // The SDK parses the intent and calls back onReq or onResp on this activity, where the
            // result is set.
            api.handleIntent(intent, this);
        } else {
            Log.d(TAG, "检测到登录/分享回调");
            // 让父类处理标准回调
            super.onNewIntent(intent);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent called");
        // Replacing the stored intent makes later getIntent calls see this callback instead of the
        // one that launched the activity.
        setIntent(intent);
        
        logIntentInfo(intent);
        
        // 检查是否是商家转账回调
        if (isBusinessTransferCallback(intent)) {
            Log.d(TAG, "商家转账新回调");
            isBusinessTransfer = true;
            api.handleIntent(intent, this);
        } else {
            Log.d(TAG, "登录/分享新回调");
            super.onNewIntent(intent);
        }
    }
    
    /**
     * 检查是否是商家转账回调
     */
    private boolean isBusinessTransferCallback(Intent intent) {
        // Without a data URI the intent cannot match either pattern, so it goes to the parent.
        if (intent == null || intent.getData() == null) {
            return false;
        }
        
        String data = intent.getDataString();
        Log.d(TAG, "检查回调数据: " + data);
        
        // 检查典型的商家转账回调特征
        // 1. 包含 requestMerchantTransfer 关键词
        // 2. 或者是 wechat://biz/openbusinessview 格式
        return data != null && (
            data.contains("requestMerchantTransfer") ||
            data.contains("wechat://biz/openbusinessview")
        );
    }
    
    /**
     * 记录Intent信息用于调试
     */
    private void logIntentInfo(Intent intent) {
        if (intent == null) return;
        
        Log.d(TAG, "Intent Action: " + intent.getAction());
        Log.d(TAG, "Intent Data: " + intent.getDataString());
        Log.d(TAG, "Intent Scheme: " + intent.getScheme());
        Log.d(TAG, "Intent Flags: " + intent.getFlags());
        
        // 记录extras
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Logs every extra with its value, so payloads from WeChat appear in full in the log.
            for (String key : extras.keySet()) {
                Log.d(TAG, "Extra: " + key + " = " + extras.get(key));
            }
        }
    }
    
    /**
     * 从manifest获取APPID
     */
    private String getAppIdFromManifest() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(
                getPackageName(), 
                android.content.pm.PackageManager.GET_META_DATA
            );
            // Reads the WX_APPID meta-data entry. A missing entry falls back to the same fixed
            // string as a failed lookup, and so does a missing meta-data bundle, whose access
            // throws into the catch.
            String appId = info.metaData.getString("WX_APPID");
            Log.d(TAG, "从manifest读取APPID: " + appId);
            return appId != null ? appId : "你的微信APPID";
        } catch (Exception e) {
            Log.e(TAG, "读取APPID失败", e);
            return "你的微信APPID";
        }
    }
    
    // ========== IWXAPIEventHandler 实现 ==========
    
    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are only logged; no result is set and the activity is not finished
        // here.
        Log.d(TAG, "收到微信请求, 类型: " + req.getType());
    }
    
    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "=== 收到微信响应 ===");
        Log.d(TAG, "错误码: " + resp.errCode);
        Log.d(TAG, "错误信息: " + resp.errStr);
        Log.d(TAG, "事务类型: " + resp.getType());
        Log.d(TAG, "事务: " + resp.transaction);
        Log.d(TAG, "openId: " + resp.openId);
        
        // 特殊处理商家转账响应（打开业务视图）
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            handleBusinessTransferResp(resp);
        }
        
        // 返回结果给uni-app
        returnResult(resp);
        
        // Finishing right after setting the result delivers it to the caller, for every response.
        finish();
    }
    
    /**
     * 处理商家转账响应
     */
    private void handleBusinessTransferResp(BaseResp resp) {
        // The type check alone does not guarantee this class, so the cast is guarded. extMsg is
        // parsed as JSON only to log it, and a parse failure is just logged.
        if (resp instanceof WXOpenBusinessView.Resp) {
            WXOpenBusinessView.Resp businessResp = (WXOpenBusinessView.Resp) resp;
            Log.d(TAG, "=== 商家转账响应详情 ===");
            Log.d(TAG, "业务类型: " + businessResp.businessType);
            Log.d(TAG, "扩展信息: " + businessResp.extMsg);
            
            // 解析extMsg中的关键信息
            try {
                JSONObject extMsg = new JSONObject(businessResp.extMsg);
                Log.d(TAG, "解析extMsg: " + extMsg.toString());
            } catch (Exception e) {
                Log.e(TAG, "解析extMsg失败", e);
            }
        }
    }
    
    /**
     * 返回结果给uni-app
     */
    private void returnResult(BaseResp resp) {
        Intent intent = new Intent();
        
        // 通用字段
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("errStr", resp.errStr);
        intent.putExtra("type", resp.getType());
        intent.putExtra("transaction", resp.transaction);
        intent.putExtra("openId", resp.openId);
        
        // 商家转账特殊字段
        if (resp instanceof WXOpenBusinessView.Resp) {
            WXOpenBusinessView.Resp businessResp = (WXOpenBusinessView.Resp) resp;
            intent.putExtra("businessType", businessResp.businessType);
            intent.putExtra("extMsg", businessResp.extMsg);
        }
        
        // 设置结果
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d(TAG, "✅ 交易成功");
                intent.putExtra("result", "success");
                setResult(RESULT_OK, intent);
                break;
                
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d(TAG, "❌ 用户取消");
                intent.putExtra("result", "cancel");
                setResult(RESULT_CANCELED, intent);
                break;
                
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d(TAG, "❌ 认证失败");
                intent.putExtra("result", "auth_denied");
                setResult(RESULT_CANCELED, intent);
                break;
                
            default:
                Log.d(TAG, "❌ 其他错误: " + resp.errCode);
                intent.putExtra("result", "failed");
                setResult(RESULT_CANCELED, intent);
        }
    }
    
    /**
     * 处理登录/分享回调
     */
    private void handleLoginShareIntent(Intent intent) {
        // Extracts code from the data URI; for example, ...?code=abc&state=x gives abc. Nothing is
        // set when code= is absent or empty, and the activity is not finished here.
        Log.d(TAG, "处理登录/分享回调");
        
        String dataString = intent.getDataString();
        String code = null;
        
        // 提取code
        if (dataString != null && dataString.contains("code=")) {
            String[] parts = dataString.split("code=");
            if (parts.length > 1) {
                code = parts[1].split("&")[0];
                Log.d(TAG, "提取到code");
            }
        }
        
        if (code != null) {
            // 返回结果给uni-app
            Intent resultIntent = new Intent();
            resultIntent.putExtra("code", code);
            resultIntent.putExtra("state", "wechat_sdk_dcloud_weixin_oauth");
            
            setResult(RESULT_OK, resultIntent);
            Log.d(TAG, "已设置返回结果");
        }
    }
}
