/*
 * Lets the game be closed from the command line and prints, by second, each notification the
 * service posts along with what is left in the TimeToNotify preferences. The timers come from
 * -Dtimers and go to appExit. The service built from the resulting intent is ticked one second at
 * a time, for up to 120 seconds or until it stops itself.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Unity game's part on Robolectric: closes the game with -Dtimers=E,R,H,D,W,M, lets the
 * service count them down one second at a time and prints what it posts; -DstopAfter=N returns
 * the player after N seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

	@Test
	public void run() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Expects six comma-separated integers; fewer make the appExit call fail, and extra values
		// are ignored.
		int[] t = Arrays.stream(System.getProperty("timers", "5000,3,4,5,6,7").split(","))
				.mapToInt(v -> Integer.parseInt(v.trim())).toArray();
		// The default of −1 never matches second−1, so by default StopService is never called.
		int stopAfter = Integer.getInteger("stopAfter", -1);
		MainActivity.appExit(t[0], t[1], t[2], t[3], t[4], t[5]);

		Application app = RuntimeEnvironment.getApplication();
		MyService service = Robolectric.buildService(MyService.class,
				shadowOf(app).getNextStartedService()).create().get();
		NotificationManager manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Indexed by notification id 1 to 6; slot 0 is unused.
		boolean[] shown = new boolean[7];
		for (int second = 1; second <= 120 && !shadowOf(service).isStoppedBySelf(); second++) {
			// The call comes before the tick for second N+1, so N full seconds have passed. For
			// example, with -DstopAfter=2 it happens before the third tick.
			if (second - 1 == stopAfter) {
				System.out.println("second " + stopAfter + ": the player returns, StopService()");
				MainActivity.StopService();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int id = 1; id <= 6; id++) {
				Notification n = shadowOf(manager).getNotification(id);
				// Reports each id only the first time it is seen, since a posted notification
				// stays in the manager on later seconds.
				if (n != null && !shown[id]) {
					shown[id] = true;
					System.out.println("second " + second + ": notification " + id + " \""
							+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
							+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
				}
			}
		}
		System.out.println(shadowOf(service).isStoppedBySelf() ? "the service stopped itself"
				: "the service still runs after 120 seconds");
		SharedPreferences settings = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		// getAll prints every stored key with its value.
		System.out.println("stored timers: " + settings.getAll());
	}
}
