package com.ixlelio.smartalert2020.activity;

import static com.ixlelio.smartalert2020.TestSupport.dialogMessage;
import static com.ixlelio.smartalert2020.TestSupport.logIn;
import static com.ixlelio.smartalert2020.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.SmartalertTestRunner;
import com.ixlelio.smartalert2020.application.SmartalertApplication;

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

@RunWith(SmartalertTestRunner.class)
public class LoginFlowTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.get();
	}

	@After
	public void restartBackend() throws Exception {
		TestBackend.get();
	}

	@Test
	public void splashShowsVersionOpensLoginAndOffersTheUpdateOnce() throws Exception {
		final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.help_version)).getText().toString());
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] != null || (next[0] = shadowOf(splash).getNextStartedActivity()) != null)
				&& ShadowToast.getTextOfLatestToast() != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Version 3 is out"));
		SharedPreferences saved = splash.getSharedPreferences("expressVersion", Context.MODE_PRIVATE);
		assertEquals("3", saved.getString("version", "0"));

		// The next start asks with version 3: the splash leaves and no update is offered again.
		ShadowToast.reset();
		final WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil(() -> shadowOf(again).getNextStartedActivity() != null);
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void rightPasswordReachesTheMenuWithPositionAndStore() throws Exception {
		logIn("owner", "owner123");
		SmartalertApplication app = (SmartalertApplication) RuntimeEnvironment.getApplication();
		assertEquals(2, app.getSelectedPosition());
		assertEquals("Main Street Mailroom", app.getRegion());
		assertTrue(app.getSessionKey().startsWith("JSESSIONID="));
	}

	@Test
	public void failuresAreReportedAsTheirCodeSays() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(AppConstants.MSG_MISSING_CREDENTIALS, ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.username_input)).setText("clerk");
		((EditText) login.findViewById(R.id.password_input)).setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals("Invalid user name or password.", dialogMessage());

		ShadowAlertDialog.reset();
		TestBackend.stop();
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> dialogMessage() != null);
		assertEquals(login.getString(R.string.remote_error), dialogMessage());
	}

	@Test
	public void rememberedNameComesBackAndIsForgottenWhenUnchecked() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.chk_remember_flag)).setChecked(true);
		logInWith(login, "clerk");
		SharedPreferences prefs = login.getSharedPreferences(AppConstants.PREFS_LOGIN, Context.MODE_PRIVATE);
		assertFalse("clerk".equals(prefs.getString(AppConstants.KEY_SAVED_USERNAME, "")));

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("clerk", ((EditText) next.findViewById(R.id.username_input)).getText().toString());
		CheckBox remember = (CheckBox) next.findViewById(R.id.chk_remember_flag);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		logInWith(next, "clerk");

		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", ((EditText) third.findViewById(R.id.username_input)).getText().toString());
	}

	@Test
	public void rememberedNameIsShownDecodedAndUnreadableOnesAsStored() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_LOGIN, Context.MODE_PRIVATE);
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

	private static void logInWith(final LoginActivity login, String user) {
		((EditText) login.findViewById(R.id.username_input)).setText(user);
		((EditText) login.findViewById(R.id.password_input)).setText("mail123");
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(() -> shadowOf(login).getNextStartedActivity() != null
				&& ((SmartalertApplication) login.getApplication()).getRegion() != null);
	}
}
