/*
 * Keeps at most one static wake lock, which turns the screen on and holds it until release();
 * acquiring again releases the previous lock first, so repeated acquires leave only one held.
 */
package com.valmerio.batballa;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Wakes the phone up until release() is called.
	 */
	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "BatBalla:WakeLock");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
