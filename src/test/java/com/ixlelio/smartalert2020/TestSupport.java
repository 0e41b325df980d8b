package com.ixlelio.smartalert2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixlelio.smartalert2020.activity.LoginActivity;
import com.ixlelio.smartalert2020.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import mailroom.MailroomBackend;
import mailroom.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TestSupport {

	/**
	 * Runs the main looper until the condition holds; the app's requests run on real threads.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/**
	 * Logs in through LoginActivity against a freshly seeded backend and returns the intent it
	 * opens MainActivity with.
	 */
	public static Intent logIn(String user, String password) throws Exception {
		TestBackend.get();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_input)).setText(user);
		((EditText) login.findViewById(R.id.password_input)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Intent started = nextScreen(login);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Logs in and opens the main menu, as LoginActivity does.
	 */
	public static MainActivity menu(String user, String password) throws Exception {
		return Robolectric.buildActivity(MainActivity.class, logIn(user, password)).setup().get();
	}

	/**
	 * Clicks the menu's action and returns the screen it opens.
	 */
	public static Intent open(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return nextScreen(main);
	}

	/**
	 * Waits for the next screen the activity opens; intents without a component, such as the
	 * main menu's permission request, are passed over.
	 */
	public static Intent nextScreen(final Activity activity) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
		return next[0];
	}

	/**
	 * The message of the latest alert dialog, or null while there is none.
	 */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The progress dialog shown while a request runs is an AlertDialog too.
		return dialog == null || dialog instanceof ProgressDialog ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	public static MailroomBackend backend() {
		return TestBackend.backend;
	}

	/**
	 * Saves what the activity shows as target/screens/NAME.png (needs GraphicsMode NATIVE).
	 */
	public static void savePng(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File folder = new File("target/screens");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
