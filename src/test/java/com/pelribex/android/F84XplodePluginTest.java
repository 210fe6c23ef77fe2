/*
 * Checks the Xplode bridge F84XplodePlugin through a Robolectric UnityActivity that forwards pause
 * and resume to it, reading what reached Unity with F84GooglePlayGameServicesTest.unity(). Every
 * test starts from an init that has been idled, so onSDKInitialized is always the first message.
 * The SDK's results come on the main looper, so calls are followed by idle() before asserting.
 */
package com.pelribex.android;

import static com.pelribex.android.F84GooglePlayGameServicesTest.unity;
import static com.pelribex.android.UnityExample.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.iddiction.sdk.Xplode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class F84XplodePluginTest {
    private static final String INITIALIZED = "XplodeListener.onSDKInitialized()";
    private static final String PRESENT = "XplodeListener.onPromotionPresent()";
    private static final String CLOSED = "XplodeListener.onPromotionClosed()";

    private ActivityController<UnityExample.UnityActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(UnityExample.UnityActivity.class).setup();
        activity = controller.get();
        F84XplodePlugin.init(activity, "game-handle", "game-secret");
        idle();
    }

    @Test
    public void initRelaysSDKInitialized() {
        assertEquals(Arrays.asList(INITIALIZED), unity());
    }

    @Test
    public void cachedPromotionIsPresentedThenClosed() {
        F84XplodePlugin.cachePromotion(activity, "level_end");
        // Xplode sends onPromotionClosed only when some listener's onPromotionPresent returns
        // true. CLOSED after PRESENT therefore shows that the bridge's listener answers true.
        F84XplodePlugin.presentPromotion(activity, "level_end");
        idle();
        assertEquals(Arrays.asList(INITIALIZED, PRESENT, CLOSED), unity());
    }

    @Test
    public void presentWithNothingCachedFails() {
        // Nothing was cached for main_menu, so presenting it fails.
        F84XplodePlugin.presentPromotion(activity, "main_menu");
        idle();
        assertEquals(Arrays.asList(INITIALIZED, "XplodeListener.onPromotionPresentFailed()"), unity());
    }

    @Test
    public void cancelDropsAPendingShow() {
        F84XplodePlugin.cachePromotion(activity, "level_end");
        F84XplodePlugin.presentPromotion(activity, "level_end");
        // The show is cancelled before idle(), so the pending show is cleared at once and the
        // present posted earlier finds nothing to show.
        F84XplodePlugin.cancelShowPromotion(activity);
        idle();
        assertEquals(Arrays.asList(INITIALIZED, "XplodeListener.onPromotionPresentCancelled()"), unity());
    }

    @Test
    public void showAskedWhilePausedWaitsForResume() {
        F84XplodePlugin.cachePromotion(activity, "level_end");
        controller.pause();
        // While paused, the posted present leaves its breakpoint pending; resume posts it again.
        F84XplodePlugin.presentPromotion(activity, "level_end");
        idle();
        assertEquals(Arrays.asList(INITIALIZED), unity());
        controller.resume();
        idle();
        assertEquals(Arrays.asList(INITIALIZED, PRESENT, CLOSED), unity());
    }

    @Test
    public void callsDoNothingWhenInitFailed() {
        // An empty secret makes this new session fail. The expected message carries no success
        // flag, hence the same INITIALIZED twice. None of the later calls, pause and resume
        // included, is expected to reach Unity.
        F84XplodePlugin.init(activity, "game-handle", "");
        idle();
        assertFalse(Xplode.isInitialized());
        F84XplodePlugin.cachePromotion(activity, "level_end");
        F84XplodePlugin.presentPromotion(activity, "level_end");
        F84XplodePlugin.cancelShowPromotion(activity);
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList(INITIALIZED, INITIALIZED), unity());
    }
}
