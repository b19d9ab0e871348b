/*
 * Checks the splash flow end to end. A module step makes Host.settle start SplashActivity, which
 * fetches the ad, and finishing the activity lets settle destroy it. setUp initialises the SDK and
 * keeps the global listener's answer list; later steps keep extending it, so tests read its last
 * entry.
 */
package comx.longx.ggys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.example.adver.index.AdverModule_copy;
import com.example.adver.index.R;
import com.example.adver.index.SplashActivity;

import comx.longx.ggys.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Host host;
    /**
     * The answer list of the global listener, which grows with every later ad event.
     */
    private List<Object> global;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.step("AdverModule initSDK");
        global = host.step("AdverModule setGlobalAdEventListener");
    }

    private Activity splash() {
        // The most recently started activity, which settle started from the module's request.
        Activity activity = host.started.get(host.started.size() - 1).get();
        assertTrue(activity instanceof SplashActivity);
        return activity;
    }

    private static Object event(Object answer) {
        return ((Map<?, ?>) answer).get("eventType");
    }

    @Test
    public void showsTheSplashAdUntilItEnds() throws Exception {
        // A fresh Host without initSDK answers code -3 as its first answer.
        assertEquals(-3, ((Map<?, ?>) new Host().step("AdverModule showSplashAd {}").get(0)).get("code"));
        List<Object> shown = host.step("AdverModule showSplashAd {\"posId\":\"9093517612222759\",\"needLogo\":true,\"fetchDelay\":3000}");
        assertEquals("showSplashAd", event(shown.get(0)));
        Activity activity = splash();
        // fetchDelay 3000 arrives as the fetch_delay extra, so the delayed SplashAD constructor is
        // used.
        assertEquals(3000, activity.getIntent().getIntExtra("fetch_delay", 0));
        // No isLandscape was given, so the orientation extra is not 0 and the activity is
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The SDK placed one view in the splash container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.splash_container)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_logo_container).getVisibility());
        assertFalse(activity.isFinishing());

        host.step("wait 5000");
        // After 5 s the ad was dismissed; finish() alone does not destroy the activity, the settle
        // in the wait step did.
        assertTrue(activity.isDestroyed());

        List<Object> finished = host.step("AdverModule onSplashAdFinished {}");
        assertEquals("onSplashAdFinished", event(finished.get(0)));
        // The finish is also reported on the show call's list, as its last answer with finished
        // true.
        assertEquals(true, ((Map<?, ?>) shown.get(shown.size() - 1)).get("finished"));
        assertEquals("close", event(global.get(global.size() - 1)));
    }

    @Test
    public void earlierFormAnswersTheFinishOnTheShowCallback() throws Exception {
        // Registered by hand, as Host only creates the modules listed in dcloud_uniplugins.json.
        host.register("AdverModule_copy", new AdverModule_copy());
        host.step("AdverModule_copy initSDK");
        List<Object> shown = host.step("AdverModule_copy showSplashAd {\"posId\":\"9093517612222759\"}");
        host.step("AdverModule_copy onSplashAdFinished {}");
        assertEquals(true, ((Map<?, ?>) shown.get(shown.size() - 1)).get("finished"));
    }

    @Test
    public void closeSplashAdClosesAShowingSplash() throws Exception {
        host.step("AdverModule showSplashAd {\"posId\":\"9093517612222759\",\"isLandscape\":true}");
        Activity activity = splash();
        // isLandscape true must reach the activity as orientation 0, the only value that gives
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.app_logo_container).getVisibility());

        assertFalse(shadowOf(host.app).getRegisteredReceivers().isEmpty());
        // The close broadcast finishes the activity, settle destroys it, and onDestroy unregisters
        // the receiver.
        host.step("AdverModule closeSplashAd");
        assertTrue(activity.isDestroyed());
        assertTrue(shadowOf(host.app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void noAdFinishesTheSplashAndPreloadIsHeardGlobally() throws Exception {
        host.step("AdverModule showSplashAd {\"posId\":\"no-ad\"}");
        Activity activity = splash();
        // With no ad, onNoAD finishes the activity during the show step itself, and that step's
        // settle destroys it.
        assertTrue(activity.isDestroyed());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.splash_container)).getChildCount());

        assertEquals("preloadSplashAd", event(host.step("AdverModule preloadSplashAd {}").get(0)));
        // The preload's load event reaches the global listener set up in setUp.
        assertEquals("load", event(global.get(global.size() - 1)));
    }
}
