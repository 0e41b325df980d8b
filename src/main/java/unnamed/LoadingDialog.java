package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The one progress dialog shown while a request runs. dismiss may be called from a worker thread;
 * it is then carried out on the main thread.
 */
public class LoadingDialog {
	public static ProgressDialog dialog;

	public static void show(final Activity activity, final int messageId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog = new ProgressDialog(activity);
				dialog.setMessage(activity.getString(messageId));
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	public static void dismiss() {
		Runnable close = new Runnable() {
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			close.run();
		} else {
			new Handler(Looper.getMainLooper()).post(close);
		}
	}
}
