package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Tells the user of a newer version. It is called from the splash's Timer thread once the splash
 * has finished, so the details show as a toast of the application on the main thread.
 */
public class VersionChecker {
	public Activity activity;
	public Toast toast;

	public VersionChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Takes back the details shown before, if any.
	 */
	public void reset() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public void handleUpdate(final String details) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				toast = Toast.makeText(activity.getApplicationContext(), details, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
