/*
 * Lists the application's package entries with a checkbox per row and sends the checked ones to
 * SignatureActivity. Tapping a row toggles its checkbox, records the new state in the adapter's
 * selection map and switches the save button between enabled and disabled drawables. The save
 * button stays hidden unless at least one entry exists. After an OK result, the list is rebound to
 * the application's accounts and the save button is shown disabled.
 */
package com.ixlelio.smartalert2020.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.application.SmartalertApplication;

import java.util.ArrayList;

import unnamed.IntentFactory;
import unnamed.PackageAdapter;
import unnamed.PackageEntry;

public class PackageListActivity extends Activity implements View.OnClickListener {

	private Button backButton, confirmButton;
	private ListView packageList;
	private SmartalertApplication app;
	private TextView emptyText;
	private ArrayList<PackageEntry> packageEntries;
	private PackageAdapter adapter;

	/**
	 * Reacts to any request code that returns RESULT_OK. The adapter is created here only if
	 * loadPackages found no entries; the save button's visibility is left as it was.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == RESULT_OK){
			confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_save_disabled));
			if(adapter == null){
				adapter = new PackageAdapter(app.getAccounts(),this);
				packageList.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Opens MainActivity with a slide animation and closes this screen.
			startActivityForResult(IntentFactory.getInstance().createIntent(PackageListActivity.this,MainActivity.class),0);
			overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_up);
			finish();
			break;
		case R.id.save_btn:
			// Only a non-empty selection starts SignatureActivity; with nothing checked, the tap
			// does nothing.
			ArrayList<PackageEntry> list = adapter.getSelectedEntries();
			if(list != null && list.size() > 0){
				Intent intent = new Intent(PackageListActivity.this,SignatureActivity.class);
				// The entries travel as an Object[] under the key "packageEntryList", with request
				// code 100.
				intent.putExtra("packageEntryList", list.toArray());
				startActivityForResult(intent,100);
				overridePendingTransition(R.anim.slide_out_down, R.anim.slide_in_up);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_list);
		bindViews();
		loadPackages();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back finishes this screen, and the default handling still runs afterwards.
		case KeyEvent.KEYCODE_BACK:
			// return from this activity
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.back_btn);
		confirmButton = (Button)findViewById(R.id.save_btn);
		// Hidden until loadPackages finds at least one entry.
		confirmButton.setVisibility(View.INVISIBLE);
		packageList = (ListView) findViewById(R.id.package_list);
		packageList.setBackgroundColor(Color.WHITE);
		emptyText = (TextView) findViewById(R.id.msg_empty);
		app = (SmartalertApplication) getApplication();
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void loadPackages() {
		// On a null or empty list the empty message stays visible and no adapter or row listener
		// is set.
		packageEntries = app.getAccounts();
		
		if (packageEntries != null && packageEntries.size() > 0) {
			emptyText.setVisibility(View.INVISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			adapter = new PackageAdapter(packageEntries, this);
			packageList.setAdapter(adapter);
			
			packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					 TextView description = (TextView) view.findViewById(R.id.item_description);
					 CheckBox checkBox = (CheckBox) view.findViewById(R.id.package_item_checkbox);
			         checkBox.toggle();
			         // The key is the description view's tag string, and the value is read after
			         // the toggle, so tapping an unchecked row stores true.
			         adapter.getSelectionMap().put(description.getTag().toString(), checkBox.isChecked());
			         // The button's look follows whether any entry is still selected after this
			         // tap.
			         if(adapter.getSelectedEntries() != null && adapter.getSelectedEntries().size() > 0){
			        	 confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_save_enabled));
			         }else{
			        	 confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_save_disabled));
			         }
				}
			});
		}
	}
}
