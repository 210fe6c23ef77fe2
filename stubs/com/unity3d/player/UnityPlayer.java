package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here. UnitySendMessage stands for
 * handing a message to a Unity object: it logs it under the tag "Unity" as
 * gameObject.methodName(message), so that a run or a test can read what Unity received.
 */
public class UnityPlayer {
    /**
     * Only logs, whereas Unity calls methodName on gameObject.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
