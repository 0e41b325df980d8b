package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.view.MailBoxView;

import java.util.ArrayList;

/**
 * The rows of the board. Mode 0 puts 2 boxes in a row in portrait and 3 in landscape, any other
 * mode 5 and 7. Slots past the end of the list stay empty and invisible.
 */
public class MailBoxAdapter extends BaseAdapter {
	public Context context;
	public int rowLayoutId;
	public ArrayList<MailBox> mailBoxes;
	public int mode;
	public boolean landscape;

	public MailBoxAdapter(Context context, int rowLayoutId, ArrayList<MailBox> mailBoxes, int mode) {
		this.context = context;
		this.rowLayoutId = rowLayoutId;
		this.mailBoxes = mailBoxes;
		this.mode = mode;
	}

	/**
	 * The ids of the boxes shown in a row, left to right, in the order of HomeActivity's tap bands.
	 */
	public int[] getSlotIds() {
		if (mode == 0) {
			if (landscape) {
				return new int[] {R.id.frnC, R.id.bksC, R.id.rgtC};
			}
			return new int[] {R.id.frnC, R.id.rgtC};
		}
		if (landscape) {
			return new int[] {R.id.frtB, R.id.scndB, R.id.thrdB, R.id.frtT, R.id.fftT, R.id.sxtT, R.id.sxtB};
		}
		return new int[] {R.id.frtB, R.id.scndB, R.id.thrdB, R.id.frtT, R.id.fftT};
	}

	/**
	 * The ids of the boxes that only landscape shows.
	 */
	public int[] getLandscapeIds() {
		if (mode == 0) {
			return new int[] {R.id.bksC};
		}
		return new int[] {R.id.sxtT, R.id.sxtB};
	}

	@Override
	public int getCount() {
		if (mailBoxes == null) {
			return 0;
		}
		int perRow = getSlotIds().length;
		return (mailBoxes.size() + perRow - 1) / perRow;
	}

	/**
	 * The first box of the row.
	 */
	@Override
	public Object getItem(int position) {
		return mailBoxes.get(position * getSlotIds().length);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		}
		if (!landscape) {
			for (int id : getLandscapeIds()) {
				row.findViewById(id).setVisibility(View.GONE);
			}
		}
		int[] slots = getSlotIds();
		for (int i = 0; i < slots.length; i++) {
			MailBoxView view = (MailBoxView) row.findViewById(slots[i]);
			int index = position * slots.length + i;
			if (index < mailBoxes.size()) {
				view.setMailBox(mailBoxes.get(index));
				view.setVisibility(View.VISIBLE);
			} else {
				view.setMailBox(null);
				view.setVisibility(View.INVISIBLE);
			}
		}
		return row;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public void setMailBoxes(ArrayList<MailBox> mailBoxes) {
		this.mailBoxes = mailBoxes;
	}
}
