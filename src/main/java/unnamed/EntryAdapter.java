/*
 * Adapts a list of PackageEntry to entry_item rows, each showing the tracking number, shipper id
 * and sender through PackageAdapter.text. A position indexes straight into the list and also
 * serves as the item id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;

import java.util.ArrayList;

/**
 * The packages being signed for, as the back of the signature screen lists them.
 */
public class EntryAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	public ArrayList<PackageEntry> entries;
	public Context context;

	public EntryAdapter(ArrayList<PackageEntry> entries, Context context) {
		this.entries = entries;
		this.context = context;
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
		// A recycled row is reused, and all three text fields are overwritten, so no text from the
		// previous entry remains.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.entry_item, parent, false);
		}
		PackageEntry entry = entries.get(position);
		((TextView) row.findViewById(R.id.entry_tracking)).setText(PackageAdapter.text(entry.getTracking()));
		((TextView) row.findViewById(R.id.entry_shipper)).setText(PackageAdapter.text(entry.getShipperId()));
		((TextView) row.findViewById(R.id.entry_sender)).setText(PackageAdapter.text(entry.getSender()));
		return row;
	}
}
