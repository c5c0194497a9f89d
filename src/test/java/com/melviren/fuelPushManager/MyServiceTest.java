/*
 * Runs MainActivity.appExit and MyService together on Robolectric's paused main looper and moves
 * the clock one second at a time. After each step the tests check the six timers in the
 * TimeToNotify preferences and the notifications posted under ids 1 to 6. exit closes the game and
 * builds the service from the intent that appExit started, pass moves the clock, and stored reads
 * the timers back in appExit's argument order. Each tick takes 1000 from the first timer and 1
 * from each of the others. Each notification is posted once, when its timer is counted down to
 * zero, and a timer that starts at zero or below never posts.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** MainActivity and MyService joined as the game joins them: appExit, then the service it asks for. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	/**
	 * The order matches appExit's parameters, so stored() can be compared directly with the
	 * arguments that were passed.
	 */
	private static final String[] KEYS = { "TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer" };

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf(
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/** Closes the game with these timers and creates the service that appExit asked for. */
	private MyService exit(int... t) {
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.appExit(t[0], t[1], t[2], t[3], t[4], t[5]);
		// The service is only recorded here, not run, so the test builds it from this intent
		// itself.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, MyService.class), intent.getComponent());
		// Only create() is driven, so the ticking has to begin from onCreate.
		return Robolectric.buildService(MyService.class, intent).create().get();
	}

	private static void pass(int seconds) {
		// Runs whatever the paused main looper has due within that much simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private int[] stored() {
		SharedPreferences settings = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		// Integer.MIN_VALUE is the default, so a key that is missing can't be mistaken for a
		// stored 0.
		return Arrays.stream(KEYS).mapToInt(key -> settings.getInt(key, Integer.MIN_VALUE)).toArray();
	}

	@Test
	public void appExitStoresTheTimersAndStartsTheService() {
		exit(5000, 3, 4, 5, 6, 7);
		assertArrayEquals(new int[] { 5000, 3, 4, 5, 6, 7 }, stored());
	}

	@Test
	public void countdownStoresEachTickPostsEachNotificationOnceThenStops() {
		MyService service = exit(5000, 3, 4, 5, 6, 7);
		// This is the second at which each id first appears; index 0 is unused. The first timer is
		// in milliseconds, so 5000 becomes due at second 5.
		int[] due = { 0, 5, 3, 4, 5, 6, 7 };
		String[] titles = { null, "Energy is Full", "Come Back!", "Your health is full",
				"Daily competition has ended", "Weekly competition has ended",
				"Monthly competition has ended" };
		Notification[] posted = new Notification[7];
		for (int second = 1; second <= 9; second++) {
			pass(1);
			for (int id = 1; id <= 6; id++) {
				Notification n = notifications.getNotification(id);
				// A notification must be present exactly from its due second onward.
				assertEquals("id " + id + " at second " + second, second >= due[id], n != null);
				if (second == due[id]) {
					posted[id] = n;
					assertEquals(titles[id], n.extras.getCharSequence(Notification.EXTRA_TITLE));
				} else if (n != null) {
					// The same object as before means the notification was not posted again.
					assertSame("id " + id + " posted again", posted[id], n);
				}
			}
			// The service stops itself at second 9 and not before, even though the last
			// notification is due at second 7.
			assertEquals(second == 9, shadowOf(service).isStoppedBySelf());
		}
		// Counting goes on past zero: after 9 ticks, 5000−9·1000 = −4000 and 3−9 = −6.
		assertArrayEquals(new int[] { -4000, -6, -5, -4, -3, -2 }, stored());
	}

	@Test
	public void timersOfZeroOrBelowPostNothing() {
		// Only the daily timer is positive, so only id 4 appears, at second 2.
		MyService service = exit(0, 0, -3, 2, 0, 0);
		pass(1);
		assertEquals(0, notifications.size());
		pass(1);
		assertEquals(1, notifications.size());
		assertNotNull(notifications.getNotification(4));
		pass(10);
		assertEquals(1, notifications.size());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void notificationShowsTheGameIconAndOpensTheGameOnce() {
		exit(1000, 1, 1, 1, 1, 1);
		pass(1);
		Notification n = notifications.getNotification(1);
		int icon = app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName());
		// A nonzero id keeps the next check from passing when the resource is missing and n.icon
		// is 0.
		assertNotEquals(0, icon);
		assertEquals(icon, n.icon);
		assertTrue(shadowOf(n.contentIntent).isActivityIntent());
		assertEquals(new ComponentName(app, MainActivity.class),
				shadowOf(n.contentIntent).getSavedIntent().getComponent());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
	}

	@Test
	public void appExitWhileTheServiceRunsReplacesItsTimers() {
		exit(60000, 60, 60, 60, 60, 60);
		pass(2);
		MainActivity.appExit(5000, 3, 4, 5, 6, 7);
		pass(1);
		// 4000 is 5000−1000, so the running service took the new values instead of going on from
		// 58000.
		assertArrayEquals(new int[] { 4000, 2, 3, 4, 5, 6 }, stored());
	}

	@Test
	public void stopServiceWipesTheTimersAndStopsOnTheNextTick() {
		MyService service = exit(5000, 3, 4, 5, 6, 7);
		pass(1);
		MainActivity.StopService();
		pass(1);
		// All zeros here, rather than MIN_VALUE, means the keys were written as 0, not removed.
		assertArrayEquals(new int[6], stored());
		assertTrue(shadowOf(service).isStoppedBySelf());
		pass(10);
		assertEquals(0, notifications.size());
	}

	@Test
	public void newServiceGoesOnFromTheStoredTimers() {
		MyService old = exit(5000, 3, 4, 5, 6, 7);
		pass(2);
		// Halting the old timer leaves only the new service ticking.
		old.stopTimer();
		Robolectric.buildService(MyService.class).create();
		pass(1);
		// The old timers stood at 3000,1,2,3,4,5 after two ticks. The new service starts from
		// them, and one tick later they are 2000,0,1,2,3,4.
		assertArrayEquals(new int[] { 2000, 0, 1, 2, 3, 4 }, stored());
	}
}
