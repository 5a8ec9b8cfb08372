/*
 * Shows a splash screen and makes sure a GCM registration id exists before MainActivity opens.
 * With no connection it only shows an alert and stays put. If "RegId" is already in the
 * preferences, MainActivity opens after two seconds. Otherwise it registers a message receiver,
 * asks GCMRegistrar to register, and CheckRegister polls the preferences on a background thread
 * before opening MainActivity. onDestroy unregisters the receiver and GCMRegistrar.
 */
package com.valmerio.batballa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class SplashScreen_Activity extends Activity {
	Handler handle;
	String userID;
	Boolean isLogin, isInternetPresent = false;
	ConnectionDetector cd;
	SharedPreferences mPrefs;
	String regId = "";
	private boolean polling = true;
	AlertDialogManager alert = new AlertDialogManager();

	public static String name;
	public static String tag;
	public final static String PREFS_NAME = "GCMPreference";
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		cd = new ConnectionDetector(getApplicationContext());
		// Check if Internet present
		isInternetPresent = cd.isConnectingToInternet();
		// With no connection nothing else runs, so the activity stays on the splash screen behind
		// the alert.
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(SplashScreen_Activity.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
		} else {
			mPrefs = getSharedPreferences(PREFS_NAME, 0);
			regId = mPrefs.getString("RegId", "");
			Log.d("Registration Id Get in onCreate", regId);
			if (regId.length() == 0) {
				// Device and manifest check failures are only logged, and registration is still
				// attempted.
				try {
					GCMRegistrar.checkDevice(this);
					GCMRegistrar.checkManifest(this);
				} catch (Exception e) {
					Log.d("Exception", "" + e.getMessage());
				}
				registerOnGCMAndServer();
				new CheckRegister().execute();

			} else {
				handle = new Handler();
				// After 2000 ms MainActivity starts, and finish() takes the splash screen off the
				// back stack.
				handle.postDelayed(new Runnable() {
					public void run() {
						Intent i = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(i);
						finish();
					}
				}, 2000);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// On the offline and stored-id paths the receiver was never registered; the
		// IllegalArgumentException this throws is caught so that super.onDestroy() still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	public final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the EXTRA_MESSAGE extra that CommonUtilities.displayMessage puts on the
			// intent.
			String newMessage = intent.getExtras().getString(
					CommonUtilities.EXTRA_MESSAGE);

			Log.d("newMessagenewMessage", "" + newMessage);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(SplashScreen_Activity.this);

			// Releasing wake lock
			WakeLocker.release();
		}
	};

	void registerOnGCMAndServer() {

		// Must be registered before onDestroy, which unregisters it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));

		// Get GCM registration id
		regId = GCMRegistrar.getRegistrationId(getApplicationContext());

		Log.d("Registration ID ", " " + regId);
		// The id comes back asynchronously after register(); CheckRegister waits for it in the
		// preferences.
		if (regId.equals("")) {
			// Registration is not present, register now with GCM
			GCMRegistrar.register(SplashScreen_Activity.this,
					CommonUtilities.SENDER_ID);
		}
	}

	class CheckRegister extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Log.d("CheckRegister", "doInbackground");
			// Poll the preferences until the GCM registration id is stored,
			// for 10 s at most
			int polls = 0;
			// Polling is a field set to false on exit, so a later CheckRegister skips this loop
			// and goes straight to the check after it.
			while (polling) {

				// ====Get registrationID=====//
				regId = mPrefs.getString("RegId", "");

				Log.d("CheckRegister", "doInbackground in loop");
				Log.d("CheckRegister", "RegistrationId" + regId);
				// Each empty read is followed by a 500 ms sleep; the 21st read ends the loop after
				// 20 × 500 ms = 10 s and returns regId even if it is still "".
				if (regId.length() != 0 || ++polls > 20) {

					polling = false;
					return regId;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return null;
				}

			}
			if (regId.length() != 0) {

				polling = false;
				return regId;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("CheckRegister", "onPostExecute " + result);
			// Result is null only after an interrupt or a skipped loop with no id; a timeout
			// returns "", so MainActivity still opens without an id.
			if (result != null) {
				Log.d("CheckRegistration", regId);
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(i);
				finish();
			}

		}
	}

}
