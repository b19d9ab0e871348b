package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the WeChat app (another program on the phone, not part of this project) on the
 * Robolectric device. install puts com.tencent.mm on the device with the OPEN_SDK_VERSION that the
 * real OpenSDK reads, and registers WeChat's provider, where the SDK sends its requests; each
 * request is printed and kept in {@link #received}. answer sends a response back to one of the
 * app's wxapi activities as WeChat does: over the SDK's own channel, MMessageActV2.
 */
public final class WeChat {
    public static final String PACKAGE = "com.tencent.mm";
    public static final List<String> received = new ArrayList<>();

    private WeChat() {
    }

    public static void install(Context context, int openSdkVersion) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        app.nonLocalizedLabel = "WeChat";
        app.enabled = true;
        app.metaData = new Bundle();
        app.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", openSdkVersion);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        Robolectric.buildContentProvider(Provider.class).create("com.tencent.mm.sdk.comm.provider");
    }

    /**
     * kind is transfer (a merchant transfer's answer), login or pay; the activity is the app's
     * class that WeChat opens with the answer.
     */
    public static boolean answer(Context app, String kind, int errCode, String activity) {
        BaseResp resp;
        String data = null;
        if ("transfer".equals(kind)) {
            WXOpenBusinessView.Resp transfer = new WXOpenBusinessView.Resp();
            transfer.businessType = "requestMerchantTransfer";
            transfer.extMsg = "{\"errCode\":" + errCode + "}";
            resp = transfer;
            data = "wechat://biz/openbusinessview?businessType=requestMerchantTransfer";
        } else if ("login".equals(kind)) {
            SendAuth.Resp login = new SendAuth.Resp();
            login.code = errCode == 0 ? "wx-code-" + System.nanoTime() : null;
            login.state = "wechat_sdk_dcloud_weixin_oauth";
            resp = login;
        } else {
            resp = new PayResp();
        }
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = activity;
        args.content = "weixin://sendresp?kind=" + kind;
        args.bundle = bundle;
        args.launchMode = 1;
        final String intentData = data;
        return MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }

            @Override
            public void startActivity(Intent intent) {
                if (intentData != null) {
                    intent.setData(Uri.parse(intentData));
                }
                super.startActivity(intent);
            }
        }, args);
    }

    /** WeChat's provider for SDK requests: selectionArgs are the request's fields. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            String request = "WeChat received " + uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs);
            received.add(request);
            System.out.println(request);
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
