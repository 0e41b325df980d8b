/*
 * Walks the pick-up flow from the package list of box 102 through the signature screen and checks
 * both the screens and what the shared test backend records. openPackages opens the list, and
 * openSignature saves the selection and returns the intent for SignatureActivity, which each test
 * builds itself with Robolectric. sign feeds one touch stroke, and submitAndConfirm sends it and
 * accepts the success dialog. The backend marks signed packages picked, so within one test later
 * lists and pickedIds() reflect the earlier signatures. Native graphics mode makes the pad's
 * drawing produce real bitmaps.
 */
package com.ixlelio.smartalert2020.activity;

import static com.ixlelio.smartalert2020.TestSupport.backend;
import static com.ixlelio.smartalert2020.TestSupport.menu;
import static com.ixlelio.smartalert2020.TestSupport.open;
import static com.ixlelio.smartalert2020.TestSupport.savePng;
import static com.ixlelio.smartalert2020.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.SmartalertTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mailroom.MailroomBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.PackageEntry;

/**
 * Handing over the packages of box 102 (three unpicked: ids 2, 3, 4) against a signature.
 */
@RunWith(SmartalertTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickupSignatureTest {

	@Test
	public void signedPackagesArePickedAndTheLastSignatureReturnsToTheMenu() throws Exception {
		PackageListActivity list = openPackages("102");
		ListView packages = (ListView) list.findViewById(R.id.package_list);
		assertEquals(3, packages.getAdapter().getCount());
		// Items 0 and 1 are packages 2 and 3, as the signature recorded below shows; clicking them
		// selects both for one signature.
		shadowOf(packages).performItemClick(0);
		shadowOf(packages).performItemClick(1);
		Intent started = openSignature(list);
		// Robolectric does not start the next activity by itself, so the pad is built from the
		// captured intent.
		SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, started).setup().get();
		sign(pad);
		submitAndConfirm(pad);
		assertTrue(pad.isFinishing());
		// The backend keeps one Signature per accepted upload, with the selected ids in list order
		// and a non-empty image.
		assertEquals(List.of(2, 3), backend().signatures().get(0).packageIds());
		assertTrue(backend().signatures().get(0).image().length > 0);
		assertEquals(List.of(2, 3), pickedIds());

		// The pad's OK result is handed to the list by hand; afterwards the list must show only
		// package 4, the one still unpicked.
		shadowOf(list).receiveResult(started, Activity.RESULT_OK, new Intent());
		// Runs whatever the result posted to the main looper before the adapter is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, packages.getAdapter().getCount());
		assertEquals("4", ((PackageEntry) packages.getAdapter().getItem(0)).getRequestId());
		shadowOf(packages).performItemClick(0);
		SignatureActivity last = Robolectric.buildActivity(SignatureActivity.class, openSignature(list)).setup().get();
		sign(last);
		submitAndConfirm(last);
		assertEquals(List.of(2, 3, 4), pickedIds());
		// Signing for the last unpicked package must end the flow at MainActivity rather than back
		// at the list.
		assertEquals(MainActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signatureAndItsFlippedSideAreSaved() throws Exception {
		PackageListActivity list = openPackages("102");
		// Item 2 is the third of the three unpicked packages; the back of the pad later lists just
		// this one entry.
		shadowOf((ListView) list.findViewById(R.id.package_list)).performItemClick(2);
		SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, openSignature(list)).setup().get();
		sign(pad);
		savePng(pad, "signature");

		// Each half of the flip takes 500 ms; the panels swap between them.
		pad.rotateLeftButton.performClick();
		// Advancing 600 ms twice covers both halves with room to spare, so the checks below see
		// the back after the second half has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.VISIBLE, pad.backPanel.getVisibility());
		assertEquals(View.VISIBLE, pad.rotateRightButton.getVisibility());
		assertEquals("Main Street Mailroom", pad.nameLabel.getText().toString());
		// The back lists the package signed for under the store's name.
		assertEquals(1, pad.entryList.getAdapter().getCount());
		savePng(pad, "signature_flipped");
	}

	@Test
	public void expiredSessionOnSubmitLeadsToLogin() throws Exception {
		PackageListActivity list = openPackages("102");
		shadowOf((ListView) list.findViewById(R.id.package_list)).performItemClick(0);
		SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, openSignature(list)).setup().get();
		sign(pad);
		// Sessions are dropped after signing but before submit, so only the upload meets the
		// expired session.
		backend().expireSessions();
		pad.submitButton.performClick();
		waitUntil(() -> dialog() != null);
		// The failure is reported with the generic error string, and the backend must hold no
		// signature afterwards.
		assertEquals(pad.getString(R.string.error), String.valueOf(shadowOf(dialog()).getMessage()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
		assertTrue(backend().signatures().isEmpty());
	}

	@Test
	public void clearedPadIsNotSentAndEmptyIdsAreNotJoined() throws Exception {
		PackageListActivity list = openPackages("102");
		shadowOf((ListView) list.findViewById(R.id.package_list)).performItemClick(0);
		SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, openSignature(list)).setup().get();
		sign(pad);
		// Clearing must bring the hint back, and submitting an empty pad must not create an upload
		// task, so submitTask stays null.
		pad.clearButton.performClick();
		assertTrue(pad.hintView.isShown());
		pad.submitButton.performClick();
		assertNull(pad.submitTask);

		// joinPackageIds skips empty and null ids and ends each kept id with a comma: "2", "",
		// null, "4" give "2,4,". On the backend side String.split drops the trailing empty piece,
		// so the last comma names no package.
		pad.entries = new ArrayList<PackageEntry>(List.of(entry("2"), entry(""), entry(null), entry("4")));
		assertEquals("2,4,", pad.joinPackageIds());
	}

	/**
	 * Logs in as the clerk, asks the main menu for the box and opens its package list.
	 */
	private static PackageListActivity openPackages(String box) throws Exception {
		MainActivity main = menu("clerk", "mail123");
		((EditText) main.findViewById(R.id.box_number_input)).setText(box);
		Intent next = open(main, R.id.btn_pick_up);
		assertEquals(PackageListActivity.class.getName(), next.getComponent().getClassName());
		PackageListActivity list = Robolectric.buildActivity(PackageListActivity.class, next).setup().get();
		// Drains the main looper so work posted during setup is done before the caller counts
		// items.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Saves the selection, which opens the signature screen for it.
	 */
	private static Intent openSignature(PackageListActivity list) {
		list.findViewById(R.id.save_btn).performClick();
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/**
	 * Draws one stroke across the pad.
	 */
	private static void sign(SignatureActivity pad) {
		View view = pad.signatureView;
		// All events share one down time and are 20 ms apart: down at the first point, moves
		// through the middle three, up at the last.
		long t = SystemClock.uptimeMillis();
		float[][] points = { { 40, 120 }, { 90, 60 }, { 140, 150 }, { 200, 70 }, { 260, 130 } };
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, points[i][0], points[i][1], 0));
		}
		// Idles the main looper so the stroke is fully handled before submitAndConfirm checks that
		// the hint is gone.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends the signature and confirms the success dialog.
	 */
	private static void submitAndConfirm(SignatureActivity pad) {
		// A drawn stroke must have hidden the hint; a cleared pad does not upload, as
		// clearedPadIsNotSentAndEmptyIdsAreNotJoined shows.
		assertFalse(pad.hintView.isShown());
		pad.submitButton.performClick();
		waitUntil(() -> dialog() != null);
		assertEquals(pad.getString(R.string.msg_upload_successful), String.valueOf(shadowOf(dialog()).getMessage()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Forgets the recorded dialogs, so the next wait on dialog() does not find this success
		// dialog and return at once.
		ShadowAlertDialog.reset();
	}

	private static List<Integer> pickedIds() {
		// The ids of box 102 that the backend now holds as picked, in the backend's list order.
		return backend().packages().stream().filter(p -> p.box().equals("102") && p.picked())
				.map(MailroomBackend.Package::id).toList();
	}

	private static PackageEntry entry(String id) {
		PackageEntry entry = new PackageEntry();
		entry.setPackageId(id);
		return entry;
	}

	/**
	 * The latest alert, leaving out the progress dialog shown while the upload runs.
	 */
	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a subclass of AlertDialog, so without this check the progress dialog
		// would be returned and waitUntil would stop before the result alert appears.
		return dialog instanceof ProgressDialog ? null : dialog;
	}
}
