/*
 * Test helper that does what Android would: it builds the activity an intent names, runs queued
 * intent services, and advances the main looper until an activity opens the next screen.
 */
package com.valmerio.batballa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays Android's part: the next screen, services, broadcasts and time. */
@SuppressWarnings("unchecked")
final class Phone {

	/** The activity an intent names, not yet created. */
	static ActivityController<? extends Activity> activity(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	static void runServices() throws Exception {
		// Loops until no service is queued, so a service started by another service also runs;
		// each one is created, handles its intent and is destroyed.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			Robolectric.buildIntentService((Class<IntentService>) Class.forName(intent.getComponent().getClassName()), intent)
					.create().handleIntent().destroy();
		}
	}

	/** Lets time pass until the activity opens another; that intent, or null. */
	static Intent nextActivity(Activity activity, int seconds) throws Exception {
		Intent next = null;
		// Example: seconds 3 allows 30 steps of 100 ms of looper time; the 20 ms real sleep gives
		// other threads time to answer.
		for (int i = 0; i < seconds * 10 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runServices();
			next = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(20);
		}
		return next;
	}
}
