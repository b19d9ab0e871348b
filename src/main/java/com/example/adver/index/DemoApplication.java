/*
 * Keeps a process-wide static application context, captured in onCreate, so code without a Context
 * can fetch it through getAppContext.
 */
package com.example.adver.index;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class DemoApplication extends Application {
    private static final String TAG = "DemoApplication";

    /**
     * Null until onCreate runs or setAppContext stores a value.
     */
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DemoApplication onCreate");
        sAppContext = getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    /**
     * Logs a warning and still returns null if called before any context was stored.
     */
    public static Context getAppContext() {
        if (sAppContext == null) {
            Log.w(TAG, "AppContext is null, trying to get from static method");
        }
        return sAppContext;
    }

    /**
     * Overwrites the stored context; onCreate replaces it again if it runs later.
     */
    public static void setAppContext(Context sAppContext) {
        DemoApplication.sAppContext = sAppContext;
    }
}
