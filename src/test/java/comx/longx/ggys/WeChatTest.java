package comx.longx.ggys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.WeChat;

import comx.longx.ggys.example.Host;
import comx.longx.ggys.wxapi.WXEntryActivity;
import comx.longx.ggys.wxapi.WXEntryActivity1;
import comx.longx.ggys.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * Each transfer step is this prefix followed by the request's JSON.
     */
    private static final String TRANSFER = "BusinessTransferModule requestTransfer ";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        WeChat.received.clear();
    }

    private JSONObject transfer(String json) throws Exception {
        // The first answer of the step is taken as the module's result object.
        return (JSONObject) host.step(TRANSFER + json).get(0);
    }

    private Activity lastStarted(Class<?> type) {
        // Takes the newest entry of host.started and fails if it is not of the expected activity
        // class.
        Activity activity = host.started.get(host.started.size() - 1).get();
        assertEquals(type, activity.getClass());
        return activity;
    }

    @Test
    public void requestsAMerchantTransferFromWeChat() throws Exception {
        // Without an install step the request is refused, so WeChat has to be present with a
        // version high enough for transfers.
        host.step("wechat install 0x28002d33");
        JSONObject result = transfer("{\"appId\":\"wx1\",\"mchId\":\"m1\",\"package\":\"a=b&c d\"}");
        assertEquals(true, result.getBoolean("success"));
        assertEquals(0, result.getIntValue("errCode"));
        assertEquals(1, WeChat.received.size());
        // The provider records the fields as selectionArgs. The query string is URL-encoded, so
        // "a=b&c d" becomes "a%3Db%26c+d". The assertion message prints the request that was
        // actually recorded.
        assertTrue(WeChat.received.get(0), WeChat.received.get(0).contains(
                "openBusinessView [wx1, requestMerchantTransfer, mchId=m1&package=a%3Db%26c+d&appId=wx1,"));
    }

    @Test
    public void requestTransferChecks() throws Exception {
        // Each field is validated before anything else, and an empty mchId is rejected the same
        // way as a missing appId or package.
        assertEquals("appId不能为空", transfer("{\"mchId\":\"m1\",\"package\":\"p\"}").getString("errMsg"));
        assertEquals("mchId不能为空", transfer("{\"appId\":\"wx1\",\"mchId\":\"\",\"package\":\"p\"}").getString("errMsg"));
        assertEquals("package不能为空", transfer("{\"appId\":\"wx1\",\"mchId\":\"m1\"}").getString("errMsg"));
        String valid = "{\"appId\":\"wx1\",\"mchId\":\"m1\",\"package\":\"p\"}";
        assertEquals("请先安装微信", transfer(valid).getString("errMsg"));
        // This version is one below the one the first test installs, and it is refused with
        // errCode -1.
        host.step("wechat install 0x28002d32");
        JSONObject old = transfer(valid);
        assertEquals("微信版本过低，请升级微信", old.getString("errMsg"));
        assertEquals(-1, old.getIntValue("errCode"));
        // None of the refused requests ever reached the provider.
        assertTrue(WeChat.received.isEmpty());
    }

    @Test
    public void merchantTransferAnswerBecomesAnActivityResult() throws Exception {
        // The transfer answer arrives with the openbusinessview URI as its intent data. With
        // errCode 0 the activity finishes with RESULT_OK and passes on the business type, extMsg
        // and "success".
        host.step("wechat answer transfer 0 comx.longx.ggys.wxapi.WXEntryActivity1");
        Activity done = lastStarted(WXEntryActivity1.class);
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        Intent result = shadowOf(done).getResultIntent();
        assertEquals(0, result.getIntExtra("errCode", 1));
        assertEquals("requestMerchantTransfer", result.getStringExtra("businessType"));
        assertEquals("{\"errCode\":0}", result.getStringExtra("extMsg"));
        assertEquals("success", result.getStringExtra("result"));

        // errCode -2 is a cancel, which gives RESULT_CANCELED and "cancel".
        host.step("wechat answer transfer -2 comx.longx.ggys.wxapi.WXEntryActivity1");
        Activity cancelled = lastStarted(WXEntryActivity1.class);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals("cancel", shadowOf(cancelled).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void loginAndPayAnswersOpenTheirActivities() throws Exception {
        // A one-element array lets the anonymous callback count activity creations.
        int[] created = {0};
        host.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                created[0]++;
            }

            public void onActivityStarted(Activity activity) { }

            public void onActivityResumed(Activity activity) { }

            public void onActivityPaused(Activity activity) { }

            public void onActivityStopped(Activity activity) { }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

            public void onActivityDestroyed(Activity activity) { }
        });
        host.step("wechat answer login 0 comx.longx.ggys.wxapi.WXEntryActivity");
        assertTrue(lastStarted(WXEntryActivity.class).isFinishing());
        // Only one activity is created for the login answer, and the log under tag WXEntry shows
        // that the parent class finished handling it.
        assertEquals(1, created[0]);
        assertTrue(ShadowLog.getLogsForTag("WXEntry").stream().anyMatch(log -> log.msg.equals("父类处理完成")));
        host.step("wechat answer login 0 comx.longx.ggys.wxapi.WXEntryActivity1");
        assertTrue(lastStarted(WXEntryActivity1.class).isFinishing());
        host.step("wechat answer pay 0 comx.longx.ggys.wxapi.WXPayEntryActivity");
        assertTrue(lastStarted(WXPayEntryActivity.class).isFinishing());
    }
}
