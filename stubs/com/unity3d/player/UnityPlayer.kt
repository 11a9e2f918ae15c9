// Stand-in for the Unity player, the host that loads this plug-in (Unity isn't here): it holds the
// activity Unity runs in and logs each message Unity would receive, so a run or a test can read it.
package com.unity3d.player

import android.app.Activity
import android.util.Log

object UnityPlayer {
    const val TAG = "Unity"

    @JvmField
    var currentActivity: Activity? = null

    /** Logged as "<gameObject> <method> <message>". */
    @JvmStatic
    fun UnitySendMessage(gameObject: String, method: String, message: String) {
        Log.i(TAG, "$gameObject $method $message")
    }
}
