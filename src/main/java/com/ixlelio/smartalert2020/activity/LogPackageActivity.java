/*
 * Drives a one-screen form for logging a received package, with barcode, shipper, mailbox and
 * sender fields plus up to two photos, and sends it to the server on a worker thread. The back and
 * next buttons and the touch listener move focus between the fields. Each step updates the prompt
 * label, the carrier dropdown and the next, done and submit buttons. A scanned barcode is trimmed
 * by regular expressions and then matched against carrier rules to fill in the shipper. The
 * mailbox text resolves either to an account suggestion or to matching entries in allAccounts, and
 * when a box has several matches the user picks recipients in the popup before sending. Worker
 * threads reach the views only by posting message codes to uiHandler, which shows the outcome and
 * clears the form.
 */
package com.ixlelio.smartalert2020.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.application.SmartalertApplication;
import com.ixlelio.smartalert2020.entity.AccountEntity;
import com.google.zxing.client.android.CaptureActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AccountSuggestAdapter;
import unnamed.AppConstants;
import unnamed.BitmapUtils;
import unnamed.CarrierAdapter;
import unnamed.CarrierRule;
import unnamed.DialogUtils;
import unnamed.ImageFileManager;
import unnamed.IntentFactory;
import unnamed.LoadingDialog;
import unnamed.MailBoxPopup;
import unnamed.MailboxState;
import unnamed.PackageApiClient;
import unnamed.PermissionChecker;
import unnamed.RecipientEntry;

/**
 * Serves as the click listener for every button, thumbnail and check mark that initViews wires up;
 * onClick dispatches on the view id.
 */
public class LogPackageActivity extends Activity implements View.OnClickListener {

	/**
	 * Suggestions passed in the launching intent under "Prompter". They back the mailbox
	 * autocomplete adapter, and onCreate swaps in an empty list when the extra is absent so the
	 * adapter never receives null.
	 */
	public ArrayList<AccountEntity> accountSuggestions;

	/**
	 * Carrier rules from the intent extra "express"; when this is null, detectCarrier always
	 * answers "Others".
	 */
	public ArrayList<CarrierRule> carrierRules;

	/**
	 * A new popup is built on every showPhotoPopup call; the camera, gallery and cancel handlers
	 * dismiss whichever instance is current.
	 */
	public PopupWindow photoPopup;
	public Button backButton;
	public Button nextButton;
	public Button homeButton;
	public Button submitButton;
	public Button doneButton;
	public EditText shipperField;
	public EditText senderField;
	public EditText barcodeField;
	/**
	 * Takes focus while the photo chooser is open so that no form field keeps focus behind it.
	 */
	public EditText hiddenField;
	public ImageView thumbnailView1;
	public ImageView thumbnailView2;

	/**
	 * A check mark is visible while its slot holds a saved photo; tapping it puts the slot back to
	 * its default stream name and camera icon.
	 */
	public ImageView checkMark1;
	public ImageView checkMark2;

	public Button confirmButton;

	public TextView promptLabel;
	public ImageButton barcodeScanButton;
	public FrameLayout dropdownLayout;
	public FrameLayout overlayLayout;
	public ListView carrierListView;

	/**
	 * Stream names handed to the upload calls. They keep these defaults until showPickedImage
	 * replaces them with new names from imageFiles, and tapping a check mark restores the default.
	 */
	public String imageStream1Name = "imageStream1";
	public String imageStream2Name = "imageStream2";
	/**
	 * Set just before the camera or gallery is launched, and also by onResume when the barcode
	 * field has focus.
	 */
	public boolean returningFromPicker = false;

	/**
	 * Set by onPause and cleared only in onCreate, so once the activity has paused, every later
	 * onResume sees true.
	 */
	public boolean paused = false;

	/**
	 * Picks which thumbnail and stream name showPickedImage fills; the two camera button clicks
	 * set it.
	 */
	public boolean pickingFirstImage = true;

	public AutoCompleteTextView mailboxField;
	public AccountEntity account;
	public AccountSuggestAdapter mailboxAdapter;
	/**
	 * Recipients whose box number equals the typed mailbox. lookupMailbox, the lookup thread in
	 * submitForm and the prompt dialog in handler case 301 rebuild it, and a mailbox edit clears
	 * it. Its size decides between sending directly and asking the user to choose recipients in
	 * the picker.
	 */
	public List<RecipientEntry> matchedRecipients;
	/**
	 * Full account list from the "Prompter1" extra, replaced in onCreate; every lookup scans it
	 * linearly for an exact box number match.
	 */
	public ArrayList<AccountEntity> allAccounts = new ArrayList<AccountEntity>();

	/**
	 * Created in initViews. clearForm and handler cases 302 to 308 use it without a null check, so
	 * they depend on initViews having run.
	 */
	public MailBoxPopup recipientPicker = null;

	/**
	 * Carrier taken from the dropdown or detected from the barcode. updateShipper recomputes it
	 * only while it is empty or "Others", so a carrier picked by hand stays until a handled server
	 * reply sets it back to "".
	 */
	public String shipperName = "";
	/**
	 * File name reserved for a camera capture; request 1 in onActivityResult reads the photo back
	 * from this same file.
	 */
	public String imageStreamName = "imageStream";
	public SmartalertApplication app;
	/**
	 * Holds the temporary image files. They are cleared on destroy, on returning to MainActivity,
	 * on BACK and in clearForm.
	 */
	public ImageFileManager imageFiles;

	/**
	 * Request codes: 1 is the camera capture into imageStreamName's file, 2 is the gallery pick, 4
	 * is the barcode scanner. Each case passes through to super afterwards.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				showPickedImage(FileProvider.getUriForFile(this
						.getApplicationContext(), this
						.getApplicationContext().getPackageName()
						+ ".fileProvider", imageFiles.getFile(imageStreamName)));
			} else {
				showPickedImage(Uri.fromFile(imageFiles.getFile(imageStreamName)));
			}
			break;

		case 4:
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("scan_result");
				// Each pattern must match the whole scanned string, and group 1 keeps only an
				// inner run of digits. For example, the third pattern takes 32 digits, drops the
				// first 16 and the last 4, and keeps the middle 12. The second takes 34 digits and
				// keeps the last 14. The first needs "420", then five digits, then a group that
				// starts with 9 followed by one of 1 to 5.
				String[] patterns = {
						"\\b420\\d{5}(9[12345]\\d{2}?\\d{4}?\\d{4}?\\d{4}?\\d{4}?\\d{2,12})\\b",
						"\\b\\d{20}(\\d{14})\\b",
						"\\b\\d{16}(\\d{12})\\d{4}\\b"
				};

				// The patterns are tried in order, and the first full match writes group 1 and
				// stops the loop. Each miss writes the raw contents, so if nothing matches the
				// field ends up holding the unmodified scan.
				for (String patternString : patterns) {
					Pattern pattern = Pattern.compile(patternString);
					Matcher m = pattern.matcher(contents);
					if (m.matches()) {
						barcodeField.setText(m.group(1));
						break;
					} else {
						barcodeField.setText(contents);
					}
				}
				// Runs carrier detection on the new barcode; it only has an effect while no
				// carrier has been chosen or the carrier is "Others".
				updateShipper();
				// The field becomes clickable again on both a successful scan and a cancelled one.
				barcodeField.setClickable(true);
			} else if (resultCode == RESULT_CANCELED) {
				barcodeField.setClickable(true);
			}
			break;
		case 2:
			// A cancelled gallery pick can return null data; otherwise getData() gives
			// showPickedImage the content URI of the chosen image.
			if (data != null) {
				showPickedImage(data.getData());
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The addon id is the next button and previous is the back button; moveFocus steps along
		// the order barcode, shipper, mailbox, sender.
		case R.id.addon:
			moveFocus(true);
			break;
		case R.id.previous:
			moveFocus(false);
			break;
		// The done button and the submit button both lead to the same submitForm path.
		case R.id.passedflagButton:
		case R.id.submitButton:
			submitForm();
			break;
		case R.id.scanButton:
			// The overlay is shown and the dropdown hidden before the scanner starts. Setting
			// TYPE_NULL and clearing the text keeps the keyboard away and leaves the scanner
			// result as the field's only content.
			barcodeField.requestFocus();
			overlayLayout.setVisibility(View.VISIBLE);

			if (dropdownLayout.getVisibility() == View.VISIBLE) {
				dropdownLayout.setVisibility(View.GONE);
			}
			barcodeField.setInputType(InputType.TYPE_NULL);
			barcodeField.setText("");
			disappearKeyBoard(this.getWindow().peekDecorView());

			Intent scanIntent = new Intent(this, CaptureActivity.class);

			startActivityForResult(scanIntent, 4);
			break;
		case R.id.cameraButton1:
			// The popup is built fresh each time and then pinned to the bottom centre of
			// logLayout.
			pickingFirstImage = true;
			showPhotoPopup();
			photoPopup.showAtLocation((View) findViewById(R.id.logLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.cameraButton2:
			pickingFirstImage = false;
			showPhotoPopup();
			photoPopup.showAtLocation((View) findViewById(R.id.logLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.checkMark1:
			// Restores the default stream name, so the upload no longer refers to the file that
			// was saved for this slot.
			imageStream1Name = "imageStream1";
			thumbnailView1
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.camera_icon));
			checkMark1.setVisibility(View.INVISIBLE);
			break;
		case R.id.checkMark2:
			imageStream2Name = "imageStream2";
			thumbnailView2
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.camera_icon));
			checkMark2.setVisibility(View.INVISIBLE);
			break;

		case R.id.confirmButton:
			// Opens the recipient picker over the current matchedRecipients, anchored to the
			// confirm button; selectionConfirmed records that the choice has been offered.
			dropdownLayout.setVisibility(View.GONE);
			disappearKeyBoard(this.getWindow().peekDecorView());
			if (recipientPicker != null) {
				selectionConfirmed = true;
				recipientPicker.setRecipients(matchedRecipients);
				recipientPicker.show(confirmButton);
			}
			break;
		case R.id.returnButton:
			// Discards pending images before returning to MainActivity with the slide-down
			// animation.
			imageFiles.clear();
			disappearKeyBoard(this.getWindow().peekDecorView());
			startActivity(IntentFactory.getInstance().createIntent(this, MainActivity.class));
			overridePendingTransition(R.anim.play_translate_down_in,
					R.anim.play_translate_down_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the request to the view's message queue, so it runs after any focus change already
	 * queued ahead of it.
	 */
	public static void popKeyboard(final View aView) {
		aView.post(new Runnable() {
			public void run() {
				InputMethodManager mgr = (InputMethodManager) aView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(aView, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * An open recipient picker is dismissed and reopened one second later through message 312. The
	 * Timer runs on its own thread, which is why the reopen goes through uiHandler.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (recipientPicker != null && recipientPicker.isShowing()) {
			recipientPicker.dismiss();
			new Timer().schedule(new TimerTask() {
				public void run() {
					uiHandler.sendEmptyMessage(312);
				}
			}, 1000L);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unchecked cast: the extra has to be an ArrayList of CarrierRule, or the cast fails at
		// this point.
		carrierRules = (ArrayList<CarrierRule>) this.getIntent()
				.getSerializableExtra("express");

		accountSuggestions = this.getIntent().getParcelableArrayListExtra(
				"Prompter");

		allAccounts = this.getIntent().getParcelableArrayListExtra("Prompter1");

		if (accountSuggestions == null) {
			accountSuggestions = new ArrayList<AccountEntity>();
		}

		paused = false;
		setContentView(R.layout.log_package_view);

		app = (SmartalertApplication) this.getApplication();

		imageFiles = new ImageFileManager();

		dropdownLayout = (FrameLayout) this.findViewById(R.id.dropdown);

		overlayLayout = (FrameLayout) this.findViewById(R.id.formOverlay);
		// The form overlay starts out visible; the touch listener and the scan button show it
		// again after the photo chooser hides it.
		overlayLayout.setVisibility(View.VISIBLE);

		// initViews has to run before anything touches the view fields, and it is also what
		// creates recipientPicker.
		initViews();

		// Loads preference defaults; passing false keeps any values the user has already set.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

	}

	@Override
	public void onDestroy() {
		imageFiles.clear();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDropdownShown = dropdownLayout.getVisibility() == View.VISIBLE;

		// Treats any nonzero softInputMode in the window attributes as a shown keyboard; this
		// reads the window's configured mode, not the live keyboard state.
		boolean isKeyboardShown = this.getWindow().getAttributes().softInputMode != 0;

		// BACK is handled here and is not passed to super.onKeyDown. MainActivity is only started,
		// and pending images discarded, when the keyboard flag is set and the carrier list is
		// closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isKeyboardShown
					&& dropdownLayout.getVisibility() != View.VISIBLE) {
				imageFiles.clear();
				startActivity(IntentFactory.getInstance().createIntent(this, MainActivity.class));
				overridePendingTransition(R.anim.play_translate_down_in,
						R.anim.play_translate_down_out);
			}
			if (isDropdownShown)
				dropdownLayout.setVisibility(View.GONE);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		// BACK always returns false and never reaches super, so this method never finishes the
		// activity.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a pause, a barcode field that still holds focus sets returningFromPicker.
		if (paused) {
			if (barcodeField.hasFocus()) {
				returningFromPicker = true;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public boolean selectionConfirmed = false;

	/**
	 * Created while the activity's fields are initialised on the main thread, so every message is
	 * handled there. Worker threads and the Timer post codes to it and never touch views
	 * themselves.
	 */
	public Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Code 301 is sent by submitTask once matchInfo holds the server reply. A null prompt
			// means the send has finished: the outcome is shown and the form is cleared. A
			// non-null prompt appears in a dialog whose OK rebuilds the recipient list and opens
			// the picker.
			case 301:
				if (matchInfo != null) {
					if (matchInfo.getPrompt() == null) {
						// A code of -1, or selected position 2 or 5, goes to the else branch
						// below. Otherwise positions 3 and 4 continue to status handling, and
						// every other position gets the range alert. For example, code 0 with
						// position 1 shows "MailBox value must between min and max" and stops.
						if (matchInfo.getCode() != -1
								&& app.getSelectedPosition() != 2
								&& app.getSelectedPosition() != 5) {
							if (app.getSelectedPosition() != 3
									&& app.getSelectedPosition() != 4) {
								int minBox = matchInfo.getMinBox();
								int maxBox = matchInfo.getMaxBox();
								mailboxField.requestFocus();
								DialogUtils.showAlert(LogPackageActivity.this,
										"MailBox value must between " + minBox
												+ " and " + maxBox,
										resetListener);
								// This break skips clearForm, so the entries stay on screen for
								// the user to correct the mailbox.
								break;
							}
							// A non-null error means the send failed; it is reported as a long
							// toast at the top of the screen.
							if (matchInfo.getError() == null) {
								// An "invalid" status leads to the login prompt, "success"
								// disables the confirm button and shows a toast, and any other
								// status shows the server's message.
								if ("invalid".equals(matchInfo.getStatus())) {
									showLoginPrompt();
								} else if ("success".equals(matchInfo
										.getStatus())) {
									confirmButton.setClickable(false);
									confirmButton
											.setBackgroundResource(R.drawable.btn_occupied_background);
									shipperName = "";
									Toast.makeText(LogPackageActivity.this,
											R.string.txt_recognize_barcode,
											Toast.LENGTH_SHORT).show();
								} else {
									shipperName = "";
									DialogUtils.showAlert(
											LogPackageActivity.this,
											matchInfo.getMessage());
								}

							} else {
								Resources resource = getResources();
								Toast tempToast = Toast
										.makeText(
												getApplicationContext(),
												resource.getString(R.string.tip_failed_to_send_pkg_info),
												Toast.LENGTH_LONG);
								tempToast.setGravity(Gravity.TOP, 0, 0);
								tempToast.show();

							}
						} else {
							if (matchInfo.getError() == null) {
								if ("invalid".equals(matchInfo.getStatus())) {
									showLoginPrompt();
								} else if ("success".equals(matchInfo
										.getStatus())) {
									shipperName = "";
									Toast.makeText(LogPackageActivity.this,
											R.string.txt_recognize_barcode,
											Toast.LENGTH_SHORT).show();
								} else {
									shipperName = "";
									DialogUtils.showAlert(
											LogPackageActivity.this,
											matchInfo.getMessage());
								}
							} else {
								Resources resource = getResources();
								Toast tempToast = Toast
										.makeText(
												getApplicationContext(),
												resource.getString(R.string.tip_failed_to_send_pkg_info),
												Toast.LENGTH_LONG);
								tempToast.setGravity(Gravity.TOP, 0, 0);
								tempToast.show();

							}
						}
						// Runs after every outcome in this branch, including send failures and the
						// login prompt.
						clearForm();
					}

					else {
						DialogUtils.showAlert(LogPackageActivity.this,
								matchInfo.getPrompt(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										mailboxField.requestFocus();
										confirmButton.setClickable(true);
										confirmButton
												.setBackgroundResource(R.drawable.btn_default_background);
										// Only the text before the first space counts as the box
										// number; for example, "105 A" becomes "105". An empty
										// result leaves matchedRecipients as it was.
										String boxNumber = mailboxField
												.getText().toString().trim();
										if (boxNumber.contains(" ")) {
											boxNumber = boxNumber.substring(0,
													boxNumber.indexOf(" "));
										}
										if (!"".equals(boxNumber)) {
											matchedRecipients = new ArrayList<RecipientEntry>();
											if (matchedRecipients.size() != 0) {
												matchedRecipients.clear();
											}
											RecipientEntry entity;
											for (int i = 0; i < allAccounts
													.size(); i++) {
												if (allAccounts.get(i)
														.getBoxNumber()
														.equals(boxNumber)) {
													entity = new RecipientEntry();
													entity.setUserName(allAccounts.get(i)
															.getUserName());
													entity.setLastName(allAccounts.get(i)
															.getLastName());
													entity.setFirstName(allAccounts.get(i)
															.getFirstName());
													entity.setMapping(allAccounts.get(i)
															.getMapping());
													entity.setSelectedPosition(app
															.getSelectedPosition());
													matchedRecipients
															.add(entity);
												}
											}
										}

										if (recipientPicker != null) {
											selectionConfirmed = true;
											recipientPicker
													.setRecipients(matchedRecipients);
											recipientPicker
													.show(confirmButton);
										}

									}

								});
					}
				}
				break;
			// lookupMailbox sends 302 for several matches and 304 for one; both clear the picker's
			// chosen map and enable the confirm button again.
			case 302:
				recipientPicker.getChoosedMapField().clear();
				confirmButton.setClickable(true);
				confirmButton
						.setBackgroundResource(R.drawable.btn_default_background);
				break;
			// Sent by submitForm's lookup thread when more than one account matched. needsLookup
			// is already false, so calling submitForm again goes on to the picker check.
			case 303:
				LoadingDialog.dismiss();
				recipientPicker.getChoosedMapField().clear();
				confirmButton.setVisibility(View.VISIBLE);
				submitForm();
				break;
			case 304:
				recipientPicker.getChoosedMapField().clear();
				confirmButton.setClickable(true);
				confirmButton
						.setBackgroundResource(R.drawable.btn_default_background);
				break;
			// Sent for one match or for none. On the second submitForm pass, one match is sent
			// straight away and no match brings up the invalid recipient alert.
			case 305:
				LoadingDialog.dismiss();
				recipientPicker.getChoosedMapField().clear();
				confirmButton.setClickable(false);
				confirmButton
						.setBackgroundResource(R.drawable.btn_occupied_background);
				submitForm();
				break;
			// Resets the picker choice and the match list without showing anything to the user.
			case 306:

				recipientPicker.getChoosedMapField().clear();

				confirmButton.setClickable(false);
				confirmButton
						.setBackgroundResource(R.drawable.btn_occupied_background);
				if (matchedRecipients != null) {
					matchedRecipients.clear();
				}
				break;
			// Does the same reset as 306, then alerts about the invalid recipient number;
			// resetListener returns the user to the mailbox field.
			case 307:
				LoadingDialog.dismiss();
				recipientPicker.getChoosedMapField().clear();

				confirmButton.setClickable(false);
				confirmButton
						.setBackgroundResource(R.drawable.btn_occupied_background);
				if (matchedRecipients != null) {
					matchedRecipients.clear();
				}

				mailboxField.requestFocus();
				DialogUtils.showAlert(LogPackageActivity.this,
						R.string.tip_invalid_recipent_recipient_number, resetListener);
				break;
			// Also sets needsLookup, so the next submit looks the box up again, then shows the
			// network toast.
			case 308:
				LoadingDialog.dismiss();
				needsLookup = true;
				recipientPicker.getChoosedMapField().clear();

				confirmButton.setClickable(false);
				confirmButton
						.setBackgroundResource(R.drawable.btn_occupied_background);
				if (matchedRecipients != null) {
					matchedRecipients.clear();
				}

				Toast.makeText(LogPackageActivity.this,
						R.string.tip_network_recovered, Toast.LENGTH_SHORT)
						.show();
				break;
			case 309:
				Toast.makeText(LogPackageActivity.this,
						R.string.tip_network_error, Toast.LENGTH_SHORT).show();
				break;
			case 310:
				Toast.makeText(LogPackageActivity.this,
						R.string.tip_no_network, Toast.LENGTH_SHORT).show();

				break;
			// Reopens the picker after a configuration change, anchored to the confirm button
			// looked up again by id.
			case 312:
				if (recipientPicker != null) {
					recipientPicker.show(findViewById(R.id.confirmButton));
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * submitTask writes this on the worker thread before it posts 301, and only the 301 handler
	 * reads it.
	 */
	public MailboxState matchInfo;

	/**
	 * Used by the invalid mailbox alerts. It forces the next submit to look the box up again and
	 * gives focus and the keyboard back to the mailbox field.
	 */
	public DialogInterface.OnClickListener resetListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			needsLookup = true;
			if (dropdownLayout.getVisibility() == View.VISIBLE) {
				dropdownLayout.setVisibility(View.GONE);
			}
			promptLabel.setText("Enter Mailbox");
			backButton.setEnabled(true);
			mailboxField.requestFocus();
			LogPackageActivity.popKeyboard(mailboxField);
		}

	};

	/**
	 * Returns false so the touch still reaches the field's own handling, such as focus and cursor
	 * placement. Each branch sets the prompt text and enables or disables back and next for the
	 * touched field.
	 */
	public View.OnTouchListener fieldTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int viewId = view.getId();

			overlayLayout.setVisibility(View.VISIBLE);

			switch (viewId) {

			case R.id.input:
				updateNavigation(view);
				setPromptState(view, "Enter Mailbox", true, true);
				updateShipper();
				updateNextButton();
				break;

			// Sender is the last field: the done button takes the place of next, and next is
			// disabled.
			case R.id.wprsence:
				showDoneButton();
				updateNavigation(view);
				setPromptState(view, "Enter Sender", true, false);
				updateShipper();
				break;

			// The keyboard is hidden, and updateNavigation opens the carrier dropdown because this
			// is the shipper field.
			case R.id.datepick:
				disappearKeyBoard(LogPackageActivity.this.getWindow()
						.peekDecorView());
				updateNavigation(view);
				updateShipper();
				setPromptState(view, "Select Shipper", true, true);
				updateShipper();
				updateNextButton();
				break;

			case R.id.barcode:
				if (dropdownLayout.getVisibility() == View.VISIBLE) {
					dropdownLayout.setVisibility(View.GONE);
				}
				// Switching from TYPE_NULL to text input lets the keyboard appear for typing. Back
				// is disabled because the barcode is the first field.
				barcodeField.setInputType(InputType.TYPE_NULL);
				doneButton.setEnabled(false);
				barcodeField.setInputType(InputType.TYPE_CLASS_TEXT);
				popKeyboard(barcodeField);
				setPromptState(view, "Enter BarCode", false, true);
				updateNextButton();
				break;

			default:
				break;
			}

			return false;
		}
	};

	/**
	 * True when the mailbox text no longer equals the selected account's label; submitForm then
	 * resolves the box against allAccounts before sending.
	 */
	public boolean needsLookup = false;

	/**
	 * Keeps lookupMailbox from running twice. FieldWatcher resets it to false before each
	 * refreshLookup, so every mailbox edit can start a lookup.
	 */
	public boolean lookupInProgress = false;

	/**
	 * Called after a handled server reply. Clearing mailboxField fires its FieldWatcher, which
	 * drops the account and sets needsLookup, so the next package starts with an unresolved
	 * mailbox.
	 */
	public final void clearForm() {
		confirmButton.setClickable(false);
		confirmButton
				.setBackgroundResource(R.drawable.btn_occupied_background);
		barcodeField.setText("");
		mailboxField.setText("");
		shipperField.setText("");
		senderField.setText("");
		mailboxField.setText("");
		nextButton.setEnabled(true);
		doneButton.setEnabled(false);
		nextButton.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.GONE);
		mailboxField.setFocusable(true);

		if (dropdownLayout.getVisibility() == View.VISIBLE) {
			dropdownLayout.setVisibility(View.GONE);
		}
		mailboxField.requestFocus();
		// Cleared after the text resets, because the watcher calls that ran during setText also
		// change these flags.
		selectionConfirmed = false;
		lookupInProgress = false;

		if (matchedRecipients != null) {
			matchedRecipients.clear();
		}
		recipientPicker.getChoosedMapField().clear();
		thumbnailView1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.camera_icon));
		thumbnailView2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.camera_icon));

		checkMark1.setVisibility(View.INVISIBLE);
		checkMark2.setVisibility(View.INVISIBLE);
		imageFiles.clear();
		disappearKeyBoard(this.getWindow().peekDecorView());
	}

	/**
	 * Acts only while the done button is hidden: it swaps done in for next and enables or disables
	 * it from isFormComplete.
	 */
	public final void showDoneButton() {
		if (doneButton.getVisibility() == View.GONE) {
			nextButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
			if (isFormComplete()) {
				doneButton.setEnabled(true);
				doneButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.header_background_pressed));
			} else {
				doneButton.setEnabled(false);
				doneButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_background_disabled));
			}
		}
	}

	/**
	 * Mailbox and barcode go through AppConstants.filter before the empty check, while the shipper
	 * is only trimmed; the sender is not required.
	 */
	public boolean isFormComplete() {
		return !AppConstants.filter(mailboxField.getText().toString()
				.trim()).equals("")
				&& !shipperField.getText().toString().trim().equals("")
				&& !AppConstants.filter(barcodeField.getText()
						.toString().trim()).equals("");
	}

	/**
	 * Submit is enabled when the form becomes complete and disabled when it stops being complete.
	 * Done or next is shown depending on whether the sender field has focus. In the complete case,
	 * the done and next swap only happens on the call that actually enables submit.
	 */
	public void updateNextButton() {
		if (isFormComplete()) {
			if (!submitButton.isEnabled()) {
				submitButton.setEnabled(true);
				submitButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.header_background_pressed));
				submitButton.setTextColor(Color.WHITE);
				if (senderField.isFocused()) {
					if (doneButton.getVisibility() == View.GONE) {
						nextButton.setVisibility(View.GONE);
						doneButton.setVisibility(View.VISIBLE);
					}
					doneButton.setEnabled(true);
					doneButton
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.header_background_pressed));
				} else {
					if (nextButton.getVisibility() == View.GONE) {
						nextButton.setVisibility(View.VISIBLE);
						doneButton.setVisibility(View.GONE);
					}
				}
			}

		} else {
			if (submitButton.isEnabled()) {
				submitButton.setEnabled(false);
				submitButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_background_disabled));
				submitButton.setTextColor(Color.GRAY);
			}
			if (senderField.isFocused()) {
				if (doneButton.getVisibility() == View.GONE) {
					nextButton.setVisibility(View.GONE);
					doneButton.setVisibility(View.VISIBLE);
				}
				doneButton.setEnabled(false);
				doneButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.button_background_disabled));
			} else {
				if (nextButton.getVisibility() == View.GONE) {
					doneButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Returns the newly detected name when it recomputed the shipper, otherwise null. For example,
	 * with shipperName "Others" and a barcode that matches a rule, that rule's name fills the
	 * shipper field.
	 */
	public final String updateShipper() {
		if ("".equals(shipperName) || "Others".equals(shipperName)) {
			shipperName = detectCarrier(AppConstants.filter(barcodeField
					.getText().toString().trim()));
			shipperField.setText(shipperName);
			return shipperName;
		}
		return null;
	}

	/**
	 * The lookup only runs while the application reports a connection.
	 */
	public final void refreshLookup() {
		if (app.isConnected()) {
			lookupMailbox();
		}
	}

	/**
	 * The order matches the dropdown rows, because an item click reads carrierNames[position].
	 * "Others" is also what detectCarrier returns and what updateShipper treats as unset.
	 */
	public String[] carrierNames = { "UPS", "FedEX", "USPS", "DHL",
			"Certified Mail", "Others" };

	/**
	 * Shown when the server status is "invalid"; OK starts LoginActivity without finishing this
	 * activity.
	 */
	public final void showLoginPrompt() {
		DialogUtils.showAlert(LogPackageActivity.this,
				R.string.tip_failed_use_unregistered_barcode,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(IntentFactory.getInstance().createIntent(
								LogPackageActivity.this, LoginActivity.class));
					}
				});
	}

	/**
	 * Runs on each mailbox edit through refreshLookup. Text that equals an adapter label uses that
	 * account directly; otherwise the filtered text is matched exactly against box numbers in
	 * allAccounts. Several matches post 302 and one posts 304. With no match, confirm is disabled
	 * and needsLookup stays true.
	 */
	public void lookupMailbox() {
		if (!lookupInProgress) {
			lookupInProgress = true;
			final String mailbox = AppConstants.filter(mailboxField
					.getText().toString().trim());

			String text = mailboxField.getText().toString().trim();
			if (mailboxAdapter.hasLabel(text)) {
				needsLookup = false;
				account = mailboxAdapter.findByLabel(text);
			} else {
				if (!"".equals(mailbox)) {

					matchedRecipients = new ArrayList<RecipientEntry>();
					if (matchedRecipients.size() != 0) {
						matchedRecipients.clear();
					}
					RecipientEntry entity;
					for (int i = 0; i < allAccounts.size(); i++) {
						if (allAccounts.get(i).getBoxNumber().equals(mailbox)) {
							entity = new RecipientEntry();
							entity.setUserName(allAccounts.get(i).getUserName());
							entity.setLastName(allAccounts.get(i).getLastName());
							entity.setFirstName(allAccounts.get(i).getFirstName());
							entity.setMapping(allAccounts.get(i).getMapping());
							entity.setSelectedPosition(app.getSelectedPosition());
							matchedRecipients.add(entity);
						}
					}

					if (matchedRecipients.size() != 0) {
						if (matchedRecipients.size() > 1) {
							uiHandler.sendEmptyMessage(302);
						} else {
							uiHandler.sendEmptyMessage(304);
						}
						needsLookup = false;
					} else {
						confirmButton.setClickable(false);
						confirmButton
								.setBackgroundResource(R.drawable.btn_occupied_background);
					}

				}
			}

		}

	}

	public final void initViews() {

		carrierListView = (ListView) this.findViewById(R.id.list);
		// The adapter is built from carrierNames, so list positions line up with the array indexes
		// used by the click handler.
		carrierListView.setAdapter(new CarrierAdapter(this,
				R.layout.carrier_item, carrierNames));
		carrierListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				String carrier = carrierNames[position];
				shipperName = carrier;
				shipperField.setText(carrier);

			}
		});

		homeButton = (Button) findViewById(R.id.returnButton);

		submitButton = (Button) findViewById(R.id.submitButton);
		// Submit starts out disabled; updateNextButton enables it once the form is complete.
		submitButton.setEnabled(false);
		doneButton = (Button) findViewById(R.id.passedflagButton);

		homeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		mailboxField = (AutoCompleteTextView) findViewById(R.id.input);

		mailboxAdapter = new AccountSuggestAdapter(this, R.layout.account_item,
				accountSuggestions);
		mailboxField.setAdapter(mailboxAdapter);
		mailboxField
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// account is set before setText. When setText fires FieldWatcher, the text
						// then equals the account's label, so the account is kept and needsLookup
						// becomes false.
						account = mailboxAdapter.getAccount(position);
						mailboxField.setText(account.getDisplayLabel().trim());
						confirmButton.setClickable(false);
						confirmButton
								.setBackgroundResource(R.drawable.btn_occupied_background);
						// The focus then moves straight on to the sender field, just as next does
						// from the mailbox.
						lookupInProgress = true;
						showDoneButton();
						nextButton.setEnabled(false);
						popKeyboard(senderField);
						promptLabel.setText("Enter Sender");
						senderField.requestFocus();
					}
				});

		// Suggestions appear after the first typed character.
		mailboxField.setThreshold(1);

		shipperField = (EditText) findViewById(R.id.datepick);
		// With TYPE_NULL the shipper can only be set through the dropdown, and the barcode field
		// stays keyboard-free until it is touched.
		shipperField.setInputType(InputType.TYPE_NULL);
		senderField = (EditText) findViewById(R.id.wprsence);
		barcodeField = (EditText) findViewById(R.id.barcode);
		barcodeField.setInputType(InputType.TYPE_NULL);
		hiddenField = (EditText) findViewById(R.id.input1);

		mailboxField.setBackgroundColor(Color.WHITE);
		shipperField.setBackgroundColor(Color.WHITE);
		senderField.setBackgroundColor(Color.WHITE);
		barcodeField.setBackgroundColor(Color.WHITE);

		barcodeField.setOnTouchListener(fieldTouchListener);
		shipperField.setOnTouchListener(fieldTouchListener);
		mailboxField.setOnTouchListener(fieldTouchListener);
		senderField.setOnTouchListener(fieldTouchListener);

		barcodeField.addTextChangedListener(new BarcodeWatcher());
		shipperField.addTextChangedListener(new FieldWatcher(false));
		// Only the mailbox watcher runs in mailbox mode; the others only refresh the button state.
		mailboxField.addTextChangedListener(new FieldWatcher(true));
		senderField.addTextChangedListener(new FieldWatcher(false));

		thumbnailView1 = (ImageView) findViewById(R.id.cameraButton1);
		thumbnailView2 = (ImageView) findViewById(R.id.cameraButton2);
		checkMark1 = (ImageView) findViewById(R.id.checkMark1);
		checkMark2 = (ImageView) findViewById(R.id.checkMark2);
		thumbnailView1.setOnClickListener(this);
		thumbnailView2.setOnClickListener(this);
		checkMark1.setOnClickListener(this);
		checkMark2.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.previous);
		nextButton = (Button) findViewById(R.id.addon);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		promptLabel = (TextView) findViewById(R.id.field_name);
		barcodeScanButton = (ImageButton) findViewById(R.id.scanButton);
		barcodeScanButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(this);
		// matchedRecipients is still null when this runs; the picker gets real lists later through
		// setRecipients.
		recipientPicker = new MailBoxPopup(this, matchedRecipients);
		// Resets the popup's own showing flag on every dismiss, whether from outside touch or a
		// call to dismiss.
		recipientPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				recipientPicker.setShowing(false);
			}

		});

		// The barcode is the first field of the form.
		barcodeField.requestFocus();

	}

	/**
	 * Handles form submission
	 */
	public Runnable submitTask = new Runnable() {

		// Runs on a worker thread started by submitForm, while the loading dialog is shown. It
		// picks one of three API calls based on whether an account was resolved and on the
		// selected position. It stores the reply in matchInfo, closes the dialog and posts 301.
		@Override
		public void run() {

			if (account != null && account.getBoxNumber() != null) {
				// With a resolved account, position 3 sends the account's box number and first
				// name, and any other position sends the whole account.
				if (app.getSelectedPosition() == 3) {
					matchInfo = PackageApiClient.getInstance().sendPackageUnit(
							AppConstants
									.filter(barcodeField.getText().toString()
											.trim()), shipperField.getText()
									.toString().trim(), AppConstants
									.filter(senderField.getText().toString()
											.trim()), account.getBoxNumber(),
							account.getFirstName(), imageStream1Name,
							imageStream2Name);
				} else {
					matchInfo = PackageApiClient.getInstance().sendPackage(
							AppConstants.filter(barcodeField.getText()
									.toString().trim()), shipperField
									.getText().toString().trim(), AppConstants
									.filter(senderField.getText()
											.toString().trim()), account,
							app.getSelectedPosition(), imageStream1Name,
							imageStream2Name);
				}
			} else {
				// Without an account the filtered mailbox text is sent. Positions 1 and 3 pass the
				// picker's checked mappings, and every other position passes its checked users.
				if (app.getSelectedPosition() == 1) {
					matchInfo = PackageApiClient.getInstance()
							.sendPackageDetails(
									AppConstants.filter(barcodeField.getText()
											.toString().trim()), shipperField
											.getText().toString().trim(),
									AppConstants.filter(senderField.getText()
											.toString().trim()), AppConstants
											.filter(mailboxField.getText()
													.toString().trim()),
									recipientPicker.getCheckedMappings(),
									app.getSelectedPosition(), imageStream1Name,
									imageStream2Name);
				} else if (app.getSelectedPosition() == 3) {
					matchInfo = PackageApiClient.getInstance().sendPackageUnit(
							AppConstants
									.filter(barcodeField.getText().toString()
											.trim()), shipperField.getText()
									.toString().trim(), AppConstants
									.filter(senderField.getText().toString()
											.trim()), AppConstants
									.filter(mailboxField.getText().toString()
											.trim()), recipientPicker.getCheckedMappings(),
							imageStream1Name, imageStream2Name);
				} else {
					matchInfo = PackageApiClient.getInstance().sendPackageDetails(
							AppConstants
									.filter(barcodeField.getText().toString()
											.trim()), shipperField.getText()
									.toString().trim(), AppConstants
									.filter(senderField.getText().toString()
											.trim()), AppConstants
									.filter(mailboxField.getText().toString()
											.trim()), recipientPicker.getCheckedUsers(),
							app.getSelectedPosition(), imageStream1Name,
							imageStream2Name);
				}
			}

			LoadingDialog.dismiss();
			uiHandler.sendEmptyMessage(301);
		}

	};

	/**
	 * Resolves the mailbox first when needed, then sends. A resolution that needs the lookup
	 * thread calls this method again through message 303 or 305.
	 */
	public final void submitForm() {
		disappearKeyBoard(this.getWindow().peekDecorView());
		String text = mailboxField.getText().toString().trim();
		// Text that equals a suggestion label resolves the account here and skips the lookup.
		if (mailboxAdapter.hasLabel(text)) {
			needsLookup = false;
			account = mailboxAdapter.findByLabel(text);
		}
		// needsLookup is set whenever the mailbox text stops matching a chosen suggestion. In that
		// case the box is checked and resolved against allAccounts first, and submitForm runs
		// again once it is resolved.
		if (needsLookup) {
			String boxNumber = AppConstants.filter(mailboxField.getText()
					.toString().trim());
			// Validation gets a flag telling it whether the selected position is 3; an invalid box
			// shows an alert whose OK runs resetListener.
			if (AppConstants.isValidBox(boxNumber,
					app.getSelectedPosition() == 3)) {
				if (app.isConnected()) {
					LoadingDialog.show(this, R.string.fect_mailbox_info);
					final String mailbox = boxNumber;
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Runs off the main thread; results reach the views only through
							// uiHandler messages 303 and 305, which close the loading dialog and
							// submit again.
							if (!mailbox.equals("")) {
								matchedRecipients = new ArrayList<RecipientEntry>();
								if (matchedRecipients.size() != 0) {
									matchedRecipients.clear();
								}
								for (int i = 0; i < allAccounts.size(); i++) {
									if (allAccounts.get(i).getBoxNumber()
											.equals(mailbox)) {
										RecipientEntry entity;
										entity = new RecipientEntry();
										entity.setFirstName(allAccounts.get(i)
												.getFirstName());
										entity.setLastName(allAccounts.get(i)
												.getLastName());
										entity.setUserName(allAccounts.get(i)
												.getUserName());
										entity.setMapping(allAccounts.get(i)
												.getMapping());
										matchedRecipients.add(entity);

									}
								}

								// More than one match posts 303, which leads to the picker path
								// when submitForm runs again; zero or one match posts 305.
								if (matchedRecipients != null) {
									if (matchedRecipients.size() > 1) {
										uiHandler.sendEmptyMessage(303);
									} else {
										uiHandler.sendEmptyMessage(305);
									}
									// Cleared before the message is handled, so the repeated
									// submitForm takes the send branch instead of looking the box
									// up again.
									needsLookup = false;
								} else {
									uiHandler.sendEmptyMessage(308);
								}

							}

						}
					}).start();
				} else {
					Toast.makeText(this, R.string.hint_network_unavailable,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				mailboxField.requestFocus();
				DialogUtils.showAlert(this, R.string.tip_invalid_mailbox_number,
						resetListener);
			}

		} else {

			if (app.isConnected()) {
				// Without an account, matchedRecipients decides what happens: an empty list shows
				// an alert, exactly one recipient is sent, and more than one needs a choice in the
				// picker.
				if (account == null || account.getBoxNumber() == null) {

					if (matchedRecipients == null
							|| matchedRecipients.size() <= 0) {
						mailboxField.requestFocus();
						DialogUtils.showAlert(this,
								R.string.tip_invalid_recipent_recipient_number,
								resetListener);
					}

					else {
						if (matchedRecipients != null
								&& matchedRecipients.size() == 1) {

							LoadingDialog.show(LogPackageActivity.this,
									R.string.submit_info);
							new Thread(submitTask).start();
						} else {
							// Set true just before the check, so the alert depends only on whether
							// the picker's chosen map is empty.
							selectionConfirmed = true;
							if (selectionConfirmed
									&& recipientPicker.getChoosedMapField()
											.size() == 0) {
								// For example, box "105" with two matches and nothing chosen shows
								// "Please select the recipients of Box # 105.", and OK opens the
								// picker.
								DialogUtils
										.showAlert(this,
												"Please select"
														+ " the recipients of"
														+ " Box # "
														+ AppConstants
																.filter(mailboxField
																		.getText()
																		.toString()
																		.trim())
														+ ".",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (recipientPicker != null) {
															selectionConfirmed = true;
															recipientPicker
																	.setRecipients(matchedRecipients);
															recipientPicker
																	.show(confirmButton);
														}
													}
												});
							} else {
								LoadingDialog.show(LogPackageActivity.this,
										R.string.submit_info);
								new Thread(submitTask).start();
							}

						}
					}
				}

				else {
					// An account was resolved, so the form is sent with no recipient check.
					LoadingDialog.show(this, R.string.submit_info);
					new Thread(submitTask).start();
				}

			} else {
				Toast.makeText(this, R.string.hint_network_unavailable,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Builds the chooser popup but does not show it; the camera button clicks show it afterwards.
	 * The overlay is hidden and focus moves to hiddenField while it is open.
	 */
	public void showPhotoPopup() {
		disappearKeyBoard(this.getWindow().peekDecorView());
		hiddenField.requestFocus();
		overlayLayout.setVisibility(View.INVISIBLE);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View popupView = layoutInflater.inflate(R.layout.photo_chooser, null);
		// Full width, content height, and focusable, so the popup takes input and a touch outside
		// dismisses it.
		photoPopup = new PopupWindow(popupView,
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
		photoPopup.setBackgroundDrawable(colorDrawable);

		Button takePhotoButton = (Button) popupView
				.findViewById(R.id.takePhotoButton);
		Button chooseExistingButton = (Button) popupView
				.findViewById(R.id.choosePhotoButton);
		Button cancelButton = (Button) popupView.findViewById(R.id.cancelBtn);
		takePhotoButton.setOnClickListener(cameraListener);
		chooseExistingButton.setOnClickListener(galleryListener);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
			}

		});

	}

	/**
	 * Needs a back or front camera and PermissionChecker approval. It reserves a new file name and
	 * asks the camera app to write the full image there; the result comes back as request 1.
	 */
	public View.OnClickListener cameraListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			photoPopup.dismiss();
			if (LogPackageActivity.this.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)
					|| LogPackageActivity.this.getPackageManager()
							.hasSystemFeature(
									PackageManager.FEATURE_CAMERA_FRONT)) {

				if (PermissionChecker.isGranted()) {
					returningFromPicker = true;
					disappearKeyBoard(LogPackageActivity.this.getWindow()
							.peekDecorView());
					imageStreamName = imageFiles.newFileName();
					Intent takePicture = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// Uses the same FileProvider authority that onActivityResult uses to read the
					// file back.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						takePicture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								FileProvider.getUriForFile(
										LogPackageActivity.this
												.getApplicationContext(),
										LogPackageActivity.this
												.getApplicationContext()
												.getPackageName()
												+ ".fileProvider",
										imageFiles.getFile(imageStreamName)));
					} else {
						takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
								.fromFile(imageFiles.getFile(imageStreamName)));
					}

					startActivityForResult(takePicture, 1);
				} else {
					Toast.makeText(
							LogPackageActivity.this,
							getResources().getString(
									R.string.txt_permission_denied),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(
						LogPackageActivity.this,
						getResources().getString(
								R.string.txt_no_camera_is_found),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Opens ACTION_PICK on external images; the chosen content URI comes back as request 2.
	 */
	public View.OnClickListener galleryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			photoPopup.dismiss();
			if (PermissionChecker.isGranted()) {
				returningFromPicker = true;
				disappearKeyBoard(LogPackageActivity.this.getWindow()
						.peekDecorView());
				Intent pickPicture = new Intent();
				pickPicture.setAction(Intent.ACTION_PICK);
				pickPicture.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(pickPicture, 2);
			} else {
				Toast.makeText(
						LogPackageActivity.this,
						getResources().getString(R.string.txt_permission_denied),
						Toast.LENGTH_SHORT).show();
			}

		}

	};

	/**
	 * Only refreshes the button state on each change; typing a barcode does not start carrier
	 * detection.
	 */
	public class BarcodeWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateNextButton();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * mailboxMode is true only for the mailbox field, where edits also reset the account
	 * resolution and start a lookup.
	 */
	public class FieldWatcher implements TextWatcher {
		public boolean mailboxMode;

		public FieldWatcher(boolean mailboxMode) {
			this.mailboxMode = mailboxMode;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (mailboxMode) {
				// Text that differs from the selected account's label drops the account, clears
				// the matches and requires a lookup. Equal text, as right after picking a
				// suggestion, keeps the account and clears needsLookup.
				if (account == null || account.getDisplayLabel() == null
						|| !account.getDisplayLabel().equals(s.toString())) {
					confirmButton.setClickable(false);
					confirmButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_occupied_background));
					if (matchedRecipients != null) {
						matchedRecipients.clear();
					}
					needsLookup = true;
					selectionConfirmed = false;
					lookupInProgress = false;
					account = null;
				} else {
					needsLookup = false;
					selectionConfirmed = false;
					lookupInProgress = true;
				}

				// Forced to false in both branches, so refreshLookup always lets lookupMailbox
				// run.
				lookupInProgress = false;
				refreshLookup();
			}

			updateNextButton();

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	/**
	 * Patterns are compiled case-insensitively and must match the whole string with spaces
	 * removed; for example, "AB 12 34" is tested as "AB1234". Rules are checked in list order and
	 * the first match wins.
	 */
	public final String detectCarrier(String src) {
		if (carrierRules != null) {
			for (CarrierRule carrier : carrierRules) {
				for (String pattern : carrier.getPatterns()) {
					Pattern packagePattern = Pattern.compile(pattern,
							Pattern.CASE_INSENSITIVE);
					Matcher matcher = packagePattern.matcher(src.trim()
							.replaceAll(" ", ""));
					if (matcher.matches()) {
						return carrier.getName();
					}
				}
			}
		}
		return "Others";
	}

	/**
	 * Any field except sender hides done in favour of next. Only the shipper field opens the
	 * dropdown; every other field closes it.
	 */
	public final void updateNavigation(View view) {
		if (view.getId() != R.id.wprsence) {
			if (nextButton.getVisibility() == View.GONE) {
				doneButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
			}
			if (doneButton.getVisibility() == View.VISIBLE) {
				doneButton.setVisibility(View.GONE);
			}
		}
		if (view.getId() == R.id.datepick) {
			if (dropdownLayout.getVisibility() == View.GONE) {
				disappearKeyBoard(this.getWindow().peekDecorView());
				dropdownLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (dropdownLayout.getVisibility() == View.VISIBLE) {
				dropdownLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Focus is requested last, after the label and buttons are set.
	 */
	public final void setPromptState(View view, String text, boolean backEnabled,
			boolean nextEnabled) {
		promptLabel.setText(text);
		backButton.setEnabled(backEnabled);
		nextButton.setEnabled(nextEnabled);
		view.requestFocus();

	}

	/**
	 * HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
	 */
	public void disappearKeyBoard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) view
					.getContext().getSystemService(INPUT_METHOD_SERVICE);
			// peekDecorView can return null before the window exists; any exception here is only
			// logged.
			imm.hideSoftInputFromWindow(
					view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Focus moves in the order barcode, shipper, mailbox, sender. Back on the barcode field does
	 * nothing. The last branch runs when none of the first three fields has focus, and it only
	 * handles back, so next from the sender does nothing.
	 */
	public void moveFocus(boolean isNext) {
		if (barcodeField.isFocused()) {
			if (isNext) {
				barcodeField.clearFocus();
				shipperField.requestFocus();
				shipperField.setCursorVisible(true);
				backButton.setEnabled(true);
				promptLabel.setText("Select Shipper");
				if (nextButton.getVisibility() == View.GONE) {
					nextButton.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.GONE);
				}

				// The field is refilled and the dropdown opened only when the dropdown was closed.
				if (dropdownLayout.getVisibility() == View.GONE) {
					shipperField.setText(shipperName);
					disappearKeyBoard(this.getWindow().peekDecorView());
					dropdownLayout.setVisibility(View.VISIBLE);
				}
				updateShipper();
				shipperField.requestFocus();
				updateShipper();
				shipperField.requestFocus();
			}
		} else if (shipperField.isFocused()) {
			shipperField.clearAnimation();
			if (dropdownLayout.getVisibility() == View.VISIBLE) {
				dropdownLayout.setVisibility(View.GONE);
			}
			if (nextButton.getVisibility() == View.GONE) {
				nextButton.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.GONE);
			}
			if (isNext) {
				popKeyboard(mailboxField);
				promptLabel.setText("Enter Mailbox");
				backButton.setEnabled(true);
				updateShipper();
				mailboxField.requestFocus();

			} else {
				promptLabel.setText("Enter BarCode");
				backButton.setEnabled(false);
				barcodeField.requestFocus();
				// The barcode switches to text input, so the user can type after going back to it.
				barcodeField.setInputType(InputType.TYPE_CLASS_TEXT);
				popKeyboard(barcodeField);
				promptLabel.setText("Enter BarCode");
				backButton.setEnabled(false);
				barcodeField.requestFocus();
			}
		} else if (mailboxField.isFocused()) {
			mailboxField.clearFocus();
			if (isNext) {
				showDoneButton();
				nextButton.setEnabled(false);
				popKeyboard(senderField);
				promptLabel.setText("Enter Sender");
				senderField.requestFocus();
			} else {
				promptLabel.setText("Select Shipper");
				if (nextButton.getVisibility() == View.GONE) {
					nextButton.setVisibility(View.VISIBLE);
					doneButton.setVisibility(View.GONE);
				}
				if (dropdownLayout.getVisibility() == View.GONE) {
					shipperField.setText(shipperName);
					disappearKeyBoard(this.getWindow().peekDecorView());
					dropdownLayout.setVisibility(View.VISIBLE);
				}
				updateShipper();
				shipperField.requestFocus();
			}
		} else if (!isNext) {
			if (nextButton.getVisibility() == View.GONE) {
				nextButton.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.GONE);
			}
			senderField.clearFocus();
			nextButton.setEnabled(true);
			promptLabel.setText("Enter Mailbox");
			backButton.setEnabled(true);
			popKeyboard(mailboxField);
			updateShipper();
			mailboxField.requestFocus();
		}
	}

	/**
	 * Decodes the full bitmap, scales it to 320 by 320 through BitmapUtils, shows it as the slot's
	 * thumbnail and saves it under a new file name for that slot. An IOException is only printed,
	 * and the slot is left as it was.
	 */
	public final void showPickedImage(Uri data) {
		ContentResolver cr = this.getContentResolver();
		Bitmap bitmap;
		try {
			if (data != null) {
				bitmap = MediaStore.Images.Media.getBitmap(cr, data);
				if (bitmap != null) {

					BitmapDrawable drawable = BitmapUtils.scale(getResources(),
							bitmap, 320, 320);

					if (pickingFirstImage) {
						imageStream1Name = imageFiles.newFileName();
						thumbnailView1.setBackgroundDrawable(drawable);
						saveBitmap(imageStream1Name, drawable.getBitmap());
						checkMark1.setVisibility(View.VISIBLE);
					} else {
						imageStream2Name = imageFiles.newFileName();
						thumbnailView2.setBackgroundDrawable(drawable);
						saveBitmap(imageStream2Name, drawable.getBitmap());
						checkMark2.setVisibility(View.VISIBLE);
					}
				}
				// Closes the chooser if it is still open after the pick.
				if (photoPopup != null && photoPopup.isShowing()) {
					photoPopup.dismiss();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap through BitmapUtils.compress into the file that imageFiles maps to the
	 * name; any exception is only printed.
	 */
	public final void saveBitmap(String fileName, Bitmap bitmap) {
		try {
			FileOutputStream fos = new FileOutputStream(
					imageFiles.getFile(fileName));
			BitmapUtils.compress(bitmap, 64.0, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
