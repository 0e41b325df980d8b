package com.ixlelio.smartalert2020.activity;

import static com.ixlelio.smartalert2020.TestSupport.backend;
import static com.ixlelio.smartalert2020.TestSupport.dialogMessage;
import static com.ixlelio.smartalert2020.TestSupport.menu;
import static com.ixlelio.smartalert2020.TestSupport.nextScreen;
import static com.ixlelio.smartalert2020.TestSupport.open;
import static com.ixlelio.smartalert2020.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.SmartalertTestRunner;

import java.io.OutputStream;
import java.util.List;

import mailroom.MailroomBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AccountSyncParser;
import unnamed.LoadingDialog;
import unnamed.MailboxState;

/**
 * Logging a package against the stand-in backend (clerk, position 1, boxes 100 to 199), and the
 * rules of the form: barcode patterns, carrier detection and completeness.
 */
@RunWith(SmartalertTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogPackageTest {
	// A USPS number of 28 digits; the scanner reads it behind "420" and a ZIP code.
	private static final String USPS = "9205511234567890123456789012";

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	@Test
	public void scannedPackageWithSuggestedBoxAndPhotoIsLogged() throws Exception {
		LogPackageActivity form = openForm();
		scan(form, "42010001" + USPS);
		assertEquals("USPS", form.shipperField.getText().toString());

		// The box is typed, then taken from the suggestions.
		form.mailboxField.setText("101");
		form.mailboxAdapter.getFilter().filter("101");
		waitUntil(() -> form.mailboxAdapter.getCount() == 1);
		form.mailboxField.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("101 Ann Lee", form.mailboxField.getText().toString());

		// The camera writes its photo to the uri it is given.
		form.thumbnailView1.performClick();
		form.photoPopup.getContentView().findViewById(R.id.takePhotoButton).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = form.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, form.checkMark1.getVisibility());

		// Back only closes the carrier list; the photo stays.
		long now = SystemClock.uptimeMillis();
		form.shipperField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, form.dropdownLayout.getVisibility());
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, form.dropdownLayout.getVisibility());

		submit(form);
		waitUntil(() -> backend().packages().size() == 6);
		MailroomBackend.Package logged = backend().packages().get(5);
		assertEquals(USPS, logged.tracking());
		assertEquals("USPS", logged.shipper());
		assertEquals("101", logged.box());
		assertEquals("m11", logged.recipients().get(0).mapping());
		assertTrue(logged.image1().length > 0);
		// A logged package clears the form.
		waitUntil(() -> form.barcodeField.getText().length() == 0);
	}

	@Test
	public void sharedBoxRecordsTheRecipientPickedFromItsAccounts() throws Exception {
		LogPackageActivity form = openForm();
		openPicker(form);
		ListView recipients = (ListView) form.recipientPicker.getContentView().findViewById(R.id.recipient_list);
		assertEquals(3, recipients.getChildCount());
		CheckBox cara = (CheckBox) recipients.getChildAt(1);
		assertEquals("Cara Diaz", cara.getText().toString());
		cara.performClick();

		submit(form);
		waitUntil(() -> backend().packages().size() == 6);
		MailroomBackend.Package logged = backend().packages().get(5);
		assertEquals("102", logged.box());
		assertEquals("UPS", logged.shipper());
		assertEquals(List.of("m22"), logged.recipients().stream().map(MailroomBackend.Account::mapping).toList());
	}

	/** A rotation keeps the screen, and the recipient picker open on it is shown again. */
	@Test
	public void rotationKeepsTheFormAndItsPicker() throws Exception {
		Intent next = open(menu("clerk", "mail123"), R.id.btn_log_package);
		ActivityController<LogPackageActivity> controller = Robolectric.buildActivity(LogPackageActivity.class, next).setup();
		LogPackageActivity form = controller.get();
		openPicker(form);

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(form, controller.get());
		waitUntil(() -> form.recipientPicker.isShowing());
		assertEquals("1Z999AA10123456800", form.barcodeField.getText().toString());
	}

	@Test
	public void boxOutOfRangeOrNotANumberIsRefusedAndTheFormKept() throws Exception {
		LogPackageActivity form = submitUntilDialog("1Z999AA10123456800", "250");
		assertEquals("MailBox value must between 100 and 199", dialogMessage());
		assertEquals("250", form.mailboxField.getText().toString());
		assertEquals("1Z999AA10123456800", form.barcodeField.getText().toString());

		ShadowAlertDialog.reset();
		form.mailboxField.setText("1a2");
		submit(form);
		assertEquals(form.getString(R.string.tip_invalid_mailbox_number), dialogMessage());
		assertEquals("1a2", form.mailboxField.getText().toString());
		assertEquals(5, backend().packages().size());
	}

	/** A box that no account holds is looked up, the loading dialog closes and the form stays. */
	@Test
	public void boxWithNoRecipientIsSaidAndTheFormKept() throws Exception {
		LogPackageActivity form = submitUntilDialog("4455667700", "160");
		assertEquals(form.getString(R.string.tip_invalid_recipent_recipient_number), dialogMessage());
		assertNull(LoadingDialog.dialog);
		assertEquals("4455667700", form.barcodeField.getText().toString());
		assertEquals("160", form.mailboxField.getText().toString());
		assertEquals(5, backend().packages().size());
	}

	/** An expired session when the package is sent leads back to login. */
	@Test
	public void expiredSessionOnSubmitLeadsToLogin() throws Exception {
		LogPackageActivity form = openForm();
		scan(form, "1Z999AA10123456800");
		form.mailboxField.setText("101");
		backend().expireSessions();
		submit(form);
		waitUntil(() -> dialogMessage() != null);
		assertEquals(form.getString(R.string.tip_failed_use_unregistered_barcode), dialogMessage());
		shadowOf(form).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen(form).getComponent().getClassName());
	}

	@Test
	public void scansAreTrimmedByTheFirstPatternTheyFit() throws Exception {
		LogPackageActivity form = openForm();
		scan(form, "42010001" + USPS);
		assertEquals(USPS, form.barcodeField.getText().toString());
		// 32 digits: 16 skipped, 12 kept, 4 dropped.
		scan(form, "1111111111111111" + "794644790132" + "2222");
		assertEquals("794644790132", form.barcodeField.getText().toString());
		scan(form, "1Z999AA10123456784");
		assertEquals("1Z999AA10123456784", form.barcodeField.getText().toString());
	}

	@Test
	public void carrierIsDetectedByTheLoadedRulesUnlessPickedFromTheList() throws Exception {
		LogPackageActivity form = openForm();
		assertEquals("UPS", form.detectCarrier("1z 999aa1 0123456784"));
		assertEquals("FedEX", form.detectCarrier("794644790132"));
		assertEquals("USPS", form.detectCarrier("EA123456789US"));
		assertEquals("DHL", form.detectCarrier("1234567890"));
		assertEquals("Certified Mail", form.detectCarrier("70123456789012345678"));
		assertEquals("Others", form.detectCarrier("ABC"));

		// A scan that fits no rule gives "Others", which the next scan may replace.
		scan(form, "ABC");
		assertEquals("Others", form.shipperField.getText().toString());
		scan(form, "794644790132");
		assertEquals("FedEX", form.shipperField.getText().toString());

		// A carrier picked from the list, which a touch on the shipper field opens, stays.
		long now = SystemClock.uptimeMillis();
		form.shipperField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, form.dropdownLayout.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(form.carrierListView).performItemClick(3);
		assertEquals("DHL", form.shipperField.getText().toString());
		scan(form, "1Z999AA10123456784");
		assertEquals("DHL", form.shipperField.getText().toString());
	}

	/** The reply's file name is not taken for its status. */
	@Test
	public void replyStatusStandsBesideItsFileName() throws Exception {
		MailboxState reply = AccountSyncParser.getInstance()
				.parseQueryResult("<Result><Status>success</Status><FileName>image_1.jpg</FileName></Result>");
		assertEquals("success", reply.getStatus());
	}

	@Test
	public void submitIsEnabledOnlyWithBarcodeShipperAndBox() throws Exception {
		LogPackageActivity form = openForm();
		assertFalse(form.submitButton.isEnabled());
		form.barcodeField.setText("<&>");
		form.shipperField.setText("UPS");
		form.mailboxField.setText("101");
		// The barcode is judged after the filter, which leaves nothing of it.
		assertFalse(form.isFormComplete());
		assertFalse(form.submitButton.isEnabled());
		form.barcodeField.setText("1Z999AA10123456784");
		assertTrue(form.submitButton.isEnabled());
		form.mailboxField.setText("<>");
		assertFalse(form.submitButton.isEnabled());
		form.mailboxField.setText("101");
		form.shipperField.setText(" ");
		assertFalse(form.submitButton.isEnabled());
	}

	/**
	 * Logs in as the clerk and opens the form from the main menu.
	 */
	private static LogPackageActivity openForm() throws Exception {
		Intent next = open(menu("clerk", "mail123"), R.id.btn_log_package);
		assertEquals(LogPackageActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LogPackageActivity.class, next).setup().get();
	}

	/**
	 * Opens the form, enters the barcode and the box, submits and waits for the dialog it gives.
	 */
	private static LogPackageActivity submitUntilDialog(String barcode, String box) throws Exception {
		LogPackageActivity form = openForm();
		scan(form, barcode);
		form.mailboxField.setText(box);
		submit(form);
		waitUntil(() -> dialogMessage() != null);
		return form;
	}

	/**
	 * Types the shared box 102 and opens its recipient picker with the confirm button.
	 */
	private static void openPicker(LogPackageActivity form) {
		scan(form, "1Z999AA10123456800");
		form.mailboxField.setText("102");
		waitUntil(() -> form.confirmButton.isClickable());
		form.confirmButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.recipientPicker.isShowing());
	}

	/**
	 * Opens the scanner and hands back what it read.
	 */
	private static void scan(LogPackageActivity form, String read) {
		form.barcodeScanButton.performClick();
		ShadowActivity.IntentForResult scanner = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
		assertEquals(4, scanner.requestCode);
		shadowOf(form).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", read));
	}

	/**
	 * Presses Submit, which the form has enabled. A typed box was already looked up among the
	 * accounts as it was typed, so this one press sends.
	 */
	private static void submit(LogPackageActivity form) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.submitButton.isEnabled());
		form.submitButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
