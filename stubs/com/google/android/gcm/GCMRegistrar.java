/*
 * Stand-in for GCMRegistrar of Google's GCM client library, which no package
 * registry serves. Google's GCM service is not rebuilt: register() answers at
 * once as GCM would, with a REGISTRATION intent carrying an id made for this
 * app and sender.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public final class GCMRegistrar {

	/** GCM needs API level 8. */
	public static void checkDevice(Context context) {
		// Unlike the library, this stub does not also require the Google Services Framework
		// package to be installed.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/** The app declares its C2D_MESSAGE permission and a receiver that GCM may send to. */
	public static void checkManifest(Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		pm.getPermissionInfo(context.getPackageName() + ".permission.C2D_MESSAGE", 0);
		// Unlike the library, this stub does not check that such receivers handle the REGISTRATION
		// and RECEIVE actions.
		for (ActivityInfo receiver : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
			if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
				return;
			}
		}
		throw new IllegalStateException("No receiver for GCM");
	}

	/** The id GCM gave this app, or "". */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String packageName = context.getPackageName();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(packageName);
		intent.addCategory(packageName);
		intent.putExtra("registration_id", packageName + ":"
				+ TextUtils.join(",", senderIds) + ":" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}

	public static void onDestroy(Context context) {
		// the stand-in keeps no receiver to release
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString("regId", regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
