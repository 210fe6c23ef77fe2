/*
 * Checks the Play Games bridge F84GooglePlayGameServices as a Unity game drives it, through a
 * Robolectric UnityActivity that forwards start, stop and activity results to the bridge. Sign-in
 * screens are answered through the activity's shadow. What reached Unity is read back from the log
 * under the tag "Unity". Connection outcomes arrive on the main looper, so each test calls idle()
 * before asserting on them.
 */
package com.pelribex.android;

import static com.pelribex.android.UnityExample.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class F84GooglePlayGameServicesTest {
    private static final String SIGNED_IN = "GooglePlayGameServicesManager.onSignIn()";
    private static final String SIGN_IN_FAILED = "GooglePlayGameServicesManager.onSignInFailed()";

    private ActivityController<UnityExample.UnityActivity> controller;
    private Activity activity;
    private ShadowActivity screens;

    @Before
    public void setUp() {
        // The static gameHelper is not reset between tests, so it is cleared before setup(), whose
        // onStart is forwarded to the bridge.
        F84GooglePlayGameServices.gameHelper = null;
        controller = Robolectric.buildActivity(UnityExample.UnityActivity.class).setup();
        activity = controller.get();
        screens = shadowOf(activity);
    }

    /**
     * Returns, oldest first, each message logged under the tag Unity since the last
     * ShadowLog.clear(); F84XplodePluginTest reuses it.
     */
    static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * receiveResult delivers the answer to onActivityResult, which UnityActivity forwards to the
     * bridge, and idle() runs the connection outcome posted afterwards. If no screen was started,
     * getNextStartedActivityForResult() returns null and the test fails with a
     * NullPointerException.
     */
    private void answerSignInScreen(int resultCode) {
        F84GooglePlayGameServices.beginUserInitiatedSignIn(activity);
        screens.receiveResult(screens.getNextStartedActivityForResult().intent, resultCode, null);
        idle();
    }

    /**
     * init's automatic sign-in fails first, as no player has signed in yet, and accepting the
     * screen then connects. Clearing the log keeps both of those messages out of each test's
     * assertions.
     */
    private void signInPlayer() {
        F84GooglePlayGameServices.init(activity);
        idle();
        answerSignInScreen(Activity.RESULT_OK);
        ShadowLog.clear();
    }

    /**
     * Checks the request code of the oldest started screen and returns the progress carried in its
     * extras.
     */
    private Bundle screen(int requestCode) {
        ShadowActivity.IntentForResult started = screens.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent.getExtras();
    }

    @Test
    public void initSignsInAutomaticallyAndFailsForANewPlayer() {
        F84GooglePlayGameServices.init(activity);
        idle();
        assertEquals(Arrays.asList(SIGN_IN_FAILED), unity());
    }

    @Test
    public void signInScreenSignsInOnOkAndFailsWhenCancelled() {
        F84GooglePlayGameServices.init(activity);
        idle();
        answerSignInScreen(Activity.RESULT_CANCELED);
        // The first failure comes from init's automatic sign-in and the second from the cancelled
        // screen. The later OK answer then adds onSignIn as the third message, at index 2.
        assertEquals(Arrays.asList(SIGN_IN_FAILED, SIGN_IN_FAILED), unity());
        assertFalse(F84GooglePlayGameServices.isConnected());

        answerSignInScreen(Activity.RESULT_OK);
        assertEquals(SIGNED_IN, unity().get(2));
        assertTrue(F84GooglePlayGameServices.isConnected());
    }

    @Test
    public void signInReconnectsASignedInPlayerAfterStop() {
        signInPlayer();
        controller.pause().stop();
        assertFalse(F84GooglePlayGameServices.isConnected());
        // The sign-in is still remembered after stop, so signIn is expected to reconnect without
        // showing a screen.
        F84GooglePlayGameServices.signIn(activity);
        idle();
        assertEquals(Arrays.asList(SIGNED_IN), unity());
        assertTrue(F84GooglePlayGameServices.isConnected());
    }

    @Test
    public void signOutDisconnectsAndLaterSignInFails() {
        signInPlayer();
        // signOut also forgets the remembered sign-in, so the next connection fails.
        F84GooglePlayGameServices.signOut();
        assertFalse(F84GooglePlayGameServices.isConnected());
        F84GooglePlayGameServices.signIn(activity);
        idle();
        assertEquals(Arrays.asList(SIGN_IN_FAILED), unity());
        assertFalse(F84GooglePlayGameServices.isConnected());
    }

    @Test
    public void stopDisconnectsAndStartReconnects() {
        signInPlayer();
        controller.pause().stop();
        assertFalse(F84GooglePlayGameServices.isConnected());
        controller.restart();
        idle();
        assertEquals(Arrays.asList(SIGNED_IN), unity());
        assertTrue(F84GooglePlayGameServices.isConnected());
    }

    @Test
    public void progressRecordedWhileConnectedShowsOnTheScreens() {
        signInPlayer();
        F84GooglePlayGameServices.incrementAchievement("marathon", 2);
        F84GooglePlayGameServices.unlockAchievement("first_run");
        F84GooglePlayGameServices.reportLeaderboardScore("distance", 100L);
        // While stopped the client is disconnected, so the three calls after the stop are expected
        // to be skipped. Traced: marathon stays at 2 instead of 5, second_run stays locked, and
        // distance stays 100. Games keeps the higher score, so it would have stored 500 had that
        // call gone through.
        controller.pause().stop();
        F84GooglePlayGameServices.incrementAchievement("marathon", 3);
        F84GooglePlayGameServices.unlockAchievement("second_run");
        F84GooglePlayGameServices.reportLeaderboardScore("distance", 500L);
        controller.restart();
        idle();

        F84GooglePlayGameServices.showAchievements(activity);
        Bundle achievements = screen(1);
        assertEquals(2, achievements.getInt("steps/marathon"));
        assertTrue(achievements.getBoolean("unlocked/first_run"));
        assertFalse(achievements.containsKey("unlocked/second_run"));
        F84GooglePlayGameServices.showLeaderboards(activity);
        assertEquals(100L, screen(2).getLong("score/distance"));
    }

    @Test
    public void isConnectedIsFalseBeforeInitAndWhileConnecting() {
        assertFalse(F84GooglePlayGameServices.isConnected());
        signInPlayer();
        controller.pause().stop();
        F84GooglePlayGameServices.signIn(activity);
        assertFalse(F84GooglePlayGameServices.isConnected());
    }

    @Test
    public void callsAreSkippedBeforeInitAndWhileConnecting() {
        // Before init the bridge has no helper, so every call below, the forwarded stop and
        // restart included, is expected to do nothing.
        controller.pause().stop().restart();
        F84GooglePlayGameServices.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        F84GooglePlayGameServices.beginUserInitiatedSignIn(activity);
        F84GooglePlayGameServices.signIn(activity);
        F84GooglePlayGameServices.signOut();
        F84GooglePlayGameServices.showAchievements(activity);
        F84GooglePlayGameServices.showLeaderboards(activity);
        idle();
        assertNull(screens.getNextStartedActivityForResult());
        assertTrue(unity().isEmpty());

        signInPlayer();
        // Nothing idles after restart(), so its automatic connection is still pending and the
        // three calls below are expected to be skipped. The skipped signOut keeps the sign-in, so
        // the pending connection sends a single onSignIn.
        controller.pause().stop().restart();
        F84GooglePlayGameServices.signOut();
        F84GooglePlayGameServices.beginUserInitiatedSignIn(activity);
        F84GooglePlayGameServices.signIn(activity);
        idle();
        assertNull(screens.getNextStartedActivityForResult());
        assertEquals(Arrays.asList(SIGNED_IN), unity());
        assertTrue(F84GooglePlayGameServices.isConnected());
    }
}
