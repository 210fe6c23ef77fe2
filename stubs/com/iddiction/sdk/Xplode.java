package com.iddiction.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Xplode cross-promotion SDK, as ad services are not rebuilt here. A session
 * starts on initialize and is up once the main looper runs; promotions are cached by breakpoint,
 * and a show is presented on the main looper while not paused. No screen is shown: a presented
 * promotion closes at once.
 */
public final class Xplode {
    private static final List<XplodeListener> listeners = new ArrayList<XplodeListener>();
    private static final Set<String> cached = new HashSet<String>();
    private static Object session;
    private static boolean initialized;
    private static boolean paused;
    private static String pendingShow;

    public static void initialize(Context context, final String handle, final String secret) {
        final Object current = session = new Object();
        initialized = false;
        paused = false;
        pendingShow = null;
        cached.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (current != session) {
                    return;
                }
                initialized = !TextUtils.isEmpty(handle) && !TextUtils.isEmpty(secret);
                for (XplodeListener listener : listeners) {
                    listener.onSDKInitialized(initialized);
                }
            }
        });
    }

    public static void addStatusListener(XplodeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void cachePromotion(Activity activity, String breakpoint) {
        cached.add(breakpoint);
    }

    public static void showPromotion(Activity activity, String breakpoint) {
        pendingShow = breakpoint;
        presentPendingShow();
    }

    public static void cancelShowPromotion() {
        String breakpoint = pendingShow;
        if (breakpoint != null) {
            pendingShow = null;
            for (XplodeListener listener : listeners) {
                listener.onPromotionPresentCancelled(breakpoint);
            }
        }
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
        presentPendingShow();
    }

    private static void presentPendingShow() {
        final Object current = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                String breakpoint = pendingShow;
                if (current != session || paused || breakpoint == null) {
                    return;
                }
                pendingShow = null;
                if (!cached.contains(breakpoint)) {
                    for (XplodeListener listener : listeners) {
                        listener.onPromotionPresentFailed(breakpoint);
                    }
                    return;
                }
                boolean shown = false;
                for (XplodeListener listener : listeners) {
                    shown |= listener.onPromotionPresent(breakpoint);
                }
                if (shown) {
                    cached.remove(breakpoint);
                    for (XplodeListener listener : listeners) {
                        listener.onPromotionClosed(breakpoint);
                    }
                }
            }
        });
    }
}
