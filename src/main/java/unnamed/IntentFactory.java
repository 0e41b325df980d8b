/*
 * Creates one shared factory on the first getInstance call; createIntent builds an explicit Intent
 * for the given activity class.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class IntentFactory {
	public static IntentFactory instance;

	public static IntentFactory getInstance() {
		if (instance == null) {
			instance = new IntentFactory();
		}
		return instance;
	}

	public Intent createIntent(Context context, Class<?> activityClass) {
		return new Intent(context, activityClass);
	}
}
