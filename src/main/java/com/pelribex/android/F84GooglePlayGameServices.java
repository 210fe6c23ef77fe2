/*
 * Static bridge that lets a Unity game drive Google Play Games sign-in, achievements and
 * leaderboards through one shared GameHelper. init must run first: on the UI thread it builds the
 * helper, registers a listener that forwards sign-in success or failure to a Unity object through
 * UnitySendMessage, and starts it. The lifecycle and sign-in methods do nothing while the helper
 * is null, and they post their work to the activity's UI thread. signOut, isConnected and the
 * achievement and score methods call the helper directly on the caller's thread.
 */
package com.pelribex.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.google.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

public class F84GooglePlayGameServices {
    protected static final String TAG = "StudioGames";
    /**
     * Name of the Unity GameObject that receives sign-in messages; the receiver in the scene must
     * have this exact name.
     */
    protected static final String UNITY_MESSAGE_RECEIVER = "GooglePlayGameServicesManager";
    /**
     * Request codes passed to startActivityForResult by the show methods; their results come back
     * through the activity's onActivityResult.
     */
    protected static final int REQUEST_ACHIEVEMENTS = 1;
    protected static final int REQUEST_LEADERBOARDS = 2;

    /**
     * Assigned only inside init's posted Runnable. It is static, so every call shares the one
     * helper.
     */
    public static GameHelper gameHelper;
    public static GameHelper.GameHelperListener listener;

    /**
     * Because init assigns the helper inside a posted Runnable, a call made before that Runnable
     * has run finds it null and does nothing.
     */
    public static void onStart(final Activity activity) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.onStart()");
        if (gameHelper != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    gameHelper.onStart(activity);
                }
            });
        }
    }

    public static void onStop(final Activity activity) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.onStop()");
        if (gameHelper != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    gameHelper.onStop();
                }
            });
        }
    }

    /**
     * Passes the request code, response code and intent unchanged to the helper on the UI thread.
     */
    public static void onActivityResult(
            final Activity activity,
            final int requestCode,
            final int responseCode,
            final Intent intent
    ) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.onActivityResult()");
        if (gameHelper != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    gameHelper.onActivityResult(requestCode, responseCode, intent);
                }
            });
        }
    }

    public static void init(final Activity activity) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.init()");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "GPGS::init");
                gameHelper = new GameHelper(activity, 1);
                // Helper debug logging is switched on for every build.
                gameHelper.enableDebugLog(true);
                listener = new GameHelper.GameHelperListener() {
                    public void onSignInSucceeded() {
                        Log.i(TAG, "StudioGPGS::onSignInSucceeded");
                        // The empty third argument means Unity receives the method name with no
                        // payload.
                        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_RECEIVER, "onSignIn", "");
                    }

                    public void onSignInFailed() {
                        Log.i(TAG, "StudioGPGS::onSignInFailed");
                        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_RECEIVER, "onSignInFailed", "");
                    }
                };
                // The listener is registered before onStart, so it is in place when the helper
                // starts.
                gameHelper.setup(listener);
                gameHelper.onStart(activity);
            }
        });
    }

    public static void beginUserInitiatedSignIn(final Activity activity) {

        Log.i("Studio", "JAV: F84GooglePlayGameServices.beginUserInitiatedSignIn()");
        // The state checks run on the caller's thread, and the sign-in call runs on the UI thread.
        // The call is skipped when already connected or still connecting.
        if (gameHelper != null && !gameHelper.getApiClient().isConnected() && !gameHelper.isConnecting()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "StudioGPGS::beginUserInitiatedSignIn");
                    gameHelper.beginUserInitiatedSignIn();
                }
            });
        }
    }

    /**
     * Connects the API client directly instead of going through the helper's user-initiated
     * sign-in flow.
     */
    public static void signIn(final Activity activity) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.signIn()");
        if (gameHelper != null && !gameHelper.getApiClient().isConnected() && !gameHelper.isConnecting()) {
            Log.i(TAG, "GPGS::signIn");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    gameHelper.getApiClient().connect();
                }
            });
        }
    }

    public static void signOut() {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.signOut()");
        // Runs on the caller's thread, not the UI thread, and is skipped while a connection
        // attempt is in progress.
        if (gameHelper != null && !gameHelper.isConnecting()) {
            Log.i(TAG, "GPGS::signOut");
            gameHelper.signOut();
        }
    }

    /**
     * True only when the helper exists, is not in the middle of connecting, and its client is
     * connected.
     */
    public static boolean isConnected() {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.isConnected()");
        return gameHelper != null && !gameHelper.isConnecting() && gameHelper.getApiClient().isConnected();
    }

    /**
     * Adds numSteps to the achievement's progress. When the client is not connected, the increment
     * is dropped without notice.
     */
    public static void incrementAchievement(final String achievementID, final int numSteps) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.incrementAchievement()");
        if (gameHelper.getApiClient().isConnected()) {

            Games.Achievements.increment(gameHelper.getApiClient(),
                    achievementID, numSteps);
        }
    }

    public static void unlockAchievement(final String achievementID) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.unlockAchievement()");
        if (gameHelper.getApiClient().isConnected()) {
            Log.i(TAG, "GPGS::unlockAchievement::" + achievementID);
            Games.Achievements.unlock(gameHelper.getApiClient(),
                    achievementID);
        }
    }

    /**
     * The score goes to the given leaderboard only while connected; otherwise it is dropped
     * without notice.
     */
    public static void reportLeaderboardScore(final String leaderBoardID, final long score) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.reportLeaderboardScore()");
        if (gameHelper.getApiClient().isConnected()) {
            Log.i(TAG, "GPGS::reportLeaderboardScore::" + leaderBoardID + "::" + score);
            Games.Leaderboards.submitScore(gameHelper.getApiClient(),
                    leaderBoardID, score);
        }
    }

    public static void showAchievements(final Activity activity) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.showAchievements()");
        if (gameHelper != null && !gameHelper.isConnecting() && gameHelper.getApiClient().isConnected()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Launched with REQUEST_ACHIEVEMENTS so the result can be told apart when it
                    // returns through onActivityResult.
                    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), REQUEST_ACHIEVEMENTS);

                }
            });
        }
    }

    public static void showLeaderboards(final Activity activity) {
        Log.i("Studio", "JAV: F84GooglePlayGameServices.showLeaderboards()");
        if (gameHelper != null && !gameHelper.isConnecting() && gameHelper.getApiClient().isConnected()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Opens the list of all leaderboards; the result returns under
                    // REQUEST_LEADERBOARDS.
                    activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), REQUEST_LEADERBOARDS);
                }
            });
        }
    }
}
