/*
 * Walks through the app from its launch intent as a program rather than a check. It builds each
 * screen the previous one opened and prints what that screen shows: a dialog's title and message,
 * or the WebView's URL and the query register.php received. Either of these ends the walk. The
 * offline property first removes the active network.
 */
package com.valmerio.batballa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.RegisterServer;

/** The app's start, from the launcher: mvn -q test -Dtest=Start [-Doffline=true] */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("offline")) {
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		RegisterServer portal = new RegisterServer();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			ActivityController<? extends Activity> controller = Phone.activity(intent);
			// GCM_url is pointed at the local server before setup runs onCreate.
			if (controller.get() instanceof MainActivity) {
				((MainActivity) controller.get()).GCM_url = portal.url();
			}
			Activity activity = controller.setup().get();
			System.out.println("screen: " + activity.getClass().getSimpleName());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			WebView webview = activity.findViewById(R.id.webview);
			// A screen with neither a dialog nor a WebView is given up to 10 seconds to open its
			// next screen; null ends the loop.
			intent = null;
			if (dialog != null) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			} else if (webview != null) {
				System.out.println("WebView loads " + shadowOf(webview).getLastLoadedUrl());
				System.out.println("register.php got " + portal.next(10));
			} else {
				intent = Phone.nextActivity(activity, 10);
				System.out.println("GCM id stored: " + app.getSharedPreferences("GCMPreference", 0).getString("RegId", ""));
			}
		}
		portal.stop();
	}
}
