/*
 * Robolectric tests of the launcher screen: the splash art, an offline dialog with no next screen,
 * GCM registration on a first run before MainActivity opens, moving on when GCM never answers, and
 * a two-second wait on later runs.
 */
package com.valmerio.batballa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Activity launch(String regId) throws Exception {
		// RegId is stored before setup; the tests pass an empty id for a first run and any other
		// id for a return.
		app.getSharedPreferences("GCMPreference", 0).edit().putString("RegId", regId).commit();
		return Phone.activity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	private static void assertOpensMain(Activity splash, int seconds) throws Exception {
		// nextActivity gives null on timeout, so a missing screen fails here with a
		// NullPointerException rather than an assertion message.
		assertEquals(MainActivity.class.getName(), Phone.nextActivity(splash, seconds).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchShowsTheSplashArt() throws Exception {
		ViewGroup content = launch("stored").findViewById(android.R.id.content);
		assertEquals(R.drawable.splash, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void offlineShowsTheErrorDialogAndOpensNothing() throws Exception {
		// With no active network, the splash screen's connection check reports offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity splash = launch("");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet Connection Error", shadowOf(dialog).getTitle());
		assertEquals("Please connect to working Internet connection", shadowOf(dialog).getMessage());
		ImageView icon = dialog.findViewById(android.R.id.icon);
		assertEquals(R.drawable.fail, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertNull(Phone.nextActivity(splash, 3));
	}

	@Test
	public void firstRunRegistersWithGcmThenOpensMain() throws Exception {
		Activity splash = launch("");
		assertOpensMain(splash, 10);
		String regId = app.getSharedPreferences("GCMPreference", 0).getString("RegId", "");
		assertFalse(regId.isEmpty());
		// The id the app saved must match the one the registrar kept, and the wake lock checked
		// below must already be released again.
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		// the splash's receiver got the message and woke the phone
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void firstRunGoesOnToMainWhenGcmNeverAnswers() throws Exception {
		// With no receivers the registration answer never arrives, so MainActivity must open
		// without it within 60 seconds of looper time.
		shadowOf(app).clearRegisteredReceivers();
		assertOpensMain(launch(""), 60);
	}

	@Test
	public void returningRunOpensMainAfterTwoSeconds() throws Exception {
		Activity splash = launch("stored");
		// Nothing starts by 1.9 seconds, and nextActivity adds at most one more second, so
		// MainActivity must open between 1.9 and 2.9 seconds.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertOpensMain(splash, 1);
		// A stored id starts no registration service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
