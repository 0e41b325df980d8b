package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The packages of a box, one row each with a check box. The selection is kept by package id,
 * which is also the tag of each row's description.
 */
public class PackageAdapter extends BaseAdapter {
	public ArrayList<PackageEntry> entries;
	public Context context;
	public Map<String, Boolean> selectionMap = new HashMap<String, Boolean>();

	public PackageAdapter(ArrayList<PackageEntry> entries, Context context) {
		this.entries = entries;
		this.context = context;
	}

	public Map<String, Boolean> getSelectionMap() {
		return selectionMap;
	}

	/**
	 * The entries whose id is selected, in list order.
	 */
	public ArrayList<PackageEntry> getSelectedEntries() {
		ArrayList<PackageEntry> selected = new ArrayList<PackageEntry>();
		for (PackageEntry entry : entries) {
			if (Boolean.TRUE.equals(selectionMap.get(entry.getRequestId()))) {
				selected.add(entry);
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.package_item, parent, false);
		}
		PackageEntry entry = entries.get(position);
		TextView description = (TextView) row.findViewById(R.id.item_description);
		description.setTag(entry.getRequestId());
		description.setText("Tracking: " + text(entry.getTracking())
				+ "\nShipper: " + text(entry.getShipperId())
				+ "\nSender: " + text(entry.getSender())
				+ "\nBox: " + text(entry.getBoxNumber()) + " " + text(entry.getLastName())
				+ "\nReceived: " + text(entry.getReceive()));
		CheckBox checkBox = (CheckBox) row.findViewById(R.id.package_item_checkbox);
		checkBox.setChecked(Boolean.TRUE.equals(selectionMap.get(entry.getRequestId())));
		return row;
	}

	/**
	 * Fields missing from the server's reply are null; they show as blank.
	 */
	public static String text(String value) {
		return value == null ? "" : value;
	}
}
