package com.ixlelio.smartalert2020.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.application.SmartalertApplication;
import com.ixlelio.smartalert2020.view.SignatureView;

import java.util.ArrayList;

import unnamed.AcceptResult;
import unnamed.AppConstants;
import unnamed.BitmapUtils;
import unnamed.DialogUtils;
import unnamed.EntryAdapter;
import unnamed.IntentFactory;
import unnamed.LoadingDialog;
import unnamed.PackageApiClient;
import unnamed.PackageEntry;
import unnamed.Rotate3dAnimation;

/**
 * Activity that collects a signature for the selected packages and uploads it.
 * The screen can be flipped to show the list of packages being signed for.
 */
public class SignatureActivity extends Activity implements OnClickListener {

    /**
     * The app instance this activity belongs to.
     */
    public SmartalertApplication app;

    /**
     * Panel shown on the front side of the flip view.
     */
    public LinearLayout frontPanel;

    public LinearLayout backPanel;

    public Button rotateLeftButton;

    public Button rotateRightButton;

    public ViewGroup frontLayout;
    
    public ViewGroup backLayout;

    /**
     * Adapter that hold the packages that were selected to be accepted in a list view.
     */
    public EntryAdapter adapter;

    /**
     * The list view that display the packages to be accepted.
     */
    public ListView entryList;
    
    public TextView nameLabel;

    public float centerX;

    public float centerY;

    public float backHalfWidth;

    /**
     * A cancel button to return to the package list.
     */
    public Button cancelButton;

    /**
     * A button to upload the signature for the selected packages.
     */
    public Button submitButton;
    public Button closeButton, clearButton;

    /**
     * An async task that uploads the signature without blocking the user interaction.
     */
    public SubmitTask submitTask;

    public SignatureView signatureView;
    public TextView hintView;
    /**
     * The list of packages to be accepted.
     */
    public ArrayList<PackageEntry> entries = new ArrayList<PackageEntry>();

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signature_layout);

        Bundle extras = getIntent().getExtras();
        // The caller must put the entries under "packageEntryList" as a serialized Object array
        // whose elements are all PackageEntry. If the extra is missing or an element has another
        // type, an exception is thrown here before any view is bound.
        Object[] objList = (Object[]) extras.getSerializable("packageEntryList");
        for (int i = 0; i < objList.length; i++) {
            PackageEntry obj = (PackageEntry) objList[i];
            entries.add(obj);
        }

        // Click, touch and configuration callbacks all read the fields set in bindViews, so it has
        // to run before any of them can fire.
        bindViews();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the package list and then continues with the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToPackageList();
        }
        return super.onKeyDown(keyCode, event);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The device orientation was changed by the user. The signature view
     * redraws its bitmap for the new screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // signatureView is set in bindViews, so this callback needs onCreate to have completed.
        signatureView.updateDrawBitmapOnScreenChange();
    }
    
    // Handler that rescales the signature bitmap to the screen size.
    {
        new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                super.handleMessage(mesg);
                switch(mesg.what) {
                    case 999:
                        // On message 999 the signature bitmap is scaled to the display width and
                        // to the display height minus the view's offset. For example, 1080x1920
                        // with an offset of 200 gives 1080x1720. The old bitmap is recycled only
                        // after the new one has been set on the view.
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int newWidth = metrics.widthPixels;
                        int newHeight = metrics.heightPixels;
                        Bitmap bm = signatureView.getSignatureBitmap();
                        Bitmap newBm = Bitmap.createScaledBitmap(bm, newWidth, newHeight - 
                                                                 signatureView.getOffSetSize(), false);
                        signatureView.setSignatureBitmap(newBm);
                        BitmapUtils.recycle(bm);
                        break;
                }
            }
        };
    }

    public final void updateCenters() {
        // Pivots are read at click time so they match the current layout size. For example, a
        // 720x1280 front container gives (360, 640).
        centerX = frontLayout.getWidth() / 2f;
        centerY = frontLayout.getHeight() / 2f;
        // The back container uses half its width for both pivot coordinates, so its vertical pivot
        // equals its centre only when the container is square.
        backHalfWidth = backLayout.getWidth() / 2f;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            
            case R.id.rotate_right_button:
                // Each button plays only the first quarter turn (0 to ±90). FlipRunnable then
                // swaps the panels and plays the rest back to 0. Only FLIP_TO_BACK brings up the back
                // panel, and any other direction shows the front.
                animateFlip(AppConstants.FLIP_TO_FRONT, 0, 90);
                break;
            case R.id.rotate_left_button:
                animateFlip(AppConstants.FLIP_TO_BACK, 0, -90);
                break;
            case R.id.cancel_button:
                returnToPackageList();
                break;
            case R.id.submit_button:
                if (app.isConnected()) {
                    // Upload the signature in a background thread.
                    if (!hintView.isShown()) {
                        LoadingDialog.show(this, R.string.uploading);
                        submitTask = new SubmitTask();
                        submitTask.execute(new Bitmap[]{signatureView.getSignatureBitmap()});
                    }   
                } else {
                    Toast.makeText(this, R.string.msg_connection_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clear_button:
                // Nothing happens if the pad is already blank. Otherwise an empty bitmap replaces
                // the drawing, and the restored hint blocks submit until the next touch.
                if (!hintView.isShown()) {
                    signatureView.createSignatureBitmap();
                    hintView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.close_button:
                returnToPackageList();
        }
    }

    /**
     * Joins the ids of the entries into a comma-terminated list to be sent with the
     * signature, or returns null if there is no entry list.
     */
    public String joinPackageIds() {
        String packageIds = null;
        if (entries != null) {
            packageIds = "";
            for (PackageEntry entry : entries) {
                // The result is null only when entries is null. An empty list, or entries that all
                // lack ids, give "". Null or empty ids are skipped and each kept id is followed by
                // a comma, so "A1", "", "B2" gives "A1,B2,".
                if (entry.getRequestId() != null && !"".equals(entry.getRequestId())) {
                    packageIds += entry.getRequestId();
                    packageIds += ",";
                }
            }
        }
        return packageIds;
    }

    /**
     * Binds event listeners and other relevant for the flow of this activity/interaction with
     * the user.
     */
    public final void bindViews() {
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);
        clearButton = (Button) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(this);
        rotateLeftButton = (Button) findViewById(R.id.rotate_left_button);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = (Button) findViewById(R.id.rotate_right_button);
        rotateRightButton.setOnClickListener(this);
        // The application object is fetched here, so any use of app depends on bindViews having
        // run.
        app = (SmartalertApplication) getApplication();
        
        frontLayout = (ViewGroup) findViewById(R.id.sign_front_container);
        backLayout = (ViewGroup) findViewById(R.id.sign_back_container);

        // Asks both containers to keep their animation drawing caches after use, since they are
        // animated on every flip.
        frontLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        backLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        
        frontPanel = (LinearLayout) findViewById(R.id.sign_front_panel_container);
        backPanel = (LinearLayout) findViewById(R.id.sign_back_panel_container);
        // Starts on the front face with only the left button shown, which is the state the
        // FLIP_TO_BACK branch of FlipRunnable flips away from.
        rotateLeftButton.setVisibility(View.VISIBLE);
        rotateRightButton.setVisibility(View.INVISIBLE);
        frontPanel.setVisibility(View.VISIBLE);
        backPanel.setVisibility(View.INVISIBLE);
        
        entryList = (ListView) findViewById(R.id.sign_confirmation_list);
        nameLabel = (TextView) findViewById(R.id.sign_confirmation_names);
        signatureView = (SignatureView) findViewById(R.id.signature_view);
        hintView = (TextView) findViewById(R.id.sign_hint);
        
        signatureView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hintView.setVisibility(View.INVISIBLE);
                // Returning false leaves the event unconsumed, so the signature view still gets it
                // and draws. The hint disappears on the first touch.
                return false;
            }
        });
    }

    /**
     * Shows an error dialog that sends the user back to the login screen.
     */
    public final void showLoginDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                Intent intent = IntentFactory.getInstance().createIntent(SignatureActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        };
        DialogUtils.showAlert(this, R.string.error, listener);
    }

    /**
     * Shows a toast if the signature upload was unsuccessful.
     */
    public final void showError() {
        Toast.makeText(this, R.string.slot_post_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Populated the package entry list with the deliveries to be accepted.
     */
    public final void populateEntryList() {
        // A new adapter is built every time the back side is shown, so the list reflects the
        // current entries.
        adapter = new EntryAdapter(entries, this);
        entryList.setAdapter(adapter);

        // The label keeps its current text when no region is set.
        if (app.getRegion() != null) {
            nameLabel.setText(app.getRegion());
        }
    }

    /**
     * An async task that uploads the signature in a background thread, so the UI is not
     * blocked while the request is being made.
     */
    public class SubmitTask extends AsyncTask<Bitmap, Void, AcceptResult> {

        @Override
        public void onPostExecute(AcceptResult result) {
            // The dialog opened on submit is closed first, whatever the result.
            LoadingDialog.dismiss();
            super.onPostExecute(result);

            if (result != null) {
                // "Y" is success and "valid" opens the login dialog. Any other status, or a null
                // result, shows the upload error toast.
                if ("Y".equals(result.getStatus())) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Navigation happens only when the success dialog is confirmed. If
                            // fewer entries were signed than the app holds as accounts, the signed
                            // ones are removed and the activity finishes with RESULT_OK. Otherwise
                            // all accounts are cleared and the main screen opens. If either list
                            // is null, only the transition runs.
                            if (entries != null && app.getAccounts() != null) {
                                if (entries.size() < app.getAccounts().size()) {
                                    ArrayList<PackageEntry> toBeRemoved = new ArrayList<PackageEntry>();
                                    for (int i = 0; i < entries.size(); i++) {
                                        String requestId = entries.get(i).getRequestId();

                                        if (requestId != null) {
                                            // Both sides are trimmed, so ids that differ only by
                                            // surrounding whitespace still match. A null id
                                            // matches no account.
                                            requestId = requestId.trim();
                                        }
                                        for (PackageEntry account : app.getAccounts()) {
                                            if (account != null && account.getRequestId() != null &&
                                                account.getRequestId().trim().equals(requestId)) {
                                                toBeRemoved.add(account);
                                            }
                                        }
                                        app.getAccounts().removeAll(toBeRemoved);
                                        app.getAccounts().removeAll(entries);
                                        setResult(RESULT_OK, new Intent());
                                        finish();
                                    }
                                } else {
                                    app.clearAccounts();
                                    Intent intent = IntentFactory.getInstance().createIntent(SignatureActivity.this, MainActivity.class);
                                    startActivityForResult(intent, 0);
                                }
                            }
                            overridePendingTransition(R.anim.fade, R.anim.hold);
                        }
                    };
                    DialogUtils.showAlert(SignatureActivity.this, R.string.msg_upload_successful, listener);

                } else if ("valid".equals(result.getStatus())) {
                    showLoginDialog();
                } else {
                    showError();
                }
            } else {
                showError();
            }
        }

        /**
         * Uploads the signature in the background thread.
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        public AcceptResult doInBackground(Bitmap... params) {
            // This runs off the UI thread. params[0] is the bitmap taken from the signature view
            // on submit.
            return PackageApiClient.getInstance().uploadSignature(joinPackageIds(), params[0], app.getSelectedPosition());
        }

    }

    /**
     * Brings the package list to the foreground again.
     */
    public final void returnToPackageList() {
        Intent intent = IntentFactory.getInstance().createIntent(SignatureActivity.this, PackageListActivity.class);
        
        // The package list is started for a result, and this activity is not finished here.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }
    
    public final void animateFlip(int flipDirection, float start, float end) {
        updateCenters();
        final Rotate3dAnimation frontAnim = new Rotate3dAnimation(start, end, centerX, centerY,
                                                                  centerX, true);
        startFlip(frontLayout, frontAnim, flipDirection);
        
        final Rotate3dAnimation backAnim = new Rotate3dAnimation(start, end, backHalfWidth,
                                                                 backHalfWidth, backHalfWidth, true);
        startFlip(backLayout, backAnim, flipDirection);
    }
    
    public final void startFlip(final ViewGroup container, Rotate3dAnimation anim, int flipDirection) {
        configureFlip(anim);
        // Both containers get a listener, so one flip posts a FlipRunnable for each container.
        anim.setAnimationListener(new FlipAnimationListener(flipDirection));
        container.startAnimation(anim);
    }
    
    public final void configureFlip(Rotate3dAnimation anim) {
        // Each half lasts 500 ms, so a full flip takes about a second. fillAfter holds the
        // 90-degree pose so the panel does not snap back before the second half starts.
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setInterpolator(new DecelerateInterpolator());
    }
    
    /**
     * Starts the second half of the flip when the first half has ended.
     */
    public final class FlipAnimationListener implements AnimationListener {
        public final int flipDirection;
        public FlipAnimationListener(int flipDirection) {
            this.flipDirection = flipDirection;
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting defers the panel swap and the new animations until this animation callback
            // has returned.
            frontLayout.post(new FlipRunnable(flipDirection));            
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }

        @Override
        public void onAnimationStart(Animation animation) {
            
        }
        
    }
    
    /**
     * Swaps the visible panels and plays the second half of the flip animation.
     */
    public final class FlipRunnable implements Runnable {
        public final int flipDirection;
        
        public FlipRunnable(int flipDirection) {
            this.flipDirection = flipDirection;
        }
        
        public void run() {
            Rotate3dAnimation rotationFront;
            Rotate3dAnimation rotationBack;
            // The second half starts from the ±90 at which the first half ended and turns back to
            // 0.
            if (flipDirection == AppConstants.FLIP_TO_BACK) {
                frontPanel.setVisibility(View.GONE);
                backPanel.setVisibility(View.VISIBLE);
                
                populateEntryList();
                
                rotateLeftButton.setVisibility(View.GONE);
                rotateRightButton.setVisibility(View.VISIBLE);

                rotationFront = new Rotate3dAnimation(90, 0, centerX, centerY, centerX, false);
                rotationBack = new Rotate3dAnimation(90, 0, backHalfWidth, backHalfWidth, backHalfWidth, false);
            } else {
                frontPanel.setVisibility(View.VISIBLE);
                backPanel.setVisibility(View.GONE);

                rotateRightButton.setVisibility(View.GONE);
                rotateLeftButton.setVisibility(View.VISIBLE);

                rotationFront = new Rotate3dAnimation(-90, 0, centerX, centerY, centerX, false);
                rotationBack = new Rotate3dAnimation(-90, 0, backHalfWidth, backHalfWidth, backHalfWidth, false);
            }
            configureFlip(rotationFront);
            configureFlip(rotationBack);
            frontLayout.startAnimation(rotationFront);
            backLayout.startAnimation(rotationBack);
        }
    }

}
