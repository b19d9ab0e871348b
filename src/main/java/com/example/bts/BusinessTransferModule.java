/*
 * Checks a transfer request sent from JS and hands it to WeChat through the OpenSDK's
 * open-business-view request. requestTransfer runs its checks in a fixed order: the options, the
 * three fields, the host context, the SDK handle, whether the com.tencent.mm package is installed,
 * and the reported support API level. Only when all of them pass does it build a query string and
 * call sendReq. Failures reply with createError's shape {success:false, errMsg, errCode:-1}, and
 * the sendReq outcome replies with the same three keys. isWeChatInstalled reads the same host
 * context without checking it, so it relies on the context check having passed first.
 */
package com.example.bts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.net.URLEncoder;

/**
 * 微信商家转账模块
 * 使用 WXOpenBusinessView 接口调起微信完成转账
 */
public class BusinessTransferModule extends UniModule {
    private static final String TAG = "BusinessTransfer";

    /**
     * 跳转微信完成转账
     *
     * @param options 配置参数对象
     *   - appId: 发起转账的AppID
     *   - mchId: 商家的MchID
     *   - package: 订单package
     */
    @UniJSMethod(uiThread = true)
    public void requestTransfer(JSONObject options, UniJSCallback callback) {
        Log.d(TAG, "========== requestTransfer 被调用 ==========");

        try {
            // A null options object is rejected before any getString call, which would otherwise
            // throw and be reported by the generic catch as a system error.
            if (options == null) {
                Log.e(TAG, "参数为null");
                callback.invoke(createError("参数不能为空"));
                return;
            }

            Log.d(TAG, "参数: " + options.toString());

            // 获取参数
            String appId = options.getString("appId");
            String mchId = options.getString("mchId");
            String packageInfo = options.getString("package");

            Log.d(TAG, "appId: " + appId);
            Log.d(TAG, "mchId: " + mchId);
            Log.d(TAG, "package: " + packageInfo);

            // 验证必需参数
            if (appId == null || appId.isEmpty()) {
                // The checks run in the order appId, mchId, package, so only the first missing
                // field is reported. For example, if both appId and mchId are empty, the reply is
                // only the appId message.
                callback.invoke(createError("appId不能为空"));
                return;
            }

            if (mchId == null || mchId.isEmpty()) {
                callback.invoke(createError("mchId不能为空"));
                return;
            }

            if (packageInfo == null || packageInfo.isEmpty()) {
                callback.invoke(createError("package不能为空"));
                return;
            }

            // The context is needed both by the SDK factory below and by isWeChatInstalled, which
            // has no null check of its own.
            if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
                Log.e(TAG, "Context为null");
                callback.invoke(createError("上下文不存在"));
                return;
            }
            Context context = mWXSDKInstance.getContext();

            // 创建微信API，不校验签名
            Log.d(TAG, "创建微信API, appId: " + appId);
            IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appId, false);
            if (wxApi == null) {
                Log.e(TAG, "创建微信API失败");
                callback.invoke(createError("初始化微信失败"));
                return;
            }

            // 检查微信是否安装
            boolean isInstalled = isWeChatInstalled();
            // Installation is checked through the package manager rather than the SDK handle, and
            // a missing package ends the call before the version is queried.
            Log.d(TAG, "微信是否安装: " + isInstalled);
            if (!isInstalled) {
                callback.invoke(createError("请先安装微信"));
                return;
            }

            // 检查微信版本
            int supportApi = wxApi.getWXAppSupportAPI();
            // This is the minimum accepted from getWXAppSupportAPI, compared as a plain signed
            // int. The log below prints it in both hex and decimal so it can be matched against
            // the reported value.
            int requiredApi = 0x28002d33;
            Log.d(TAG, "微信SDK版本: " + supportApi);
            Log.d(TAG, "需要版本: 0x" + Integer.toHexString(requiredApi) + " = " + requiredApi);
            if (supportApi < requiredApi) {
                Log.e(TAG, "微信版本过低");
                callback.invoke(createError("微信版本过低，请升级微信"));
                return;
            }

            // 创建跳转到微信的请求
            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            // businessType selects which business view the SDK opens, and the query built below
            // carries its parameters.
            req.businessType = "requestMerchantTransfer";  // 商家转账到零钱
            Log.d(TAG, "businessType: " + req.businessType);

            // 将各个参数经 URL 编码后拼接为 query 字符串
            StringBuilder queryBuilder = new StringBuilder();
            // Each value is URL-encoded as UTF-8 so that characters inside a value cannot split
            // the query. For example, a package of "a=b&c" becomes "a%3Db%26c". The key order is
            // mchId, package, appId.
            queryBuilder.append("mchId=").append(URLEncoder.encode(mchId, "UTF-8"));
            queryBuilder.append("&package=").append(URLEncoder.encode(packageInfo, "UTF-8"));
            queryBuilder.append("&appId=").append(URLEncoder.encode(appId, "UTF-8"));
            req.query = queryBuilder.toString();

            Log.d(TAG, "query: " + req.query);

            // 发送请求
            Log.d(TAG, "准备调起微信...");
            // The boolean from sendReq is turned directly into success with errCode 0, or failure
            // with errCode -1. Nothing later is awaited before the callback fires.
            boolean success = wxApi.sendReq(req);
            Log.d(TAG, "sendReq 返回: " + success);
            JSONObject result = new JSONObject();
            result.put("success", success);
            result.put("errMsg", success ? "调起微信成功" : "调起微信失败");
            result.put("errCode", success ? 0 : -1);

            Log.d(TAG, "返回结果: " + result.toString());
            callback.invoke(result);

        } catch (JSONException e) {
            // fastjson's JSONException is reported as a parameter format error. Any other
            // exception falls to the generic branch below, and both replies append the exception
            // message.
            Log.e(TAG, "JSON解析错误: ", e);
            callback.invoke(createError("参数格式错误: " + e.getMessage()));
        } catch (Exception e) {
            Log.e(TAG, "未知错误: ", e);
            callback.invoke(createError("系统错误: " + e.getMessage()));
        }
    }

    /**
     * 检查微信是否安装
     */
    private boolean isWeChatInstalled() {
        try {
            // There is no null check here, so callers must already have confirmed mWXSDKInstance
            // and its context, as requestTransfer does.
            Context context = mWXSDKInstance.getContext();
            PackageManager packageManager = context.getPackageManager();
            // The lookup succeeds only when com.tencent.mm is installed, and NameNotFoundException
            // is taken as the not-installed answer.
            packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 创建错误对象
     */
    private JSONObject createError(String errMsg) {
        // Builds the same keys the success result uses, with success false and errCode -1. If put
        // throws, null is returned and the callback receives null.
        try {
            JSONObject error = new JSONObject();
            error.put("success", false);
            error.put("errMsg", errMsg);
            error.put("errCode", -1);
            return error;
        } catch (JSONException e) {
            return null;
        }
    }
}
