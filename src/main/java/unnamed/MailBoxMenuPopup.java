/*
 * Shows a centred popup for writing a message to a mail box's recipients and sending it to the
 * backend. updateMailBox fills checkedMap from the box's chosen ids, and showAtView binds that
 * same map to a RecipientCheckAdapter, so row clicks edit it directly. send then reads the map
 * back to build the request. The request runs on a new thread, and its LoginResponse returns to
 * the UI thread through onSent, which toasts, asks for a fresh login, or clears the field and
 * dismisses.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.activity.HomeActivity;
import com.ixlelio.smartalert2020.application.SmartalertApplication;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A message to the checked recipients of a box, posted off the main thread; the box's own chosen
 * ids, who get its notice, are left as they are.
 */
public class MailBoxMenuPopup extends PopupWindow {
	public Activity activity;
	public SmartalertApplication app;
	public MailBox mailBox;
	public List<RecipientEntry> recipients;
	/**
	 * Keyed by position in recipients, and a TreeMap so writeChosenIds adds ids in list order. The
	 * adapter holds this same instance, so it is filled in place rather than replaced.
	 */
	public Map<Integer, RecipientEntry> checkedMap = new TreeMap<Integer, RecipientEntry>();
	public RecipientCheckAdapter adapter;
	public ListView listView;
	public TextView titleView;
	public EditText messageField;

	public MailBoxMenuPopup(Activity activity, MailBox mailBox, List<RecipientEntry> recipients) {
		// The width is 280 dp in pixels, for example 560 at density 2.0. The final true makes the
		// popup focusable, so the message field can take typing.
		super(activity.getLayoutInflater().inflate(R.layout.mailbox_menu_popup, null),
				(int) (280 * activity.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		app = (SmartalertApplication) activity.getApplication();
		// A background lets a touch outside close the popup.
		setBackgroundDrawable(new ColorDrawable(0xFFEEEEEE));
		listView = (ListView) getContentView().findViewById(R.id.menu_list);
		titleView = (TextView) getContentView().findViewById(R.id.menu_title);
		messageField = (EditText) getContentView().findViewById(R.id.menu_message);
		getContentView().findViewById(R.id.btnMenuSend).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		// This must run before showAtView, which reads mailBox and recipients.
		updateMailBox(mailBox, recipients);
	}

	public void updateMailBox(MailBox mailBox, List<RecipientEntry> recipients) {
		this.mailBox = mailBox;
		this.recipients = recipients;
		// Example: recipients [A id 7, B id 9] with chosen ids {9} leave checkedMap as {1: B}.
		RecipientCheckAdapter.readChosenIds(mailBox, recipients, checkedMap);
	}

	public void showAtView(View anchor) {
		titleView.setText("Message to box " + mailBox.getBoxNumber());
		// The adapter is built once; after clearMailBoxAdapter, the next show builds a new one
		// bound to the current recipients.
		if (adapter == null) {
			adapter = new RecipientCheckAdapter(activity, recipients, checkedMap);
			listView.setAdapter(adapter);
		} else {
			adapter.recipients = recipients;
			adapter.notifyDataSetChanged();
		}
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	public void clearMailBoxAdapter() {
		adapter = null;
	}

	/**
	 * Needs a message and a checked recipient; otherwise nothing is sent.
	 */
	public void send() {
		final String message = messageField.getText().toString().trim();
		// A message of only spaces trims to empty and counts as no message.
		if ("".equals(message) || checkedMap.size() == 0) {
			Toast.makeText(activity, R.string.nothing_to_submit_text, Toast.LENGTH_SHORT).show();
			return;
		}
		// The message goes out for a copy of the box, so the recipients chosen for its notice stay.
		final MailBox box = new MailBox();
		box.setBoxNumber(mailBox.getBoxNumber());
		RecipientCheckAdapter.writeChosenIds(box, checkedMap);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This runs on the worker thread; onSent treats a null result as a failed send.
				final LoginResponse result = PackageApiClient.getInstance().submitMessage(box, message,
						app.getSessionKey(), app.getSelectedPosition());
				// The toasts and view changes in onSent need the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onSent(result);
					}
				});
			}
		}).start();
	}

	/**
	 * "valid" is an expired session; "success" closes the popup.
	 */
	public void onSent(LoginResponse result) {
		if (result == null) {
			Toast.makeText(activity, R.string.mail_send_fail_text, Toast.LENGTH_SHORT).show();
		} else if ("valid".equals(result.getStatus())) {
			((HomeActivity) activity).showLoginPrompt();
		} else if ("success".equals(result.getStatus())) {
			Toast.makeText(activity, R.string.mail_send_success_text, Toast.LENGTH_SHORT).show();
			// The field is cleared only on success, so a failed message stays for another try.
			messageField.setText("");
			dismiss();
		} else if (result.getMessage() != null && !"".equals(result.getMessage())) {
			// Any other status shows the server's message when it is non-empty, else the generic
			// failure text.
			Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, R.string.mail_send_fail_text, Toast.LENGTH_SHORT).show();
		}
	}
}
