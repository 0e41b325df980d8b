package com.ixlelio.smartalert2020.activity;

import static com.ixlelio.smartalert2020.TestSupport.dialogMessage;
import static com.ixlelio.smartalert2020.TestSupport.nextScreen;
import static com.ixlelio.smartalert2020.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.SmartalertTestRunner;
import com.ixlelio.smartalert2020.application.SmartalertApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import mailroom.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConstants;
import unnamed.CryptoUtils;
import unnamed.LoadingDialog;

@RunWith(SmartalertTestRunner.class)
public class LoginFlowTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.get();
	}

	private ServerSocket otherBackend;
	/**
	 * Runs that server's accept loop; it ends once the socket is closed.
	 */
	private Thread otherBackendThread;

	@After
	public void restartBackend() throws Exception {
		// Only tests that called answerEveryRequest have a server to close.
		if (otherBackend != null) {
			// The port is free only once the thread blocked in accept has left it.
			otherBackend.close();
			otherBackendThread.join();
		}
		// Called only after the join, once the port is free again, so the next test gets a working
		// backend.
		TestBackend.get();
	}

	@Test
	public void splashShowsVersionOpensLoginAndOffersTheUpdateOnce() throws Exception {
		// setup() runs the splash through its lifecycle; the version check and the hand-off to
		// login happen after that.
		final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.help_version)).getText().toString());
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first one found is kept in
		// next[0] while the wait goes on for the toast, which may come before or after it.
		waitUntil(() -> (next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null)
				&& ShadowToast.getTextOfLatestToast() != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Version 3 is out"));
		SharedPreferences saved = splash.getSharedPreferences("expressVersion", Context.MODE_PRIVATE);
		// The offered version is saved under "version", and the next start checks against it.
		assertEquals("3", saved.getString("version", "0"));

		// The next start asks with version 3: the splash leaves and no update is offered again.
		ShadowToast.reset();
		final WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil(() -> shadowOf(again).getNextStartedActivity() != null);
		// Gives any late background work time to post a toast before the count is checked, so a
		// zero really means no offer.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void rightPasswordReachesTheMenuWithPositionAndStore() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_input)).setText("owner");
		((EditText) login.findViewById(R.id.password_input)).setText("owner123");
		login.findViewById(R.id.btn_login).performClick();
		// Runs the click's main-thread work; the login request itself runs on another thread.
		shadowOf(Looper.getMainLooper()).idle();
		// The session and the store are kept by the time the login thread sends the message that
		// opens the menu.
		for (long end = System.nanoTime() + 10_000_000_000L; shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end;) {
			Thread.onSpinWait();
		}
		SmartalertApplication app = (SmartalertApplication) RuntimeEnvironment.getApplication();
		assertEquals("Main Street Mailroom", app.getRegion());
		assertTrue(app.getSessionKey().startsWith("JSESSIONID="));
		// The owner's account logs in at position 2.
		assertEquals(2, app.getSelectedPosition());
		// Now the posted message runs and starts MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// A cookie set without a Version attribute is kept whole.
		answerEveryRequest("JSESSIONID=plain; Path=/", "<Status>success</Status>");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), nextScreen(login).getComponent().getClassName());
		// The whole header value, with its Path, becomes the session key.
		assertEquals("JSESSIONID=plain; Path=/", app.getSessionKey());
	}

	@Test
	public void failuresAreReportedAsTheirCodeSays() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		// With both fields empty, a toast is shown and no request is sent.
		assertEquals(AppConstants.MSG_MISSING_CREDENTIALS, ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.username_input)).setText("clerk");
		((EditText) login.findViewById(R.id.password_input)).setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("Invalid user name or password.", dialogMessage());

		// Clears the last dialog, so the wait below sees only the next one.
		ShadowAlertDialog.reset();
		TestBackend.stop();
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals(login.getString(R.string.remote_error), dialogMessage());

		// An invalid login closes the loading dialog and asks to log in again.
		ShadowAlertDialog.reset();
		// A reply with no cookie and an invalid status.
		answerEveryRequest(null, "<Status>invalid</Status>");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals(login.getString(R.string.relogin_msg), dialogMessage());
		assertNull(LoadingDialog.dialog);
	}

	@Test
	public void rememberedNameComesBackAndIsForgottenWhenUnchecked() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.chk_remember_flag)).setChecked(true);
		logInWith(login, "clerk");
		SharedPreferences prefs = login.getSharedPreferences(AppConstants.PREFS_LOGIN, Context.MODE_PRIVATE);
		// What is stored is not the plain name.
		assertFalse("clerk".equals(prefs.getString(AppConstants.KEY_SAVED_USERNAME, "")));

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("clerk", ((EditText) next.findViewById(R.id.username_input)).getText().toString());
		CheckBox remember = (CheckBox) next.findViewById(R.id.chk_remember_flag);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		// Logging in with the box unchecked must drop the stored name, so the third screen opens
		// empty.
		logInWith(next, "clerk");

		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) third.findViewById(R.id.username_input)).getText().toString());
	}

	@Test
	public void rememberedNameIsShownDecodedAndUnreadableOnesAsStored() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_LOGIN, Context.MODE_PRIVATE);
		// The name is stored as the activity reads it: encoded, then encrypted with CRYPT_KEY,
		// with the remember flag set to "1".
		prefs.edit().putString(AppConstants.KEY_REMEMBER_FLAG, "1").putString(AppConstants.KEY_SAVED_USERNAME,
				CryptoUtils.encrypt(AppConstants.encodeUsername("a<b&c"), AppConstants.CRYPT_KEY)).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("a<b&c", ((EditText) login.findViewById(R.id.username_input)).getText().toString());

		// A name that does not decrypt with the key is shown as it was stored.
		assertEquals("", CryptoUtils.decrypt("clerk", AppConstants.CRYPT_KEY));
		prefs.edit().putString(AppConstants.KEY_SAVED_USERNAME, "clerk").commit();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("clerk", ((EditText) login.findViewById(R.id.username_input)).getText().toString());
	}

	/**
	 * In place of the stopped stand-in, answers every request with this Set-Cookie header (none when
	 * null) and Result, as another backend may.
	 */
	private void answerEveryRequest(final String cookie, final String result) throws Exception {
		if (TestBackend.backend != null) {
			TestBackend.stop();
		}
		// Listens on loopback only, with a backlog of 50 pending connections.
		final ServerSocket server = otherBackend = new ServerSocket(TestBackend.port, 50, InetAddress.getLoopbackAddress());
		otherBackendThread = new Thread(() -> {
			// Handles one request for each connection until close() makes accept throw, which ends
			// the thread at the return.
			while (true) {
				try (Socket client = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
					OutputStream out = client.getOutputStream();
					long length = 0;
					// Reads header lines up to the blank line that ends them.
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						// Lower-cased and split once on the colon and any spaces after it, so
						// "Content-Length: 42" gives "content-length" and "42".
						String[] header = line.toLowerCase().split(": *", 2);
						if (header[0].equals("content-length")) {
							length = Long.parseLong(header[1]);
						} else if (line.equalsIgnoreCase("expect: 100-continue")) {
							out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
						}
					}
					// skip may skip fewer bytes than asked, so it is repeated. For example, 300
					// may go as 256 and then 44. It stops at zero left, or when skip returns 0 at
					// end of stream.
					for (long skipped = 1; length > 0 && skipped > 0; length -= skipped) {
						skipped = in.skip(length);
					}
					// The reply has no Content-Length, so the client reads the body until the
					// socket closes, which the try-with-resources does right after this write.
					out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + (cookie == null ? "" : "Set-Cookie: " + cookie + "\r\n")
							+ "\r\n<Result>" + result + "</Result>").getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					return;
				}
			}
		});
		otherBackendThread.start();
	}

	/**
	 * Uses "mail123" as the password and waits until the next screen has started and the region
	 * has been set.
	 */
	private static void logInWith(final LoginActivity login, String user) {
		((EditText) login.findViewById(R.id.username_input)).setText(user);
		((EditText) login.findViewById(R.id.password_input)).setText("mail123");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(login).getNextStartedActivity() != null
				&& ((SmartalertApplication) login.getApplication()).getRegion() != null);
	}
}
