/*
 * Runs a countdown over six timers, about once a second, and posts a notification as each one
 * reaches zero. A Handler re-posts mUpdateTime every 1000 ms. Each tick either handles a stop
 * request, or reloads the timers from the "TimeToNotify" preferences when isServiceActive is
 * false, decrements them, writes them back and notifies for those that hit zero. The static flags
 * StopService and isServiceActive are shared with MainActivity, which sets them to request a stop
 * or a reload. Any exception in a tick stops the service.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {

	/**
	 * Both the notification icon and the tap target are looked up by this package name.
	 */
	final public String PackageName = "com.gs.toontank.craftwar";

	/**
	 * False means the next tick must reload the timers from preferences.
	 */
	public static boolean isServiceActive = false;
	/**
	 * When true, the next tick zeroes the stored timers and stops the service.
	 */
	public static boolean StopService = false;

	/**
	 * Created with the thread that creates the service, so ticks run on the main looper.
	 */
	private final Handler mHandler = new Handler();

	public static String EnergyText;
	public static String ReminderText;

	/**
	 * Energy is in milliseconds and drops by 1000 per tick, while the other five drop by one per
	 * tick.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft;
	int dailyTimeLeft;
	int weaklyTimeLeft;
	int monthlyTimeLeft;

	@Override
	public void onCreate() {
		super.onCreate();
		// Resetting both flags makes the first tick load the stored timers and ignore a leftover
		// stop request.
		isServiceActive = false;
		StopService = false;
		// Clears any tick already queued on this handler before the first one is scheduled.
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	Runnable	mUpdateTime	= new Runnable() {
								public void run() {
									try {
										updateTime();
									} catch (Exception e) {
										stopSelf();
									}
								}
							};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Nothing is done per start, since the loop begins in onCreate; START_STICKY asks the
		// system to recreate a killed service, and onCreate then reloads the stored timers.
		return START_STICKY;
	}

	void updateTime() {
		Log.e("", " timer started ");

		if (StopService == true) {
			// Cancels any queued tick so none runs after the stop.
			mHandler.removeCallbacks(mUpdateTime);

			Log.e("", " pause service called");

			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);

			SharedPreferences.Editor prefEditor = settings.edit();

			// With zeroed values, a later reload decrements each timer below zero at once, so none
			// of them fires.
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();

			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();

			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();

			
			
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();

			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();

			isServiceActive = false;

			stopSelf();
		} else {

			// Timers are loaded on the first tick of a service instance and again after appExit
			// stores new ones; in between the fields are the source and preferences mirror them.
			if (isServiceActive == false) {
				isServiceActive = true;

				SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);

				energyPushTimeLeft = settings.getInt("TimeInMilis", 0);

				Log.e("", " energyPushTime = "+energyPushTimeLeft);

				reminderTimeLeft = settings.getInt("ReminderCallDuration", 0);


				Log.e("", " timeReminder = "+reminderTimeLeft);

				healthTimeLeft = settings.getInt("healthTimer", 0);

				dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);

				weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);

				monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);

			}


			// Example: a stored energy value of 3000 reads 2000, 1000 and then 0, firing on the
			// third tick, just as a reminder given as 3 does.
			energyPushTimeLeft = energyPushTimeLeft - 1000;

			Log.e("", "" + energyPushTimeLeft);

			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);

			SharedPreferences.Editor prefEditor = settings.edit();

			// Writing each value back every tick lets a recreated service resume from the
			// remaining time.
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.commit();

			reminderTimeLeft = reminderTimeLeft - 1;
			Log.e("", "" + reminderTimeLeft);

			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();

			healthTimeLeft = healthTimeLeft - 1;
			Log.e("", "" + healthTimeLeft);

			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();

			dailyTimeLeft = dailyTimeLeft - 1;
			Log.e("", "" + dailyTimeLeft);

			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();

			weaklyTimeLeft = weaklyTimeLeft - 1;
			Log.e("", "" + weaklyTimeLeft);

			prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
			prefEditor.commit();

			monthlyTimeLeft = monthlyTimeLeft - 1;
			Log.e("", "" + monthlyTimeLeft);

			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();


			// Each check matches exactly one tick, the one on which its timer reaches zero, so each
			// notification fires once and a timer given as zero or below never fires.
			if (energyPushTimeLeft <= 0 && energyPushTimeLeft > -1000) {

				// The energy check spans a 1000-wide window because that timer moves in steps of
				// 1000, so 2500 goes to 1500, 500 and -500 and fires once at -500.
				showPush("Energy is Full",
						"Your Energy is now Full!!" + "\n" + "Come back and take on the enemy tanks." , 1);
			}
			// Ids 1 to 6 give each timer its own notification slot, so a repeat of one id replaces
			// its earlier notification.
			if (reminderTimeLeft == 0) {
				showPush("Come Back!",
						"Come Back! Take on the enemy tanks.", 2);
			}

			if (healthTimeLeft == 0) {
				showPush("Your health is full",
						"Come Back! Take on the enemy tanks.", 3);
			}


			if (dailyTimeLeft == 0) {
				showPush("Daily competition has ended",
						"Click to Claim Your Reward.", 4);
			}

			if (weaklyTimeLeft == 0) {
				showPush("Weekly competition has ended",
						"Click to Claim Your Rewards", 5);
			}

			if (monthlyTimeLeft == 0) {
				showPush("Monthly competition has ended",
						"Click to Claim Your Rewards", 6);
			}

			// Stops only when every timer has passed its firing tick.
			if (monthlyTimeLeft < -1 && weaklyTimeLeft < -1
					&& dailyTimeLeft < -1 && healthTimeLeft < -1
					&& reminderTimeLeft < -1 && energyPushTimeLeft < -1000) {


				Log.e("", " Stopping Service ");
				stopSelf();

			} else {
				// The delay counts from the end of this tick's work, so ticks run slightly more
				// than a second apart.
				mHandler.postDelayed(mUpdateTime, 1000);
			}
		}


	}

	// Method to show a notification push
	void showPush(CharSequence title, CharSequence disc, int id) {

		Log.e("showPush", title.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon ;
		try {
			// The icon comes from the installed target package, and if that lookup fails, the
			// fallback searches this service's resources for a drawable named app_icon.
			icon = getPackageManager().getApplicationInfo(PackageName,
					0).icon;
		} catch (PackageManager.NameNotFoundException e1) {
			icon =	getResources().getIdentifier("app_icon", "drawable", PackageName);
			e1.printStackTrace();
		} 
		
			
		Notification notification = new Notification(icon, title,
				System.currentTimeMillis());

		Intent intent = getPackageManager().getLaunchIntentForPackage(
				PackageName);

		// Using the notification id as the request code gives each timer its own pending intent,
		// and FLAG_CANCEL_CURRENT replaces an earlier one with the same id.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, title, disc, pendingIntent);

		// Tapping the notification also dismisses it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		if (mNotificationManager != null) {

			mNotificationManager.notify(id, notification);
		}

	}

	
	/**
	 * Removes queued ticks, ignoring any exception from the removal.
	 */
	public void stopTimer() {
		
		try
		{

			mHandler.removeCallbacks(mUpdateTime);
		}
		catch(Exception e)
		{
			
		}
		

	}

}
