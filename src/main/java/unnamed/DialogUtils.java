package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Alert dialogs with one OK button. Callers call these from worker threads too, so the dialog is
 * always built and shown on the activity's UI thread.
 */
public class DialogUtils {

	public static void showAlert(Activity activity, int titleId, int messageId) {
		show(activity, activity.getString(titleId), activity.getString(messageId), null);
	}

	public static void showAlert(Activity activity, int messageId) {
		show(activity, null, activity.getString(messageId), null);
	}

	public static void showAlert(Activity activity, String message) {
		show(activity, null, message, null);
	}

	public static void showAlert(Activity activity, int messageId, DialogInterface.OnClickListener listener) {
		show(activity, null, activity.getString(messageId), listener);
	}

	public static void showAlert(Activity activity, String message, DialogInterface.OnClickListener listener) {
		show(activity, null, message, listener);
	}

	/**
	 * A null listener leaves OK to close the dialog only.
	 */
	private static void show(final Activity activity, final String title, final String message,
			final DialogInterface.OnClickListener listener) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(android.R.string.ok, listener).show();
			}
		});
	}
}
