package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlelio.smartalert2020.SmartalertTestRunner;
import com.ixlelio.smartalert2020.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the Android device that would host the app: Robolectric plays it. This launcher
 * does the host's part only. It starts the manifest's launcher activity (the app talks to the
 * backend named by -Dsmartalert.base.url), lets the splash run its course, follows every screen
 * the app opens and saves a PNG of each one in target/screens.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(SmartalertTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int screen = 1; next != null; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			String name = screen + "-" + activity.getClass().getSimpleName();
			TestSupport.savePng(activity, name);
			System.out.println("screen target/screens/" + name + ".png");
			// The splash leaves after 2 s on a timer thread; its handler then runs on the main looper.
			Thread.sleep(3000);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
	}
}
