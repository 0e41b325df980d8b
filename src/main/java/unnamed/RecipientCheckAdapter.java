package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.ixlelio.smartalert2020.R;

import java.util.List;
import java.util.Map;

/**
 * One check box per recipient, named by its display name, for MailBoxPopup and MailBoxMenuPopup.
 * The checked recipients are kept in the given map by position.
 */
public class RecipientCheckAdapter extends BaseAdapter {
	public Context context;
	public List<RecipientEntry> recipients;
	public Map<Integer, RecipientEntry> checked;

	public RecipientCheckAdapter(Context context, List<RecipientEntry> recipients,
			Map<Integer, RecipientEntry> checked) {
		this.context = context;
		this.recipients = recipients;
		this.checked = checked;
	}

	/**
	 * Called after the user checks or unchecks a row.
	 */
	public void onCheckChanged() {
	}

	@Override
	public int getCount() {
		return recipients == null ? 0 : recipients.size();
	}

	@Override
	public Object getItem(int position) {
		return recipients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox box = (CheckBox) convertView;
		if (box == null) {
			box = (CheckBox) LayoutInflater.from(context).inflate(R.layout.recipient_check_item, parent, false);
			box.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					if (((CheckBox) v).isChecked()) {
						checked.put(index, recipients.get(index));
					} else {
						checked.remove(index);
					}
					onCheckChanged();
				}
			});
		}
		box.setTag(position);
		box.setText(recipients.get(position).getDisplayName());
		box.setChecked(checked.containsKey(position));
		return box;
	}

	/**
	 * Checks the recipients whose ids the box has chosen, and no others.
	 */
	public static void readChosenIds(MailBox mailBox, List<RecipientEntry> recipients,
			Map<Integer, RecipientEntry> checked) {
		checked.clear();
		for (int i = 0; i < recipients.size(); i++) {
			if (mailBox.choosedIds.contains(recipients.get(i).getId())) {
				checked.put(i, recipients.get(i));
			}
		}
	}

	/**
	 * The box's chosen ids become the ids of the checked recipients.
	 */
	public static void writeChosenIds(MailBox mailBox, Map<Integer, RecipientEntry> checked) {
		mailBox.clearChoosedIds();
		for (RecipientEntry entry : checked.values()) {
			mailBox.addChoosedId(entry.getId());
		}
	}
}
