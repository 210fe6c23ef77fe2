package com.google.android.gms.common.api;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play services' API client, as sign-in services are not rebuilt here. It serves the
 * one player of this device, kept in the given preferences: connecting takes until the main looper
 * runs the outcome, and connects only a player who has signed in.
 */
public class GoogleApiClient {
    public static final String SIGNED_IN = "signedIn";

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionFailed();
    }

    private final SharedPreferences player;
    private final ConnectionCallbacks callbacks;
    private boolean connecting;
    private boolean connected;

    public GoogleApiClient(SharedPreferences player, ConnectionCallbacks callbacks) {
        this.player = player;
        this.callbacks = callbacks;
    }

    public SharedPreferences getPlayer() {
        return player;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only the signedIn preference decides the outcome here, read on the main looper, whereas Play
     * services connects to Google's servers and reports success through onConnected(Bundle).
     */
    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = player.getBoolean(SIGNED_IN, false);
                if (connected) {
                    callbacks.onConnected();
                } else {
                    callbacks.onConnectionFailed();
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }
}
