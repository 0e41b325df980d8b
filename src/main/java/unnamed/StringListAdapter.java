/*
 * Adapts a list of strings to a ListView, one TextView row each, reusing the rows the list hands
 * back.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;

import java.util.List;

/**
 * One text row per name, for the names popup of a box.
 */
public class StringListAdapter extends BaseAdapter {
	public Context context;
	public List<String> names;

	public StringListAdapter(Context context, List<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		// There is no null check here, so names must be set before the list asks for its count.
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is a TextView this adapter made, so only its text changes.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(R.layout.name_list_item, parent, false);
		}
		row.setText(names.get(position));
		return row;
	}
}
