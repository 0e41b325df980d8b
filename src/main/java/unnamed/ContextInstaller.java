package unnamed;

import android.content.Context;

/**
 * Keeps the application's base context for helpers that are not handed one.
 */
public class ContextInstaller {
	public static Context context;

	public static void install(Context base) {
		context = base;
	}

	public static Context getContext() {
		return context;
	}
}
