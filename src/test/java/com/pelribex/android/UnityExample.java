/*
 * UnityActivity forwards start, stop and activity results to the Play Games bridge, and pause and
 * resume to the Xplode bridge, as Unity's activity would; both test classes build it. run() walks
 * both bridges in a game's order with the log streamed to standard output. idle() runs what is
 * posted to the main looper; without it no connection, initialization or promotion outcome would
 * arrive.
 */
package com.pelribex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part, its activity and a game's script calls, and prints what the Unity
 * objects receive. Run with: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /** Stands for Unity's activity, which forwards its lifecycle to the plug-in. */
    public static class UnityActivity extends Activity {
        @Override
        protected void onStart() {
            super.onStart();
            F84GooglePlayGameServices.onStart(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            F84GooglePlayGameServices.onStop(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            F84GooglePlayGameServices.onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        protected void onPause() {
            super.onPause();
            F84XplodePlugin.onPause(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            F84XplodePlugin.onResume(this);
        }
    }

    @Test
    public void run() {
        // Sends every log line, the Unity messages included, to standard output so the run shows
        // them.
        ShadowLog.stream = System.out;
        ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
        UnityActivity activity = controller.get();
        ShadowActivity screens = shadowOf(activity);

        F84GooglePlayGameServices.init(activity);
        idle();
        F84GooglePlayGameServices.beginUserInitiatedSignIn(activity);
        // Answers the sign-in screen with OK, as a player accepting it would.
        screens.receiveResult(screens.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        F84GooglePlayGameServices.unlockAchievement("first_run");
        F84GooglePlayGameServices.incrementAchievement("marathon", 5);
        F84GooglePlayGameServices.reportLeaderboardScore("distance", 1200L);
        F84GooglePlayGameServices.showAchievements(activity);
        F84GooglePlayGameServices.showLeaderboards(activity);
        ShadowActivity.IntentForResult screen;
        // Drains the screens started for result, oldest first: achievements with request code 1,
        // then leaderboards with code 2, each printed with the progress in its extras.
        while ((screen = screens.getNextStartedActivityForResult()) != null) {
            System.out.println("screen " + screen.requestCode + ": " + screen.intent.getExtras());
        }
        System.out.println("isConnected: " + F84GooglePlayGameServices.isConnected());
        F84GooglePlayGameServices.signOut();
        System.out.println("isConnected after signOut: " + F84GooglePlayGameServices.isConnected());

        F84XplodePlugin.init(activity, "game-handle", "game-secret");
        idle();
        // Three promotion flows run in turn. First, level_end is cached, shown and closed. Next,
        // main_menu was never cached, so it fails. Last, level_end is cached again, as a shown
        // promotion leaves the cache, but it is cancelled before idle().
        F84XplodePlugin.cachePromotion(activity, "level_end");
        F84XplodePlugin.presentPromotion(activity, "level_end");
        idle();
        F84XplodePlugin.presentPromotion(activity, "main_menu");
        idle();
        F84XplodePlugin.cachePromotion(activity, "level_end");
        F84XplodePlugin.presentPromotion(activity, "level_end");
        F84XplodePlugin.cancelShowPromotion(activity);
        idle();
        // Nothing is pending now, so resuming presents nothing.
        controller.pause().resume();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
