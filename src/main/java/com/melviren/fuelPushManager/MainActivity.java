/*
 * Bridges the game to a background countdown service. The static appExit entry point writes six
 * timer values to the "TimeToNotify" preferences, which MyService reads, then clears the service's
 * loaded flag and starts it. StopService only raises a static flag, and the service acts on it on
 * its next tick. The lifecycle overrides just defer to UnityPlayerActivity.
 */
package com.melviren.fuelPushManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Holds the most recently constructed instance.
	 */
	static MainActivity currentMainActvity = null;

	public MainActivity() {
		currentMainActvity = this;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public static void appExit(int timeToPush, int reminderCallDuration,int healthTimer,
			int dailyLeaderBoardTimer, int weaklyLeaderBoardTimer,
			int monthlyLeaderBoardTimer) {

		Log.e("", " app Exit ______ Time To Push "+timeToPush );
		// Clears a pending stop request, so the service started below keeps counting rather than
		// zeroing the timers on its first tick.
		MyService.StopService = false;

		SharedPreferences settings = UnityPlayer.currentActivity
				.getApplicationContext().getSharedPreferences("TimeToNotify",
						Context.MODE_PRIVATE);

		Log.e("", " SharedPreferences settings  ");

		SharedPreferences.Editor prefEditor = settings.edit();

		Log.e("", " prefEditor");
		// The energy timer is stored in milliseconds and loses 1000 per tick, while the other five
		// lose one per tick.
		prefEditor.putInt("TimeInMilis", timeToPush);
		prefEditor.commit();

		prefEditor.putInt("ReminderCallDuration", reminderCallDuration);
		prefEditor.commit();
		
		prefEditor.putInt("healthTimer", healthTimer);
		prefEditor.commit();

		prefEditor.putInt("dailyLeaderBoardTimer", dailyLeaderBoardTimer);
		prefEditor.commit();

		prefEditor.putInt("weaklyLeaderBoardTimer", weaklyLeaderBoardTimer);
		prefEditor.commit();

		prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyLeaderBoardTimer);
		prefEditor.commit();
		// A running service reloads the new timers on its next tick instead of counting the old ones.
		MyService.isServiceActive = false;

		Intent i = new Intent(UnityPlayer.currentActivity
				.getApplicationContext(), MyService.class);

		Log.e("", " starting service ");
		// If the service is already running, this only delivers another start command, which
		// onStartCommand ignores, so the new values take effect through the cleared
		// isServiceActive flag.
		UnityPlayer.currentActivity.getApplicationContext().startService(i);

	}

	public static void StopService() {

		// Acted on by the service's next tick, which zeroes all six stored timers and stops. With
		// no service running, the flag is later reset by appExit or by the service's onCreate.
		MyService.StopService = true;

	}

}
