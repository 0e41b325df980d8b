package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for ZXing's barcode scanner screen, which no registry here serves as a usable jar for
 * this build and whose camera cannot run here. It returns nothing by itself: the host hands back
 * the "scan_result" extra.
 */
public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Scanner stand-in");
		setContentView(text);
	}
}
