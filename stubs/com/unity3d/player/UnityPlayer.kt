// Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which can't be had here:
// only the member the SDK calls. The host (Unity, or a test) sets currentActivity.
package com.unity3d.player

import android.app.Activity

class UnityPlayer {
    companion object {
        @JvmField
        var currentActivity: Activity? = null
    }
}
