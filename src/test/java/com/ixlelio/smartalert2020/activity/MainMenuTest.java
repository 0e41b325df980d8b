/*
 * Drives the main menu against the shared test backend and checks where each button leads and what
 * it hands on. The mailboxes button must leave the store's boxes in the application object, the
 * log-package button must pass account lists and carrier rules as intent extras, and the pick-up
 * button must take a typed box number. Each test starts from the MainActivity that menu() returns
 * for the clerk's credentials, and open(), given a button id, yields the intent of the screen that
 * follows. The last test covers two failure paths: an empty box number, and a session the backend
 * has dropped.
 */
package com.ixlelio.smartalert2020.activity;

import static com.ixlelio.smartalert2020.TestSupport.backend;
import static com.ixlelio.smartalert2020.TestSupport.menu;
import static com.ixlelio.smartalert2020.TestSupport.nextScreen;
import static com.ixlelio.smartalert2020.TestSupport.open;
import static com.ixlelio.smartalert2020.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.SmartalertTestRunner;
import com.ixlelio.smartalert2020.application.SmartalertApplication;
import com.ixlelio.smartalert2020.entity.AccountEntity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CarrierRule;
import unnamed.MailBox;

@RunWith(SmartalertTestRunner.class)
public class MainMenuTest {

	@Test
	public void mailboxesLoadTheStoresBoxesForTheBoard() throws Exception {
		MainActivity main = menu("clerk", "mail123");
		Intent next = open(main, R.id.btn_mailboxes);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The boxes are read from the application rather than from the intent, so the loaded list
		// must already be stored there when HomeActivity is started.
		ArrayList<MailBox> boxes = ((SmartalertApplication) main.getApplication()).getMailBoxes();
		assertEquals("101", boxes.get(0).getBoxNumber());
		assertEquals("102", boxes.get(1).getBoxNumber());
		// The second box carries three account ids joined by commas, the form in which the backend
		// joins the ids of one box.
		assertEquals("21,22,23", boxes.get(1).getUserIds());
	}

	@Test
	public void logPackageGetsSortedAccountsAndTheCarrierRules() throws Exception {
		Intent next = open(menu("clerk", "mail123"), R.id.btn_log_package);
		assertEquals(LogPackageActivity.class.getName(), next.getComponent().getClassName());
		ArrayList<AccountEntity> accounts = next.getParcelableArrayListExtra("Prompter");
		// The first list under "Prompter" is expected in box order, so box 250 comes last; the
		// list under "Prompter1" must be the same length.
		assertEquals("101 Ann Lee", accounts.get(0).getDisplayLabel());
		assertEquals("102 Bob Kim", accounts.get(1).getDisplayLabel());
		assertEquals("250", accounts.get(accounts.size() - 1).getBoxNumber());
		assertEquals(accounts.size(), next.getParcelableArrayListExtra("Prompter1").size());
		@SuppressWarnings("unchecked")
		ArrayList<CarrierRule> rules = (ArrayList<CarrierRule>) next.getSerializableExtra("express");
		String[] names = { "UPS", "FedEX", "USPS", "DHL", "Certified Mail" };
		assertEquals(names.length, rules.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], rules.get(i).getName());
		}
		assertEquals(2, rules.get(0).getPatterns().size());
	}

	@Test
	public void pickUpListsTheBoxsPackages() throws Exception {
		MainActivity main = menu("clerk", "mail123");
		((EditText) main.findViewById(R.id.box_number_input)).setText("102");
		// The box number is typed before the click; without it the pick-up button stops at a
		// toast, as the last test checks.
		Intent next = open(main, R.id.btn_pick_up);
		assertEquals(PackageListActivity.class.getName(), next.getComponent().getClassName());
		// Three accounts, the same count as the three ids joined for box 102 in the first test,
		// must be in the application once the package list is opened.
		assertEquals(3, ((SmartalertApplication) main.getApplication()).getAccounts().size());
	}

	@Test
	public void emptyBoxNumberAndExpiredSessionAreReported() throws Exception {
		final MainActivity main = menu("clerk", "mail123");
		// Nothing has been typed into the box number field yet, so the click must report it with
		// the enter_box_number toast.
		main.findViewById(R.id.btn_pick_up).performClick();
		assertEquals(main.getString(R.string.enter_box_number), ShadowToast.getTextOfLatestToast());

		// Every session is dropped, so the backend answers the next call as expired; that answer
		// arrives asynchronously, so the test polls with waitUntil instead of asserting at once.
		backend().expireSessions();
		main.findViewById(R.id.btn_mailboxes).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.your_session_expired_text), shadowOf(dialog).getMessage().toString());
		// Confirming the expired-session dialog must start LoginActivity and finish the menu
		// itself.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
