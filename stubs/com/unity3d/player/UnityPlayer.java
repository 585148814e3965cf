/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity is an engine this Cordova app does not have).
 * Only UnitySendMessage, which the Pelradex SDK calls; it logs the message instead of handing it to a Unity scene.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
    }
}
