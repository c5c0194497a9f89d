// Stand-in for Unity's com.unity3d.player.UnityPlayer: only the member this plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

	public static Activity currentActivity;

}
