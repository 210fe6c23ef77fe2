package com.google.games.basegameutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper, as sign-in services are not rebuilt here. One player
 * on this device: the sign-in is remembered in the activity's preferences until signOut, and the
 * sign-in screen is an intent started for result with RC_SIGN_IN.
 */
public class GameHelper {
    public static final String TAG = "GameHelper";
    /** Differs from the bridge's request codes 1 and 2. */
    public static final int RC_SIGN_IN = 9001;
    public static final String ACTION_SIGN_IN = "com.google.games.basegameutils.SIGN_IN";

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private final Activity activity;
    private final GoogleApiClient client;
    private GameHelperListener listener;
    private boolean debugLog;

    /**
     * clientsToUse is ignored here; in the Play Games helper it chooses the APIs, such as games,
     * that the client uses.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        client = new GoogleApiClient(activity.getPreferences(Context.MODE_PRIVATE),
                new GoogleApiClient.ConnectionCallbacks() {
                    public void onConnected() {
                        debugLog("connected");
                        listener.onSignInSucceeded();
                    }

                    public void onConnectionFailed() {
                        debugLog("connection failed");
                        listener.onSignInFailed();
                    }
                });
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isConnecting() {
        return client.isConnecting();
    }

    /** The automatic sign-in. */
    public void onStart(Activity activity) {
        debugLog("onStart: connecting");
        client.connect();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        client.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn: showing the sign-in screen");
        // Always starts this screen, even when connected, whereas the Play Games helper connects
        // first and shows a screen only when Play services needs one.
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        debugLog("onActivityResult: sign-in screen answered " + responseCode);
        if (responseCode == Activity.RESULT_OK) {
            client.getPlayer().edit().putBoolean(GoogleApiClient.SIGNED_IN, true).apply();
            client.connect();
        } else {
            listener.onSignInFailed();
        }
    }

    public void signOut() {
        debugLog("signOut");
        client.getPlayer().edit().remove(GoogleApiClient.SIGNED_IN).apply();
        client.disconnect();
    }

    private void debugLog(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
