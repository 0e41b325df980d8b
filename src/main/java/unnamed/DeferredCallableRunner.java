package unnamed;

import android.os.StrictMode;

import java.util.concurrent.Callable;

/**
 * Runs work that may touch the disk, such as opening SharedPreferences, on the calling thread
 * with StrictMode's disk-read check relaxed for the call.
 */
public class DeferredCallableRunner {
	/** Returns the callable's result; a checked exception comes back as a RuntimeException. */
	public static Object runDeferred(Callable<?> callable) {
		StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
		try {
			return callable.call();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			StrictMode.setThreadPolicy(policy);
		}
	}
}
