/*
 * Reads a box number, checks the network and runs LoadTask for whichever of the three buttons was
 * tapped. For the application's selected position, the task fetches the mailboxes, the accounts
 * (sorted), or the packages of the typed box. onPostExecute stores the mailboxes or packages on
 * the application object, or puts the accounts and the carrier rules from a raw resource into the
 * intent, then opens the matching screen. The loading dialog is shown before the task starts and
 * dismissed when it ends.
 */
package com.ixlelio.smartalert2020.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.application.SmartalertApplication;
import com.ixlelio.smartalert2020.entity.AccountEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.CarrierRule;
import unnamed.DialogUtils;
import unnamed.IntentFactory;
import unnamed.LoadingDialog;
import unnamed.MailBox;
import unnamed.PackageApiClient;
import unnamed.PackageEntry;
import unnamed.PermissionChecker;

/**
 * The main menu. Each action loads what its screen reads for the user's position, then opens it:
 * the mailbox board, logging a package, or the packages of a box for pickup.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	public SmartalertApplication app;
	public EditText boxNumberInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The cast needs the manifest's application class to be SmartalertApplication; the network
		// state and selected position are read from it, and loaded lists are stored on it.
		app = (SmartalertApplication) getApplication();
		boxNumberInput = (EditText) findViewById(R.id.box_number_input);
		findViewById(R.id.btn_mailboxes).setOnClickListener(this);
		findViewById(R.id.btn_log_package).setOnClickListener(this);
		findViewById(R.id.btn_pick_up).setOnClickListener(this);
		// Asked once here, so the package screen's camera finds it granted.
		if (savedInstanceState == null && !PermissionChecker.isGranted()) {
			// Request code 1 is not checked anywhere in this class, so a refusal changes nothing
			// here.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so a box of only spaces counts as empty; only the pick-up action uses the text.
		String box = boxNumberInput.getText().toString().trim();
		// The empty-box check comes before the network check, so pick-up with no box number shows
		// its toast even when offline.
		if (v.getId() == R.id.btn_pick_up && "".equals(box)) {
			Toast.makeText(this, R.string.enter_box_number, Toast.LENGTH_SHORT).show();
		} else if (!app.isConnected()) {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			// The dialog cannot be cancelled, so only LoadingDialog.dismiss in onPostExecute frees
			// the screen.
			LoadingDialog.show(this, R.string.load_text);
			// The box text always reaches doInBackground as box[0], even for the two actions that
			// ignore it.
			new LoadTask(v.getId()).execute(box);
		}
	}

	/**
	 * Each line of res/raw/carrier_rules.txt is a carrier's name, a tab and one of its patterns;
	 * the rules keep the order of the file.
	 */
	public final ArrayList<CarrierRule> loadCarrierRules() {
		ArrayList<CarrierRule> rules = new ArrayList<CarrierRule>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.carrier_rules), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\t");
				// Lines without a tab are skipped, and any text after a second tab is ignored.
				if (parts.length < 2) {
					continue;
				}
				// Only consecutive lines with the same name join one rule. For example, lines A x,
				// A y, B z, A w give A[x,y], B[z], A[w].
				if (rules.isEmpty() || !rules.get(rules.size() - 1).getName().equals(parts[0])) {
					rules.add(new CarrierRule(parts[0]));
				}
				rules.get(rules.size() - 1).getPatterns().add(parts[1]);
			}
			reader.close();
		} catch (IOException e) {
			// A read failure keeps the rules read so far, so the screen still opens.
			e.printStackTrace();
		}
		return rules;
	}

	/**
	 * Loads off the main thread for the action with the given button id. No answer shows the
	 * remote error; a single entry marked "valid" is an expired session and leads to login.
	 */
	public class LoadTask extends AsyncTask<String, Void, ArrayList<?>> {
		public int action;

		public LoadTask(int action) {
			this.action = action;
		}

		@Override
		public ArrayList<?> doInBackground(String... box) {
			// The position is read once per task, so changing it while loading does not affect
			// this request.
			int position = app.getSelectedPosition();
			if (action == R.id.btn_mailboxes) {
				return PackageApiClient.getInstance().fetchMailBoxes(position);
			} else if (action == R.id.btn_log_package) {
				ArrayList<AccountEntity> accounts = PackageApiClient.getInstance().fetchAccounts(position);
				if (accounts != null) {
					// A null list skips sorting and reaches onPostExecute as a failure.
					Collections.sort(accounts);
				}
				return accounts;
			}
			// Any other id, which is the pick-up button, looks up the typed box.
			return PackageApiClient.getInstance().checkBoxNumber(box[0], position);
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onPostExecute(ArrayList<?> result) {
			// Dismissed first, so every outcome, error or not, clears the progress dialog.
			LoadingDialog.dismiss();
			if (result == null) {
				DialogUtils.showAlert(MainActivity.this, R.string.app_name, R.string.remote_error);
				return;
			}
			// Only a one-element result can be the expiry marker, so a longer list is always
			// treated as data.
			Object first = result.size() == 1 ? result.get(0) : null;
			if ((first instanceof MailBox && "valid".equals(((MailBox) first).getBoxNumber()))
					|| (first instanceof PackageEntry && "valid".equals(((PackageEntry) first).getStatus()))) {
				DialogUtils.showAlert(MainActivity.this, R.string.your_session_expired_text,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(IntentFactory.getInstance().createIntent(MainActivity.this, LoginActivity.class));
								// Finishing the menu means Back from the login screen does not
								// return to it.
								finish();
							}
						});
				return;
			}
			if (action == R.id.btn_mailboxes) {
				// These unchecked casts rely on doInBackground returning the list type that
				// matches this action.
				app.setMailBoxes((ArrayList<MailBox>) result);
				startActivity(IntentFactory.getInstance().createIntent(MainActivity.this, HomeActivity.class));
			} else if (action == R.id.btn_log_package) {
				Intent intent = IntentFactory.getInstance().createIntent(MainActivity.this, LogPackageActivity.class);
				// The same account list goes under both keys, and the carrier rules go as a
				// Serializable extra.
				intent.putParcelableArrayListExtra("Prompter", (ArrayList<AccountEntity>) result);
				intent.putParcelableArrayListExtra("Prompter1", (ArrayList<AccountEntity>) result);
				intent.putExtra("express", loadCarrierRules());
				startActivity(intent);
			} else {
				// Pick-up keeps the box's packages on the application object, not in the intent.
				app.setAccounts((ArrayList<PackageEntry>) result);
				startActivity(IntentFactory.getInstance().createIntent(MainActivity.this, PackageListActivity.class));
			}
		}
	}
}
