/*
 * Reports a one-time onboarding funnel as analytics screen views and timing hits, using a private
 * SharedPreferences file to remember what was already sent. The constructor stores the app key and
 * builds an AnalyticsTracker, which later receives AppViewHit and TimingHit objects.
 * trackFunnelStep classifies the user once, on the first NEWUSER step, as new or prior depending
 * on whether a widget package is installed. It stores that class, plus a start time for new users.
 * Later steps are sent only for new users, each step at most once, with a timing hit when the step
 * falls within an hour of NEWUSER.
 */
package com.calbevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Date;

final class AKTracker {

    private final static String TRACKING_ID = "UA-XXXXXXXX-X";
    private final static String APP_NAME = "AppKeySdk";
    private final static String PACKAGE_NAME = "com.calbevan.sdk";
    private final static String APP_VERSION = "6";
    private final static String HIT_SOURCE = "sdk";
    private final static String PREFS_NAME = "appkey_prefs";
    /**
     * Static, so every instance shares it; both the constructor and setDebugLogging overwrite it.
     */
    static boolean debugLogging = false;
    String appId;
    boolean analyticsEnabled;
    AnalyticsTracker tracker;
    private Context mContext;

    private AKLogger logger;
    private static String TAG = "AppKeySdk";

    public AKTracker(Context context, String appKey, boolean enabled, boolean dbg) {
        mContext = context;
        debugLogging = dbg;

        appId = appKey;
        analyticsEnabled = enabled;

        logger = new AKLogger(this);

        // The tracker receives the debug flag's value at this moment, so a later setDebugLogging
        // call does not change what was passed here.
        tracker = new AnalyticsTracker(context, TRACKING_ID, APP_NAME,
                PACKAGE_NAME, APP_VERSION, PREFS_NAME, debugLogging
        );

        tracker.initialize(null, appKey, HIT_SOURCE);
    }

    private int getIntPref(String key, int deflt) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
        return settings.getInt(key, 0);
    }

    private long getLongPref(String key, long deflt) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
        return settings.getLong(key, deflt);
    }

    public static void setDebugLogging(boolean dbg) {
        debugLogging = dbg;
    }

    /**
     * Detects the package by asking PackageManager for its info. NameNotFoundException means it is
     * absent. Any other exception is logged and also yields false.
     */
    private boolean isAppKeyWidgetInstalled() {

        boolean bInstalled = false;
        String appKeyWidgetPackage = "com.calbevan.widget";
        try {
            mContext.getPackageManager().getPackageInfo(appKeyWidgetPackage, 0);
            bInstalled = true;
        } catch (PackageManager.NameNotFoundException nnfe) {
        } catch (Exception e) {
            logger.error("Exception checking for AppKey package", e);
        }
        return bInstalled;
    }

    private boolean getBooleanPref(String key, boolean deflt) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean(key, false);
    }

    private void putIntPref(String key, int value) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private void putLongPref(String key, long value) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private void putBooleanPref(String key, boolean value) {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * Every pref read and write here uses the PREFS_NAME file. TRACKUSER holds the user class,
     * NEWUSER_TIME holds the start time, and each step's toString() key holds a sent flag.
     */
    public final void trackFunnelStep(final FunnelSteps step) {

        logger.log(TAG, "step=" + step.name());

        try {

            // User type: 0 = unset, 1 = new user, 2 = prior user
            int userType = mContext.getSharedPreferences(PREFS_NAME, 0).getInt("TRACKUSER", 0);
            boolean isPriorUser = false;

            // Classification happens only while TRACKUSER is unset, and only on a NEWUSER step;
            // any other step arriving first leaves userType at 0, so nothing is sent for it.
            if (userType == 0) {
                if (step == FunnelSteps.NEWUSER) {
                    isPriorUser = isAppKeyWidgetInstalled();
                    if (isPriorUser) {
                        userType = 2;
                        putIntPref("TRACKUSER", userType);

                    } else {
                        userType = 1;
                        putIntPref("TRACKUSER", userType);
                        // The start time is stored only for new users; later steps measure their
                        // elapsed time from it.
                        long ms = new Date().getTime();
                        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putLong("NEWUSER_TIME", ms);
                        editor.commit();
                    }
                }
            }

            // Only send for new users without the widget, or for a just-detected prior user
            if (userType == 1 ||
                    isPriorUser) {

                String stepKey = step.toString();

                // The flag is checked before sending, so repeated calls for the same step send
                // nothing. A prior user's single hit is flagged under the NEWUSER step's key.
                boolean appviewStepSent = mContext.getSharedPreferences(PREFS_NAME, 0).getBoolean(stepKey, false);

                if (!appviewStepSent) {

                    AKLogger.log(TAG,"Sending appview to GA");

                    AppViewHit appview = new AppViewHit(tracker);

                    // Set the screen view name
                    if (isPriorUser) {
                        // A prior user is reported under the PRIORUSER name, although the sent
                        // flag is stored under the current step's key.
                        appview.screenName = FunnelSteps.PRIORUSER.name();
                    } else {
                        appview.screenName = step.name();
                    }

                    // The app key is attached as the only custom dimension, both here and on the
                    // timing hit.
                    appview.dimensions = new String[]{appId};

                    // And send the hit
                    tracker.send(appview);

                    // The flag is written only after send returns, so if send throws, the catch
                    // skips this and the step can be sent on a later call.
                    SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(stepKey, true);
                    editor.commit();

                    Long start = 0L;

                    if (step != FunnelSteps.NEWUSER) {

                        // If NEWUSER_TIME was never stored, start stays 0 and elapsed becomes the
                        // full epoch time in milliseconds, which fails the one-hour check below,
                        // so no timing hit is sent.
                        start = mContext.getSharedPreferences(PREFS_NAME, 0).getLong("NEWUSER_TIME", start);

                        Long end = new Date().getTime();
                        Long elapsed = end - start;

                        // Accepts elapsed times above 1 ms and below 3,600,000 ms. For example, a
                        // step 90 seconds after NEWUSER gives 90000 and is sent; one two hours
                        // later gives 7,200,000 and is dropped.
                        if (elapsed > 1 && (elapsed < 1000 * 60 * 60)) {
                            TimingHit timingHit = new TimingHit(tracker);
                            timingHit.label = step.name();
                            timingHit.valueInMilliseconds = String.valueOf(elapsed);
                            timingHit.dimensions = new String[]{appId};
                            tracker.send(timingHit);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every failure in the method ends here and is only logged; the caller never sees it.
            logger.error("Exception sending event", e);
        }
    }
}
