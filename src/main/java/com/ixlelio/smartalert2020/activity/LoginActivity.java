/*
 * Signs a user in and opens MainActivity on success. The login button encodes the username, checks
 * that both fields are filled and the network is up, then shows a loading dialog and runs a
 * background thread that calls the API client's login. That thread stores the reply in the static
 * response field. On success it also sets the selected position, the session key and the region on
 * the application object, then posts message 201; any other outcome posts 202 to the main-thread
 * handler. Handler 201 saves or clears the remembered username and opens MainActivity, and 202
 * shows an error. On creation, the temporary preferences are cleared and a remembered username is
 * decrypted back into the field.
 */
package com.ixlelio.smartalert2020.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.application.SmartalertApplication;

import java.io.IOException;
import java.net.URISyntaxException;

import unnamed.AppConstants;
import unnamed.BitmapUtils;
import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.IntentFactory;
import unnamed.LoadingDialog;
import unnamed.LoginResponse;
import unnamed.PackageApiClient;

public class LoginActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Written by the login thread before it posts a message, and read by the handler for message
	 * 202.
	 */
	private static LoginResponse response;

	private RelativeLayout rootLayout;
	private EditText usernameInput, passwordInput;
	private Button loginButton;
	private CheckBox rememberCheckBox;
	private SmartalertApplication app;
	private Thread loginThread;
	private SharedPreferences prefs;
	private String username, password, displayText;
	private Bitmap background;
	/**
	 * Time in milliseconds of the last back press that showed the warning. Starting at 0 makes the
	 * first press always warn, because the elapsed time is then far above 2000.
	 */
	private long lastBackPressTime = 0;
	
	/**
	 * Created during field initialisation, which runs on the main thread, so the UI work for 201
	 * (success) and 202 (failure, invalid or no response) runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				// Flag "1" plus the encrypted username lets restoreSavedLogin refill the field on
				// the next launch; flag "0" with an empty name turns that off.
				if (rememberCheckBox.isChecked()) {
					prefs.edit().putString(AppConstants.KEY_REMEMBER_FLAG, "1").putString(
							AppConstants.KEY_SAVED_USERNAME, CryptoUtils.encrypt(username,AppConstants.CRYPT_KEY))
							.commit();
				}else{
					prefs.edit().putString(AppConstants.KEY_REMEMBER_FLAG, "0").putString(
							AppConstants.KEY_SAVED_USERNAME, "").commit();
				}
				LoadingDialog.dismiss();
				startActivity(IntentFactory.getInstance().createIntent(
						LoginActivity.this, MainActivity.class));
				finish();
				break;
			case 202:
				LoadingDialog.dismiss();
				if (response == null) {
					DialogUtils.showAlert(LoginActivity.this,
							R.string.app_name, R.string.remote_error);
				} else if ("failure".equals(response.getStatus())) {
					DialogUtils.showAlert(LoginActivity.this,
							response.getMessage());
				}
				break;
			default:
				break;
			}
		};
	};

	private Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			try {

				// This blocking network call is why login runs off the main thread. Exceptions are
				// only logged, so response keeps whatever value it already had.
				response = PackageApiClient.getInstance().login(username,
						password);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (response != null) {
				if ("invalid".equals(response.getStatus())) {
					showRestartDialog();
					handler.obtainMessage(202).sendToTarget();
				} else if ("success".equals(response.getStatus())) {
					
					// Type codes map to positions: "O" to 2, "R" to 3, "H" to 4 and "U" to 5. A
					// null type or any other code, such as "X", falls through to position 1.
					if( response.getType() != null && response.getType().equals("O") ){
						app.setSelectedPosition(2);
					} else	if( response.getType() != null && response.getType().equals("R") ){
						app.setSelectedPosition(3);
					}  else	if( response.getType() != null && response.getType().equals("H") ){
						app.setSelectedPosition(4);
					}  else	if( response.getType() != null && response.getType().equals("U") ){
						app.setSelectedPosition(5);
					} else {
						app.setSelectedPosition(1);
					} 
					
					// The session key is the API client's cookie, read right after a successful
					// login.
					app.setSessionKey(PackageApiClient.getInstance().getCookie());
					
					// fetchStoreName reads the position set above, so the mapping must come first.
					String storeName = PackageApiClient.getInstance().fetchStoreName(app.getSelectedPosition());
					
					app.setRegion(storeName);
					// Posted only after the session key and region are set, so MainActivity,
					// launched by the handler, sees both.
					handler.obtainMessage(201).sendToTarget();
				} else {
					// failure
					handler.obtainMessage(202).sendToTarget();
				}
			} else {
				handler.obtainMessage(202).sendToTarget();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		app = (SmartalertApplication) getApplication();
		rootLayout = (RelativeLayout) findViewById(R.id.login_root);
		rootLayout.setBackgroundDrawable(BitmapUtils.loadDrawable(getResources(), R.drawable.bg));
		rootLayout.setBackgroundResource(R.drawable.bg);
		rootLayout.setOnClickListener(this);
		findViews();
		restoreSavedLogin();
		setupLoginButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_root:
			// dismiss keyboard if root layout is clicked
			hideSoftKeyboard();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BitmapUtils.recycle(background);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: two presses 1.5 s apart let the second reach the default handling and close
			// the screen. Presses more than 2000 ms apart only warn again and reset the timer, and
			// returning true consumes the press.
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(this, R.string.back_press_warn, Toast.LENGTH_SHORT).show();
				lastBackPressTime =  System.currentTimeMillis();
				return true;
			} else {
				// close app
				return super.onKeyDown(keyCode, event);
			}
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

	private void findViews() {
		usernameInput = (EditText) findViewById(R.id.username_input);
		passwordInput = (EditText) findViewById(R.id.password_input);
		loginButton = (Button) findViewById(R.id.btn_login);
		rememberCheckBox = (CheckBox) findViewById(R.id.chk_remember_flag);
	}

	private void hideSoftKeyboard() {

		// peekDecorView can return null before the window exists; the null and token checks skip
		// hiding in that case.
		View view = getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void restoreSavedLogin() {
		
		// clear the temporary preferences
		prefs = getSharedPreferences(AppConstants.PREFS_TEMP, Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
				
		// From here prefs points at the login store, and the handler writes the remember flag
		// there.
		prefs = getSharedPreferences(AppConstants.PREFS_LOGIN, Context.MODE_PRIVATE);
		String remember = prefs.getString(AppConstants.KEY_REMEMBER_FLAG, "0");
		if ("1".equals(remember)) {
			username = prefs.getString(AppConstants.KEY_SAVED_USERNAME, "");
			username = CryptoUtils.decrypt(username,AppConstants.CRYPT_KEY);
			// If decryption yields an empty result, the raw stored value is used instead.
			if(TextUtils.isEmpty(username)){
				username = prefs.getString(AppConstants.KEY_SAVED_USERNAME, "");
			}
			// The stored name keeps the encoded form; only the field shows it decoded, e.g.
			// "a&lt;b&amp;c" becomes "a<b&c".
			if(username.contains("&lt;")){
				displayText = username.replace("&lt;", "<");
				if(displayText.contains("&amp;")){
					displayText = displayText.replace("&amp;", "&");
				}
				usernameInput.setText(displayText);
			}else if(username.contains("&amp;")){
				displayText = username.replace("&amp;", "&");
				if(username.contains("&lt;")){
					displayText = displayText.replace("&lt;", "<");
				}
				usernameInput.setText(displayText);
			}else{
				usernameInput.setText(username);
			}
			rememberCheckBox.setChecked(true);
		}
	}
	
	private void showRestartDialog() {

		// Pressing OK starts a new LoginActivity; this instance is not finished.
		DialogUtils.showAlert(this, R.string.relogin_msg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(IntentFactory.getInstance().createIntent(
						LoginActivity.this, LoginActivity.class));
			}
		});
	}

	private void setupLoginButton(){
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
				// The username is encoded before the empty check. On success this encoded form is
				// what gets encrypted and saved.
				username = AppConstants.encodeUsername(usernameInput.getText().toString());
				password = passwordInput.getText().toString();
				// Both fields must be non-empty; a value made only of spaces still passes.
				if ("".equals(username) || "".equals(password)) {
					Toast.makeText(LoginActivity.this, AppConstants.MSG_MISSING_CREDENTIALS,
							Toast.LENGTH_SHORT).show();
				} else {
					// A new thread is created for each attempt. The loading dialog shown here is
					// dismissed by the handler on either message.
					if (app.isConnected()) {
						LoadingDialog.show(LoginActivity.this,
								R.string.login_wait);
						loginThread = new Thread(loginRunnable);
						loginThread.start();
					} else {
						Toast.makeText(LoginActivity.this,
								R.string.network_unavailable,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
