package unnamed;

import android.util.Base64;

public class Base64Util {
	/**
	 * As Base64.encodeToString, except that no bytes (no image) give "".
	 */
	public static String encodeToString(byte[] data, int flags) {
		if (data == null) {
			return "";
		}
		return Base64.encodeToString(data, flags);
	}
}
