package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixlelio.smartalert2020.entity.AccountEntity;

import java.util.ArrayList;

/**
 * Mailbox suggestions: the accounts whose display label ("12 Ann Lee") contains the typed text,
 * ignoring case. The row layout is a TextView.
 */
public class AccountSuggestAdapter extends BaseAdapter implements Filterable {
	public Context context;
	public int rowLayoutId;
	public ArrayList<AccountEntity> accounts;
	public ArrayList<AccountEntity> filtered;

	public AccountSuggestAdapter(Context context, int rowLayoutId, ArrayList<AccountEntity> accounts) {
		this.context = context;
		this.rowLayoutId = rowLayoutId;
		this.accounts = accounts;
		this.filtered = new ArrayList<AccountEntity>(accounts);
	}

	/**
	 * Whether some account's label, trimmed, equals the text.
	 */
	public boolean hasLabel(String text) {
		return findByLabel(text) != null;
	}

	/**
	 * The first account whose label, trimmed, equals the text, or null.
	 */
	public AccountEntity findByLabel(String text) {
		for (AccountEntity account : accounts) {
			if (account.getDisplayLabel().trim().equals(text)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * The suggestion shown at this position.
	 */
	public AccountEntity getAccount(int position) {
		return filtered.get(position);
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		}
		row.setText(filtered.get(position).getDisplayLabel());
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the filter's own thread, so only a new list is built here.
				ArrayList<AccountEntity> matches = new ArrayList<AccountEntity>();
				String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				for (AccountEntity account : accounts) {
					if (account.getDisplayLabel().toLowerCase().contains(typed)) {
						matches.add(account);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filtered = (ArrayList<AccountEntity>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((AccountEntity) resultValue).getDisplayLabel();
			}
		};
	}
}
