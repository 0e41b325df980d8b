package unnamed;

import android.content.Context;

public class DisplayUtils {
	/**
	 * Pixels to density independent pixels, rounded.
	 */
	public static int pxToDp(Context context, int px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}
}
