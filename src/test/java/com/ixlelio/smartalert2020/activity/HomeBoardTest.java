package com.ixlelio.smartalert2020.activity;

import static com.ixlelio.smartalert2020.TestSupport.backend;
import static com.ixlelio.smartalert2020.TestSupport.dialogMessage;
import static com.ixlelio.smartalert2020.TestSupport.menu;
import static com.ixlelio.smartalert2020.TestSupport.open;
import static com.ixlelio.smartalert2020.TestSupport.savePng;
import static com.ixlelio.smartalert2020.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.SmartalertTestRunner;
import com.ixlelio.smartalert2020.view.MailBoxView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import mailroom.MailroomBackend.Message;
import mailroom.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.MailBox;

/**
 * The mailbox board against the stand-in backend. Boxes are tapped as a user taps them, by touch
 * events dispatched to the list, and what the board sends is read back from the backend.
 */
@RunWith(SmartalertTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeBoardTest {
	/** The boxes of the seed's active accounts; 104 has only an inactive one. */
	private static final String BOXES = "101,102,103,105,106,107,110,250";

	@Test
	public void boardShowsTheBoxesAndSubmitsTheCheckedRecipients() throws Exception {
		HomeActivity home = openBoard("clerk", "mail123");
		assertEquals(BOXES, numbers(home.app.getMailBoxes()));
		assertEquals(4, home.adapter.getCount());
		assertEquals("101,102,103,105,106,107", shownNumbers(home));

		tap(home, "102", 0.25f, 0.25f, false);
		assertTrue(home.subRegionPopup.isShowing());
		View popup = home.subRegionPopup.getContentView();
		assertEquals("Box 102: letters for", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
		assertEquals("Cara Diaz", check(home.subRegionPopup, R.id.recipient_list, 1).getText().toString());
		click(check(home.subRegionPopup, R.id.recipient_list, 0));
		click(check(home.subRegionPopup, R.id.recipient_list, 2));
		click(popup.findViewById(R.id.btnDone));
		// Marked already, so the package side toggles without asking again.
		tap(home, "102", 0.75f, 0.25f, false);
		assertFalse(home.subRegionPopup.isShowing());
		savePng(home, "board-mode0");

		click(home.submitButton);
		waitUntil(() -> home.getString(R.string.mail_send_success_text).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("21 true true,23 true true", notices());
		assertFalse(home.app.hasNotification());
	}

	@Test
	public void doubleTapListsTheNamesOfTheBox() throws Exception {
		HomeActivity home = openBoard("clerk", "mail123");
		tap(home, "102", 0.25f, 0.25f, true);
		assertTrue(home.detailPopup.isShowing());
		ListAdapter names = home.popupList.getAdapter();
		assertEquals(3, names.getCount());
		assertEquals("Bob-Kim,Cara-Diaz,Dan-Wu", names.getItem(0) + "," + names.getItem(1) + "," + names.getItem(2));
	}

	@Test
	public void clearEmptiesTheFlagsAfterItsConfirmAndNothingMarkedIsSaid() throws Exception {
		HomeActivity home = openBoard("owner", "owner123");
		click(home.submitButton);
		assertEquals(home.getString(R.string.nothing_to_submit_text), ShadowToast.getTextOfLatestToast());
		tap(home, "103", 0.25f, 0.25f, false);
		click(check(home.subRegionPopup, R.id.recipient_list, 0));
		assertTrue(home.app.hasNotification());

		click(home.clearButton);
		assertEquals(home.getString(R.string.are_you_sure_text), dialogMessage());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(home.app.hasNotification());
		click(home.clearButton);
		assertEquals(home.getString(R.string.nothing_to_clear_text), ShadowToast.getTextOfLatestToast());
	}

	/** Position 1 sends a message with the notices' URL, the Company positions with their own. */
	@Test
	public void messageReachesTheCheckedRecipients() throws Exception {
		for (String[] user : new String[][] {{"clerk", "mail123"}, {"owner", "owner123"}}) {
			HomeActivity home = openBoard(user[0], user[1]);
			sendMessage(home);
			waitUntil(() -> !home.mailBoxPopup.isShowing());
			assertEquals(List.of(new Message(22, "Parcel at the desk")), backend().messages());
			// Box 102's own notice recipients are not the message's.
			assertEquals("", home.app.getMailBoxes().get(1).joinChoosedIds());
			if (user[0].equals("owner")) {
				// An expired session asks to log in again.
				backend().expireSessions();
				sendMessage(home);
				waitUntil(() -> home.getString(R.string.your_session_expired_text).equals(dialogMessage()));
				click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
				assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	/**
	 * Position 1 loads accounts; the Company positions 2 to 5 load through their converter, which
	 * gives the role style. An expired session comes back as the one box numbered "valid": the
	 * board keeps its boxes and asks to log in again.
	 */
	@Test
	public void loadReloadsForThePositionAndReportsAnExpiredSession() throws Exception {
		String[][] users = {{"clerk", "mail123"}, {"owner", "owner123"}, {"renter", "renter123"},
				{"hotel", "hotel123"}, {"unit", "unit123"}};
		HomeActivity last = null;
		for (int style = 1; style <= 5; style++) {
			HomeActivity home = last = openBoard(users[style - 1][0], users[style - 1][1]);
			List<MailBox> loaded = home.app.getMailBoxes();
			click(home.loadButton);
			waitUntil(() -> home.app.getMailBoxes() != loaded);
			assertEquals(BOXES, numbers(home.app.getMailBoxes()));
			for (MailBox box : home.app.getMailBoxes()) {
				assertEquals(style, box.getRoleStyle());
			}
			if (style == 2) {
				// The owner's names popup lists the first names of the loaded box.
				tap(home, "102", 0.25f, 0.25f, true);
				ListAdapter names = home.popupList.getAdapter();
				assertEquals("Bob,Cara,Dan", names.getItem(0) + "," + names.getItem(1) + "," + names.getItem(2));
			}
		}
		HomeActivity unit = last;
		List<MailBox> before = unit.app.getMailBoxes();
		backend().expireSessions();
		click(unit.loadButton);
		waitUntil(() -> unit.getString(R.string.your_session_expired_text).equals(dialogMessage()));
		assertSame(before, unit.app.getMailBoxes());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(LoginActivity.class.getName(), shadowOf(unit).getNextStartedActivity().getComponent().getClassName());

		// A backend that cannot be reached is an unexpected error, and the boxes stay.
		TestBackend.stop();
		click(unit.loadButton);
		waitUntil(() -> unit.getString(R.string.unexpectedErrorMsg).equals(dialogMessage()));
		assertSame(before, unit.app.getMailBoxes());
	}

	/** The renter's notices go as one Company per box; a box of one recipient is taken without a popup. */
	@Test
	public void renterNoticeGoesByCompanyAndOneRecipientIsTakenDirectly() throws Exception {
		HomeActivity home = openBoard("renter", "renter123");
		tap(home, "101", 0.75f, 0.25f, false);
		assertNull(home.subRegionPopup);
		assertEquals("11", home.app.getMailBoxes().get(0).joinChoosedIds());
		click(home.submitButton);
		waitUntil(() -> !backend().notices().isEmpty());
		assertEquals("11 false true", notices());
	}

	@Test
	@Config(qualifiers = "sw600dp-w600dp-h960dp")
	public void wideBoardShowsFiveARowAndSendsWithItsSendButton() throws Exception {
		HomeActivity home = openBoard("owner", "owner123");
		assertEquals(1, home.mode);
		assertNull(home.submitButton);
		assertEquals(View.INVISIBLE, home.sendButton.getVisibility());
		assertEquals(2, home.adapter.getCount());
		assertEquals(BOXES, shownNumbers(home));

		tap(home, "103", 0.25f, 0.25f, false);
		assertEquals(View.VISIBLE, home.sendButton.getVisibility());
		click(check(home.subRegionPopup, R.id.recipient_list, 1));
		click(home.subRegionPopup.getContentView().findViewById(R.id.btnDone));
		savePng(home, "board-mode1");
		click(home.sendButton);
		waitUntil(() -> !backend().notices().isEmpty());
		assertEquals("32 true false", notices());
	}

	/** A tap on the lower half of box 102 opens its message popup; its second recipient gets one. */
	private static void sendMessage(HomeActivity home) {
		tap(home, "102", 0.5f, 0.75f, false);
		assertTrue(home.mailBoxPopup.isShowing());
		click(check(home.mailBoxPopup, R.id.menu_list, 1));
		home.mailBoxPopup.messageField.setText("Parcel at the desk");
		click(home.mailBoxPopup.getContentView().findViewById(R.id.btnMenuSend));
	}

	/** Logs in, opens the board from the main menu and draws it once, so the boxes know their size. */
	private static HomeActivity openBoard(String user, String password) throws Exception {
		Intent next = open(menu(user, password), R.id.btn_mailboxes);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		View decor = home.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		return home;
	}

	/**
	 * Touches the box at the given fractions of its size, once or twice within a double tap's
	 * time: a down and an up dispatched to the list, with the clock moving between them.
	 */
	private static void tap(HomeActivity home, String number, float fx, float fy, boolean twice) {
		MailBoxView view = shown(home).stream().filter(v -> number.equals(v.getMailBox().getBoxNumber())).findFirst().get();
		int[] list = new int[2];
		int[] at = new int[2];
		home.listView.getLocationInWindow(list);
		view.getLocationInWindow(at);
		float x = at[0] - list[0] + view.getWidth() * fx;
		float y = at[1] - list[1] + view.getHeight() * fy;
		for (int i = twice ? 2 : 1; i > 0; i--) {
			long down = SystemClock.uptimeMillis();
			home.listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			home.listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 2 ? 60 : 500));
		}
	}

	/** Clicks as a user can: only a shown, enabled view. */
	private static void click(View view) {
		assertTrue(view.isShown() && view.isEnabled());
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<MailBoxView> shown(HomeActivity home) {
		List<MailBoxView> views = new ArrayList<MailBoxView>();
		for (int i = 0; i < home.listView.getChildCount(); i++) {
			for (int id : home.adapter.getSlotIds()) {
				MailBoxView view = (MailBoxView) home.listView.getChildAt(i).findViewById(id);
				if (view.getVisibility() == View.VISIBLE && view.getMailBox() != null) {
					views.add(view);
				}
			}
		}
		return views;
	}

	private static String shownNumbers(HomeActivity home) {
		return numbers(shown(home).stream().map(MailBoxView::getMailBox).collect(Collectors.toList()));
	}

	private static String numbers(List<MailBox> boxes) {
		return boxes.stream().map(MailBox::getBoxNumber).collect(Collectors.joining(","));
	}

	private static CheckBox check(PopupWindow popup, int listId, int row) {
		return (CheckBox) ((ListView) popup.getContentView().findViewById(listId)).getChildAt(row);
	}


	/** The notices the backend recorded, as "account mail package", in the order sent. */
	private static String notices() {
		return backend().notices().stream().map(n -> n.accountId() + " " + n.mail() + " " + n.pkg())
				.collect(Collectors.joining(","));
	}
}
