// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity that makes itself
// UnityPlayer.currentActivity, as the engine's player does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unity's onCreate also builds and shows the player view; this stub does only this.
		UnityPlayer.currentActivity = this;
	}

}
