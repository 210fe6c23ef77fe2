/*
 * Bridges the Xplode promotion SDK to Unity. Static methods forward game calls to Xplode, and one
 * lazily created instance acts as the SDK's status listener. That listener relays each callback to
 * a Unity object named XplodeListener with an empty payload. init must run first: each other
 * static entry point does nothing until Xplode reports it is initialized.
 */
package com.pelribex.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.iddiction.sdk.Xplode;
import com.iddiction.sdk.XplodeListener;
import com.unity3d.player.UnityPlayer;

public class F84XplodePlugin implements XplodeListener {
    protected static final String TAG = "StudioGames";

    private static F84XplodePlugin _instance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards, so init
     * always registers the same listener object.
     */
    public static F84XplodePlugin getInstance(){
        if (_instance == null) {
            Log.i(TAG, "F84XplodePlugin::creating new instance");
            _instance = new F84XplodePlugin();
        }
        return _instance;
    }

    public static void init(Context context, String handle, String secret) {
        Log.i(TAG, "XplodePlugin::init");
        Xplode.initialize(context, handle, secret);
        // The listener is added after initialize has been called, so the status callbacks,
        // including onSDKInitialized, go to the singleton.
        Xplode.addStatusListener(F84XplodePlugin.getInstance());
    }

    public static void cachePromotion(final Activity activity, final String breakpoint) {
        if (Xplode.isInitialized())
        {
            Log.i(TAG, "XplodePlugin::cachePromotion");
            // Caching runs on the caller's thread, unlike presentPromotion, which posts to the UI
            // thread.
            Xplode.cachePromotion(activity, breakpoint);
        }
    }

    public static void presentPromotion(final Activity activity, final String breakpoint) {
        if (Xplode.isInitialized())
        {
            Log.i(TAG, "XplodePlugin::presentPromotion");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Showing a promotion touches the UI, so it is posted to the activity's UI
                    // thread.
                    Xplode.showPromotion(activity, breakpoint);
                }
            });
        }
    }

    public static void cancelShowPromotion(final Activity activity) {
        if (Xplode.isInitialized())
        {
            Log.i(TAG, "XplodePlugin::cancelShowPromotion");
            Xplode.cancelShowPromotion();
        }
    }

    public static void onPause(final Activity activity) {
        if (Xplode.isInitialized())
        {
            Log.i(TAG, "XplodePlugin::onPause");
            Xplode.onPause(activity);
        }
    }

    public static void onResume(final Activity activity) {
        if (Xplode.isInitialized())
        {
            Log.i(TAG, "XplodePlugin::onResume");
            Xplode.onResume(activity);
        }
    }

    // XplodeListener
    @Override
    public void onPromotionClosed(String handle) {
        Log.i(TAG, "XplodePlugin::onPromotionClosed");
        UnityPlayer.UnitySendMessage("XplodeListener", "onPromotionClosed", "");
    }

    @Override
    public boolean onPromotionPresent(String handle) {
        Log.i(TAG, "XplodePlugin::onPromotionPresent");
        UnityPlayer.UnitySendMessage("XplodeListener", "onPromotionPresent", "");
        // Always returns true after notifying Unity.
        return true;
    }

    @Override
    public void onPromotionPresentCancelled(String handle) {
        Log.i(TAG, "XplodePlugin::onPromotionPresentCancelled");
        UnityPlayer.UnitySendMessage("XplodeListener", "onPromotionPresentCancelled", "");
    }

    @Override
    public void onPromotionPresentFailed(String handle) {
        Log.i(TAG, "XplodePlugin::onPromotionPresentFailed");
        UnityPlayer.UnitySendMessage("XplodeListener", "onPromotionPresentFailed", "");
    }

    @Override
    public void onSDKInitialized(boolean success) {
        Log.i(TAG, "XplodePlugin::onSDKInitialized");
        // The success flag is not forwarded, so Unity gets the same message whether initialization
        // succeeded or failed.
        UnityPlayer.UnitySendMessage("XplodeListener", "onSDKInitialized", "");
    }
}
