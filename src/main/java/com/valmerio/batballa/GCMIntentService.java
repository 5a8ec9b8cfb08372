/*
 * Background service for GCM callbacks. A registration stores its id under RegId in the splash
 * screen's preferences file and is passed on through CommonUtilities.displayMessage. A message is
 * logged, passed on the same way and posted as a notification that opens MainActivity with the
 * push's pushurl. An error is logged and passed on with its id.
 */
package com.valmerio.batballa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Device registered with GCM: keep the id for the splash screen and the
	 * portal.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("GCMIntentService", "Registered: " + registrationId);
		// Mode 0 is MODE_PRIVATE; commit writes synchronously before returning.
		context.getSharedPreferences(SplashScreen_Activity.PREFS_NAME, 0)
				.edit().putString("RegId", registrationId).commit();
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_registered));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Log.d("GCMIntentService", "Message: " + message);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_message));

		// ====Tapping the notification opens the push's link=====//
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("pushurl", intent.getStringExtra("pushurl"));
		// NEW_TASK is required when an activity is started from outside an activity; CLEAR_TOP
		// drops any activities above an existing MainActivity.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so the newest pushurl wins; notify id 0 likewise replaces the previous
		// notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message).setContentIntent(pendingIntent)
				.setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
				0, notification);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e("GCMIntentService", "Error: " + errorId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}
}
