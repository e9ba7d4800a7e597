/*
 * Holds app-wide constants (a contact mail address, a date pattern and a picture file name) and a
 * helper that shows a short toast in the middle of the screen.
 */
package fr.cg64.nature64.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UtilsNature64 {
	
	public static final String CG64_MAIL = "contact@mail.example";
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String PICTURE_NAME = "nature64.jpg";

	public static void displayPushToast(Context context, int messageResId) {
		Toast toast = Toast.makeText(context, messageResId, Toast.LENGTH_SHORT);
		// Gravity.CENTER with zero offsets replaces the default toast placement.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
