/*
 * Builds and at once shows a dialog with one button, a title, a message and an optional success or
 * fail icon.
 */
package com.valmerio.batballa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Shows a simple alert dialog with an OK button.
	 * 
	 * @param status
	 *            success or fail icon; null for none
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		if (status != null) {
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
		}

		// A null listener makes OK only dismiss the dialog; the cast selects the listener overload
		// of setButton.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				(DialogInterface.OnClickListener) null);
		alertDialog.show();
	}
}
