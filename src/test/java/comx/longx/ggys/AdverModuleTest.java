/*
 * Drives the ad module through the Host, one step or direct call at a time, and checks the answers
 * each JS method delivers to its callback. Each answer list a step returns stays live: events from
 * later steps land in it, so assertions often reread an older list. events() reduces each answer
 * to its eventType, or to its code when there is none, which gives a list of strings and numbers
 * to compare.
 */
package comx.longx.ggys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.adver.index.AdverModule_copy2;

import comx.longx.ggys.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdverModuleTest {
    /**
     * Rebuilt before each test, so modules, the page and answer lists never carry over from one
     * test to the next.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    private static List<Object> events(List<Object> answers) {
        List<Object> events = new ArrayList<>();
        for (Object answer : answers) {
            Map<?, ?> map = (Map<?, ?>) answer;
            // The choice rests on containsKey, not on a null value; an answer with neither key
            // adds null.
            events.add(map.containsKey("eventType") ? map.get("eventType") : map.get("code"));
        }
        return events;
    }

    private static Map<?, ?> last(List<Object> answers) {
        // Throws an index error when the call has produced no answer yet.
        return (Map<?, ?>) answers.get(answers.size() - 1);
    }

    @Test
    public void startsTheSdkAndReportsItsStatus() throws Exception {
        // Before initSDK, each load type answers with its own code (-100, -200 and -300) and no
        // loading event.
        assertEquals(Arrays.asList(-100), events(host.step("AdverModule loadRewardVideoAd {\"posId\":\"1\"}")));
        assertEquals(Arrays.asList(-200), events(host.step("AdverModule loadInterstitialAd {\"posId\":\"1\"}")));
        assertEquals(Arrays.asList(-300), events(host.step("AdverModule loadNativeExpressAd {\"posId\":\"1\"}")));
        assertEquals(false, last(host.step("AdverModule checkSDKStatus")).get("isInitialized"));

        // The first init answers onStartSuccess; a second one answers with the event named initSDK
        // instead.
        assertEquals(Arrays.asList("onStartSuccess"), events(host.step("AdverModule initSDK")));
        assertEquals(Arrays.asList("initSDK"), events(host.step("AdverModule initSDK")));
        Map<?, ?> status = last(host.step("AdverModule checkSDKStatus"));
        assertEquals(true, status.get("isInitialized"));
        assertEquals("stand-in-1.0", status.get("sdkVersion"));
    }

    @Test
    public void rewardVideoLoadsAndShows() throws Exception {
        host.step("AdverModule initSDK");
        assertEquals(Arrays.asList(-104), events(host.step("AdverModule showRewardVideoAd {}")));

        List<Object> shown = host.step("AdverModule loadRewardVideoAd "
                + "{\"posId\":\"2090845242931421\",\"loadAndShow\":true,\"userId\":\"u1\",\"customData\":\"c1\"}");
        // With loadAndShow, the whole play-through from load to onADClose arrives within this one
        // step.
        assertEquals(Arrays.asList("adLoading", "load", "showAD", "onVideoCached", "onADShow", "onADExpose",
                "onReward", "onVideoComplete", "onADClose"), events(shown));
        // Index 1 is the load answer, whose info map carries the eCPM.
        assertEquals(100, ((Map<?, ?>) ((Map<?, ?>) shown.get(1)).get("info")).get("eCPM"));

        List<Object> loaded = host.step("AdverModule loadRewardVideoAd {\"posId\":\"2090845242931421\"}");
        assertEquals(Arrays.asList("adLoading", "load", "onVideoCached"), events(loaded));
        Map<?, ?> status = last(host.step("AdverModule checkRewardVideoAdStatus"));
        assertEquals(true, status.get("isValid"));
        assertEquals(Arrays.asList("showAD"), events(host.step("AdverModule showRewardVideoAd {}")));
        // onReward was added to the load step's list, not the show step's, because the load's
        // callback keeps receiving.
        assertTrue(events(loaded).contains("onReward"));

        host.step("AdverModule destroyRewardVideoAd");
        assertEquals(false, last(host.step("AdverModule checkRewardVideoAdStatus")).get("isLoaded"));
    }

    @Test
    public void rewardVideoErrors() throws Exception {
        host.step("AdverModule initSDK");
        // A posId the SDK rejects answers adLoading and then an error event with code 5004.
        List<Object> failed = host.step("AdverModule loadRewardVideoAd {\"posId\":\"bad\"}");
        assertEquals(Arrays.asList("adLoading", "error"), events(failed));
        assertEquals(5004, last(failed).get("code"));

        // Direct calls skip Host.settle, so nothing queued on the main looper runs between them;
        // this request answers -103 at once.
        assertEquals(Arrays.asList(-103), events(host.call("AdverModule", "loadRewardVideoAd", "{\"volumeOn\":\"yes\"}")));
        // With no settle after it, this load is left in flight.
        List<Object> inFlight = host.call("AdverModule", "loadRewardVideoAd", "{\"posId\":\"1\"}");
        // A second load while the first is pending answers -102.
        assertEquals(Arrays.asList(-102), events(host.call("AdverModule", "loadRewardVideoAd", "{\"posId\":\"1\"}")));
        // destroyed while the load is in flight: the load still answers with its own ad
        host.step("AdverModule destroyRewardVideoAd");
        // The settle in the destroy step let the pending load complete into the first list.
        assertEquals(Arrays.asList("adLoading", "load", "onVideoCached"), events(inFlight));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        host.step("AdverModule initSDK");
        // Nothing is loaded yet, so show answers -205.
        assertEquals(Arrays.asList(-205), events(host.step("AdverModule showInterstitialAd {}")));

        List<Object> ad = host.step("AdverModule loadInterstitialAd "
                + "{\"posId\":\"4090791272610625\",\"muted\":true,\"minVideoDuration\":5,\"maxVideoDuration\":20}");
        assertEquals(Arrays.asList("adLoading", "load"), events(ad));
        // The request gave maxVideoDuration 20, and the load info reports videoDuration 20000.
        assertEquals(20000, ((Map<?, ?>) last(ad).get("info")).get("videoDuration"));
        assertEquals(true, last(host.step("AdverModule checkInterstitialAdStatus")).get("isLoaded"));

        assertEquals(Arrays.asList("showAD"), events(host.step("AdverModule showInterstitialAd {}")));
        assertEquals(Arrays.asList("closeInterstitialAd"), events(host.step("AdverModule closeInterstitialAd")));
        // The ad's events from show and close were appended to the load step's list, after its
        // load event.
        assertEquals(Arrays.asList("adLoading", "load", "onADOpened", "onADExposure", "onVideoStart", "onADClosed"),
                events(ad));
        // Once closed, show answers -206, a code distinct from the -205 given before any load.
        assertEquals(Arrays.asList(-206), events(host.step("AdverModule showInterstitialAd {}")));

        host.step("AdverModule destroyInterstitialAd");
        assertEquals(Arrays.asList(-205), events(host.step("AdverModule showInterstitialAd {}")));
        // After destroy, show is back to -205 and close answers -211.
        assertEquals(Arrays.asList(-211), events(host.step("AdverModule closeInterstitialAd")));
    }

    @Test
    public void interstitialLoadAndShowAndNoAd() throws Exception {
        host.step("AdverModule initSDK");
        // Without a close, loadAndShow ends at onVideoStart, and no onADClosed appears.
        assertEquals(Arrays.asList("adLoading", "load", "showAD", "onADOpened", "onADExposure", "onVideoStart"),
                events(host.step("AdverModule loadInterstitialAd {\"posId\":\"4090791272610625\",\"loadAndShow\":true}")));
        host.step("AdverModule destroyInterstitialAd");
        // The failed load adds code 5004 without an eventType, so events() shows the number.
        assertEquals(Arrays.asList("adLoading", 5004), events(host.step("AdverModule loadInterstitialAd {\"posId\":\"x\"}")));
        // A failed load leaves isLoading false.
        assertEquals(false, last(host.step("AdverModule checkInterstitialAdStatus")).get("isLoading"));
    }

    @Test
    public void nativeExpressAdIsShownOnThePage() throws Exception {
        host.step("AdverModule initSDK");
        // Asks for a 300 by 250 ad under the id a1, at left 0 and top 120.
        List<Object> ad = host.step("AdverModule loadNativeExpressAd "
                + "{\"adId\":\"a1\",\"posId\":\"1111111112\",\"width\":300,\"height\":250,\"left\":0,\"top\":120}");
        assertEquals(Arrays.asList("adLoading", "load"), events(ad));
        assertEquals(true, ((Map<?, ?>) last(ad).get("info")).get("isVideoAd"));
        assertEquals(true, last(host.step("AdverModule getNativeExpressAdView {\"adId\":\"a1\"}")).get("success"));
        assertEquals(Arrays.asList("render"), events(host.step("AdverModule renderNativeExpressAd {\"adId\":\"a1\"}")));
        // Rendering answers render on its own step, while onRenderSuccess arrives third on the
        // load's list.
        assertEquals("onRenderSuccess", events(ad).get(2));

        assertEquals(Arrays.asList("showAD"), events(host.step("AdverModule showNativeExpressAd {\"adId\":\"a1\",\"left\":0,\"top\":120}")));
        ViewGroup content = host.page.findViewById(android.R.id.content);
        // The last child of the page content is taken as the container the show step added.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(content.getChildCount() - 1).getLayoutParams();
        assertEquals(120, params.topMargin);
        // Despite the requested width of 300, the container spans the parent's width and wraps its
        // height.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, params.height);
        assertTrue(events(ad).contains("onADExposure"));

        assertEquals(Arrays.asList("preloadVideo"), events(host.step("AdverModule preloadNativeExpressVideo {\"adId\":\"a1\"}")));
        assertEquals(true, last(host.step("AdverModule checkNativeExpressAdStatus {\"adId\":\"a1\"}")).get("isRendered"));
        // Without an adId the status call reports counts, here one loaded ad.
        assertEquals(1, last(host.step("AdverModule checkNativeExpressAdStatus {}")).get("loadedAds"));

        int children = content.getChildCount();
        assertEquals(Arrays.asList("close"), events(host.step("AdverModule closeNativeExpressAd {\"adId\":\"a1\"}")));
        // Close removes exactly one child, the ad container, from the page content.
        assertEquals(children - 1, content.getChildCount());
        // A closed ad cannot be shown again; show answers -310.
        assertEquals(Arrays.asList(-310), events(host.step("AdverModule showNativeExpressAd {\"adId\":\"a1\",\"left\":0,\"top\":0}")));
        assertEquals(Arrays.asList("destroy"), events(host.step("AdverModule destroyNativeExpressAd {\"adId\":\"a1\"}")));
        assertEquals(false, last(host.step("AdverModule checkNativeExpressAdStatus {\"adId\":\"a1\"}")).get("isLoaded"));
    }

    @Test
    public void nativeExpressRules() throws Exception {
        host.step("AdverModule initSDK");
        // A load without posId answers -302, and one without adId answers -306.
        assertEquals(Arrays.asList(-302), events(host.step("AdverModule loadNativeExpressAd {\"adId\":\"a1\"}")));
        assertEquals(Arrays.asList(-306), events(host.step("AdverModule loadNativeExpressAd {\"posId\":\"1\"}")));

        // fullSize with zero width and height, plus loadAndShow, so the ad is shown without a
        // separate show step.
        List<Object> image = host.step("AdverModule loadNativeExpressAd "
                + "{\"adId\":\"a2\",\"posId\":\"1111111111\",\"fullSize\":true,\"width\":0,\"height\":0,\"left\":5,\"top\":6,\"loadAndShow\":true}");
        // settle only runs work that is due now; waiting 200 ms lets delayed looper tasks run,
        // after which the test expects onRenderSuccess and onADExposure.
        host.step("wait 200");
        assertEquals(Arrays.asList("adLoading", "load", "showAD", "onRenderSuccess", "onADExposure"), events(image));
        ViewGroup content = host.page.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(content.getChildCount() - 1).getLayoutParams();
        assertEquals(5, params.leftMargin);
        // leftMargin follows the requested left of 5, and the height still wraps its content.
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, params.height);
        // This ad answers -315 to a video preload, where the 1111111112 ad in the test above
        // answered preloadVideo.
        assertEquals(Arrays.asList(-315), events(host.step("AdverModule preloadNativeExpressVideo {\"adId\":\"a2\"}")));

        // a second load of the same adId answers on the first load's callback
        List<Object> again = host.step("AdverModule loadNativeExpressAd "
                + "{\"adId\":\"a2\",\"posId\":\"1111111111\",\"width\":1,\"height\":1,\"left\":0,\"top\":0}");
        assertEquals(Arrays.asList("adLoading"), events(again));
        assertEquals("load", events(image).get(events(image).size() - 1));

        assertEquals(Arrays.asList("adLoading", 5004), events(host.step("AdverModule loadNativeExpressAd "
                + "{\"adId\":\"a3\",\"posId\":\"none\",\"width\":1,\"height\":1,\"left\":0,\"top\":0}")));
        // The total is 2 after loads for a2 (twice) and the failed a3, so a repeated adId is
        // counted once.
        assertEquals(2, last(host.step("AdverModule checkNativeExpressAdStatus {}")).get("totalAds"));
        host.step("AdverModule destroyAllNativeExpressAds");
        assertEquals(0, last(host.step("AdverModule checkNativeExpressAdStatus {}")).get("totalAds"));
        // Destroying all removes the entries too, so a2 no longer exists.
        assertEquals(false, last(host.step("AdverModule checkNativeExpressAdStatus {\"adId\":\"a2\"}")).get("exists"));
    }

    @Test
    public void earlierFormShowsANativeAdInTheContainerItMakes() throws Exception {
        // Host only creates the modules listed in dcloud_uniplugins.json, so this one is
        // registered by hand under its class name.
        host.register("AdverModule_copy2", new AdverModule_copy2());
        host.step("AdverModule_copy2 initSDK");
        // Asks for the ad inside a container tagged box rather than at a position.
        host.step("AdverModule_copy2 loadNativeExpressAd {\"adId\":\"a1\",\"posId\":\"1111111111\",\"containerId\":\"box\"}");
        host.step("wait 200");
        assertEquals(Arrays.asList("showAD"), events(host.step("AdverModule_copy2 showNativeExpressAd {\"adId\":\"a1\"}")));
        View ad = ((ViewGroup) host.page.findViewById(android.R.id.content).findViewWithTag("box")).getChildAt(0);
        // The size check needs time on the main looper for the view to be laid out.
        host.step("wait 100");
        assertTrue(ad.getWidth() > 0 && ad.getHeight() > 0);
    }
}
