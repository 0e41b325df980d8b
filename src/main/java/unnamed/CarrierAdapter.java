package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The carrier names of the shipper list, one row each. The row layout is a TextView.
 */
public class CarrierAdapter extends ArrayAdapter<String> {

	public CarrierAdapter(Context context, int rowLayoutId, String[] names) {
		super(context, rowLayoutId, names);
	}
}
