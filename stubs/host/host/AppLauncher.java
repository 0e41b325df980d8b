package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixlelio.smartalert2020.SmartalertTestRunner;

import java.io.File;
import java.io.FileOutputStream;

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
		File folder = new File("target/screens");
		folder.mkdirs();
		Intent next = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int screen = 1; next != null; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			File file = new File(folder, screen + "-" + activity.getClass().getSimpleName() + ".png");
			save(activity.getWindow().getDecorView(), file);
			System.out.println("screen " + file);
			// The splash leaves after 2 s on a timer thread; its handler then runs on the main looper.
			Thread.sleep(3000);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void save(View view, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
