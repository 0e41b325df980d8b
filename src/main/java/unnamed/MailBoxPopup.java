package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.view.MailBoxView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Recipients with check boxes. On the board it picks who gets a box's notice: every check writes
 * the checked recipients' ids into the box's chosen ids. When a package is logged it picks the
 * package's recipients, read back with getCheckedMappings or getCheckedUsers.
 */
public class MailBoxPopup extends PopupWindow {
	public Activity activity;
	public MailBox mailBox;
	public List<RecipientEntry> recipients;
	// Checked recipients by position, so kept in list order.
	public Map<Integer, RecipientEntry> choosedMap = new TreeMap<Integer, RecipientEntry>();
	public RecipientCheckAdapter adapter;
	public ListView listView;
	public TextView titleView;
	public boolean showing;

	/**
	 * The package recipient picker; the list may be null until setRecipients.
	 */
	public MailBoxPopup(Activity activity, List<RecipientEntry> recipients) {
		super(activity.getLayoutInflater().inflate(R.layout.mailbox_popup, null),
				(int) (260 * activity.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.recipients = recipients;
		// A background lets a touch outside close the popup.
		setBackgroundDrawable(new ColorDrawable(0xFFEEEEEE));
		listView = (ListView) getContentView().findViewById(R.id.recipient_list);
		titleView = (TextView) getContentView().findViewById(R.id.popup_title);
		getContentView().findViewById(R.id.btnDone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The board's recipient chooser for the box of the view.
	 */
	public MailBoxPopup(Activity activity, MailBoxView view, List<RecipientEntry> items) {
		this(activity, items);
		updateMailBoxes(view, items);
	}

	public void updateMailBoxes(MailBoxView view, List<RecipientEntry> items) {
		mailBox = view.getMailBox();
		recipients = items;
		RecipientCheckAdapter.readChosenIds(mailBox, items, choosedMap);
	}

	public void setRecipients(List<RecipientEntry> recipients) {
		this.recipients = recipients;
	}

	/**
	 * Drops down from the box's view; showPackage names what the box is marked for.
	 */
	public void showAtView(View anchor, boolean showPackage) {
		titleView.setText("Box " + mailBox.getBoxNumber() + (showPackage ? ": package for" : ": letters for"));
		bindList();
		showAsDropDown(anchor);
	}

	/**
	 * Shows the package recipient picker in the middle of the anchor's window.
	 */
	public void show(View anchor) {
		showing = true;
		titleView.setText("Recipients");
		bindList();
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds the list adapter when there is none, else refreshes it with the current recipients.
	 */
	public void bindList() {
		if (adapter == null) {
			adapter = new RecipientCheckAdapter(activity, recipients, choosedMap) {

				@Override
				public void onCheckChanged() {
					if (mailBox != null) {
						writeChosenIds(mailBox, choosedMap);
					}
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.recipients = recipients;
			adapter.notifyDataSetChanged();
		}
	}

	public void clearMailBoxAdapter() {
		adapter = null;
	}

	/**
	 * Boolean, not boolean: the platform's PopupWindow has a hidden final setShowing(boolean),
	 * which callers outside the widget package cannot reach, so their calls land here.
	 */
	public void setShowing(Boolean showing) {
		this.showing = showing;
	}

	public Map<Integer, RecipientEntry> getChoosedMapField() {
		return choosedMap;
	}

	/**
	 * The checked recipients' mappings as a comma list, "" when none is checked.
	 */
	public String getCheckedMappings() {
		List<String> mappings = new ArrayList<String>();
		for (RecipientEntry entry : choosedMap.values()) {
			mappings.add(entry.getMapping());
		}
		return TextUtils.join(",", mappings);
	}

	/**
	 * The checked recipients' user names as a comma list, "" when none is checked.
	 */
	public String getCheckedUsers() {
		List<String> users = new ArrayList<String>();
		for (RecipientEntry entry : choosedMap.values()) {
			users.add(entry.getUserName());
		}
		return TextUtils.join(",", users);
	}
}
