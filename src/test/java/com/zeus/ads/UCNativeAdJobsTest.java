/*
 * Exercises a native ad on the UC_AD platform through its whole cycle: load, show into a
 * container, click, close and a timed reload. It also tests a banner wrapper that relays the
 * native ad's callbacks and retries failed loads. A Recorder logs every callback as a string, so
 * tests compare whole call sequences. Analytics are checked by counting events the stub analytics
 * service received under a per-test scene. Timed behaviour is driven by advancing the paused main
 * looper, and image downloads are checked through the test server's "files" request list.
 */
package com.zeus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alletia.nga.properties.NGANativeAdData;

import com.zeus.SdkTestBase;
import com.zeus.ads.api.banner.IBannerAdListener;
import com.zeus.ads.api.nativead.INativeAdListener;
import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.OnAdLoadListener;
import com.zeus.ads.impl.banner.listener.BannerAd;
import com.zeus.ads.uc.UCNativeAd;
import com.zeus.analytics.channel.StubAnalyticsService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCNativeAdJobsTest extends SdkTestBase {

    private static final String APP_ID = "uc_app_1";

    /** Records load, ad and banner listener calls as "name|args". */
    private static class Recorder implements OnAdLoadListener, INativeAdListener, IBannerAdListener {
        /**
         * A CopyOnWriteArrayList because callbacks may be added from another thread while the test
         * thread polls the list inside await.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onAdError(int code, String msg) {
            calls.add("error|" + code + "|" + msg);
        }

        public void onAdLoaded() {
            calls.add("loaded");
        }

        public void onAdShow(AdPlatform p, String scene) {
            calls.add("show|" + p + "|" + scene);
        }

        public void onAdClick(AdPlatform p, String scene) {
            calls.add("click|" + p + "|" + scene);
        }

        public void onAdClose(AdPlatform p, String scene) {
            calls.add("close|" + p + "|" + scene);
        }
    }

    private static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Puts a FrameLayout under android.R.id.content so container() has a ViewGroup to add
        // into.
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    /**
     * A fixed 400x300 size gives the ad view a real area to lay out in.
     */
    private static FrameLayout container(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container,
                new FrameLayout.LayoutParams(400, 300));
        return container;
    }

    private static <T extends View> T view(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }

    private static long adEvents(String event, String scene) {
        // Matches events shaped adEvent|event|native|uc_ad|scene|…. Because each test uses its own
        // scene, counts from other tests or earlier runs are excluded.
        String prefix = "adEvent|" + event + "|native|uc_ad|" + scene + "|";
        return StubAnalyticsService.getEvents().stream().filter(e -> e.startsWith(prefix)).count();
    }

    private static void idleFor(long ms) {
        // Moves the paused main looper's clock forward and runs every task that falls due, which
        // triggers the close-button delay and the reload delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Load, show with images through Glide (no reload while shown), close button after 2 s, click, close by
    // the close button, then the reload.
    @Test
    public void loadsShowsClicksClosesAndReloads() {
        Activity activity = activity();
        FrameLayout container = container(activity);
        String scene = "scene_" + System.nanoTime();
        UCNativeAd ad = new UCNativeAd(activity, APP_ID, "pos_native");
        Recorder r = new Recorder();
        ad.setAdListener(r);
        ad.setAdScene(scene);
        // Records how many image requests came before this test, so the later check only looks at
        // requests made after this point.
        int imageRequests = SERVER.received("files").size();

        ad.load(r);
        await(() -> r.calls.contains("loaded"));
        assertTrue(ad.isReady());
        // The first load reports exactly one request event for this scene.
        await(() -> adEvents("sdk_request_ad", scene) == 1);

        ad.show(activity, container, scene);
        assertEquals(1, container.getChildCount());
        View adView = container.getChildAt(0);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals("NGA ad pos_native", ((TextView) view(adView, "zeus_uc_tv_native_ad_title")).getText().toString());
        assertEquals("NGA native ad of app " + APP_ID,
                ((TextView) view(adView, "zeus_uc_tv_native_ad_desc")).getText().toString());
        assertEquals("[loaded, show|UC_AD|" + scene + "]", r.calls.toString());
        Recorder whileShown = new Recorder();
        // A load while the ad is on screen fails at once with -1 and leaves the shown ad
        // untouched.
        ad.load(whileShown);
        assertEquals("[error|-1|uc native ad is showing]", whileShown.calls.toString());
        await(() -> adEvents("show_ad", scene) == 1);
        ImageView close = view(adView, "zeus_uc_iv_native_ad_close");
        // The close button is still hidden at 1.5 s and visible by 2.1 s, which bounds its delay
        // between the two.
        idleFor(1500);
        assertEquals(View.GONE, close.getVisibility());
        idleFor(600);
        await(() -> close.getVisibility() == View.VISIBLE);
        // The image comes from the test server, seen as an icon.png request on the files endpoint
        // made after this test began.
        await(() -> SERVER.received("files").subList(imageRequests, SERVER.received("files").size()).contains("icon.png"));
        await(() -> ((ImageView) view(adView, "zeus_uc_iv_native_ad_img")).getDrawable() != null);

        adView.performClick();
        // Index 2 follows "loaded" and the show call, so the click is the third callback.
        assertEquals("click|UC_AD|" + scene, r.calls.get(2));
        await(() -> adEvents("click_ad", scene) == 1);

        // Closing removes the ad view, hides the container and clears readiness. The reload below
        // then needs about 2 s of looper time and logs a second request event.
        close.performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(ad.isReady());
        idleFor(2100);
        await(() -> adEvents("sdk_request_ad", scene) == 2);
        await(ad::isReady);
    }

    // A banner relays its native ad's events, and on an error retries while the activity lives.
    @Test
    public void bannerRelaysEventsAndRetriesOnError() {
        Activity activity = activity();
        FrameLayout container = container(activity);
        Recorder r = new Recorder();
        BannerAd banner = new BannerAd(new UCNativeAd(activity, APP_ID, "pos_banner"));
        // The flag is true here, so a failed load is retried instead of reported; the broken
        // banner below relies on this.
        banner.show(activity, container, "banner_pos", true, r);
        // Two calls means the load finished and the show callback followed it.
        await(() -> r.calls.size() == 2);
        assertEquals("[loaded, show|UC_AD|banner_pos]", r.calls.toString());
        container.getChildAt(0).performClick();
        // Hiding the banner reports a close with the same platform and position.
        banner.hide();
        assertEquals("[loaded, show|UC_AD|banner_pos, click|UC_AD|banner_pos, close|UC_AD|banner_pos]",
                r.calls.toString());
        banner.destroy();

        String scene = "broken_" + System.nanoTime();
        Recorder retried = new Recorder();
        // An empty position id makes each load fail with 40001.
        BannerAd broken = new BannerAd(new UCNativeAd(activity, APP_ID, ""));
        broken.show(activity, container, scene, true, retried);
        await(() -> adEvents("sdk_req_ad_failed", scene) == 1);
        // A second failed request appears within 5.1 s of looper time. With retrying on, the
        // listener never hears the error.
        idleFor(5100);
        await(() -> adEvents("sdk_req_ad_failed", scene) == 2);
        assertTrue(retried.calls.toString(), retried.calls.isEmpty());
        broken.destroy();

        Recorder reported = new Recorder();
        BannerAd once = new BannerAd(new UCNativeAd(activity, APP_ID, ""));
        // With the flag false, the error is passed to the listener once.
        once.show(activity, container, scene + "_once", false, reported);
        await(() -> !reported.calls.isEmpty());
        assertEquals("[error|40001|appId or posId is empty]", reported.calls.toString());
    }

    // The load guard: a second load while loading fails without taking the first one's answer, a loaded ad
    // answers at once, and an ad that is not ready cannot show.
    @Test
    public void loadGuard() throws Exception {
        Activity activity = activity();
        UCNativeAd ad = new UCNativeAd(activity, APP_ID, "pos_guard");
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        ad.load(first);
        // The second load starts while the first is still pending, so it is refused and gets no
        // part of the first answer.
        ad.load(second);
        assertEquals("[error|-1|uc native ad is loading]", second.calls.toString());
        await(() -> first.calls.contains("loaded"));

        Recorder again = new Recorder();
        // An already loaded ad answers "loaded" synchronously, with no new request.
        ad.load(again);
        assertEquals("[loaded]", again.calls.toString());

        Recorder notReady = new Recorder();
        UCNativeAd fresh = new UCNativeAd(activity, APP_ID, "pos_guard");
        fresh.setAdListener(notReady);
        fresh.show(activity, container(activity), "guard");
        assertEquals("[error|-1|uc native ad not ready]", notReady.calls.toString());

        // a loaded ad whose image list is empty answers an error instead of showing
        Recorder noImage = new Recorder();
        ad.setAdListener(noImage);
        // Reflection reaches the loaded ad data so its image list can be emptied before show is
        // called.
        java.lang.reflect.Field data = UCNativeAd.class.getDeclaredField("mNativeAdData");
        data.setAccessible(true);
        ((NGANativeAdData) data.get(ad)).getImgList().clear();
        ad.show(activity, container(activity), "guard");
        assertEquals("[error|-1|uc native ad image is empty]", noImage.calls.toString());
    }
}
