/*
 * Shows the user's mailboxes as rows in a list and lets taps on a box choose recipients, toggle
 * letters or packages, or show recipient details in popups. The integer mode read from resources
 * picks one of two layouts: a full set of buttons (main, clear, load, submit) with three or two
 * boxes per row, or a reduced set (main, send) with seven or five boxes per row. A tap on a row is
 * turned into a box by dividing the screen width into columns and comparing the x of the last
 * touch-down. A double tap opens the detail popup, and a single tap goes to the region of the box
 * that was hit. The mailbox list lives in the application object and is shared with the adapter.
 * Two AsyncTasks load it from the server or submit the chosen recipient ids, then refresh the
 * adapter and the popups on the UI thread.
 */
package com.ixlelio.smartalert2020.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ixlelio.smartalert2020.R;
import com.ixlelio.smartalert2020.application.SmartalertApplication;
import com.ixlelio.smartalert2020.view.MailBoxView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.MailBoxAdapter;
import unnamed.DialogUtils;
import unnamed.IntentFactory;
import unnamed.LoadingDialog;
import unnamed.LoginResponse;
import unnamed.MailBoxMenuPopup;
import unnamed.MailBox;
import unnamed.MailBoxPopup;
import unnamed.RecipientEntry;
import unnamed.PackageApiClient;
import unnamed.StringListAdapter;

/**
 * Most fields are public and act as state shared between the click handlers, the popup sizing
 * methods and the two tasks, so changing one method usually means checking the others that read
 * the same field.
 */
public class HomeActivity extends Activity {
	public Button clearButton;
	public Button loadButton;
	public Button submitButton;
	public Button mainButton;
    public Button sendButton;
	public SmartalertApplication app;

	/**
	 * Raw display size in pixels, refreshed by updateScreenSize; width greater than height is
	 * treated as landscape, and the item click handler divides screenWidth into columns.
	 */
	public int screenWidth;
	public int screenHeight;
	
	public ListView listView;
	public GestureDetector gestureDetector;
	public MailBoxAdapter adapter;
	
	public MailBoxMenuPopup mailBoxPopup;
	public MailBoxPopup subRegionPopup;
	
	/**
	 * X coordinate of the latest touch-down on the list, stored by the gesture listener and read
	 * when the item click arrives to pick which box in the row was hit.
	 */
	public float pointX;
	/**
	 * Set on a double tap and cleared once the item click has been handled, or when a single tap
	 * is confirmed.
	 */
	public boolean doubleTap;
	
	/**
	 * Parsed from a string resource; 0 selects the full button set and three or two columns, any
	 * other value the reduced set and seven or five columns.
	 */
	public int mode;

	public MailBox selectedMailBox;
	/**
	 * Pixel size of the detail popup as last created; computeLeftOffset, computeLeftOffsetWide and
	 * computePopupOverflow all read these, so they must be set before those run.
	 */
	public int popupWidth;
	public int popupHeight;
	public LayoutInflater inflater;
	public View popupView;
	public ListView popupList;
	public PopupWindow detailPopup;
	public PopupWindow menuPopup;
	public DisplayMetrics displayMetrics;
	/**
	 * Horizontal and vertical offsets passed to showAsDropDown for the detail popup, also used
	 * when the overflow check sizes the area to bring on screen.
	 */
	public int offsetX;
	public int yOffset;
	public ImageView arrowUp;
	public ImageView arrowDown;

	public LoadMailBoxTask loadTask;
	public SubmitTask submitTask;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Screen size is read again first, because the landscape flag and the column counts used
		// by later taps depend on it.
		updateScreenSize();

		if (screenWidth > screenHeight) {
			adapter.setLandscape(true);
		} else {
			adapter.setLandscape(false);
		}
		// A rotation discards the current mailbox state held by the application, and the popups'
		// lists are cleared to match.
		if (app != null) {
			app.resetMailBoxes();
		}
		refreshPopups();
		if (mailBoxPopup != null && mailBoxPopup.isShowing()) {
			mailBoxPopup.dismiss();
		}
        if(subRegionPopup != null && subRegionPopup.isShowing()) {
            subRegionPopup.dismiss();
        }
        // Setting the same adapter again makes the list rebuild every row, so the new landscape
        // flag takes effect in the row layout.
        listView.setAdapter(adapter);
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        app = (SmartalertApplication) getApplication();
        updateScreenSize();

        listView = (ListView) this.findViewById(R.id.lstViewMenu);
        listView.setBackgroundColor(Color.WHITE);

        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer, so
        // the mode resource must stay numeric.
        mode = Integer.parseInt(getResources().getString(R.string.mode));

        // A list holding exactly one mailbox whose box number is the string "valid" is treated as
        // a session marker rather than real data, and the login prompt is shown.
        if (app.getMailBoxes() != null && app.getMailBoxes().size() == 1
                && "valid".equals(app.getMailBoxes().get(0).getBoxNumber())) {
            showLoginPrompt();
        }

        if (mode == 0) {
            bindFullViews();
            adapter = new MailBoxAdapter(this,
                    R.layout.mailbox_popup_two_rows_item, app.getMailBoxes(),
                    mode);
        } else {
            bindReducedViews();
            adapter = new MailBoxAdapter(this,
                    R.layout.mailbox_popup_item_row_two, app.getMailBoxes(),
                    mode);
            // In reduced mode the send button is visible only while the application reports a
            // pending notification.
            if (!app.hasNotification()) {
                sendButton.setVisibility(View.INVISIBLE);
            } else {
                sendButton.setVisibility(View.VISIBLE);
            }
        }
        // The same landscape rule as in onConfigurationChanged is applied here, so the first
        // layout matches the starting orientation.
        if (screenWidth > screenHeight) {
            adapter.setLandscape(true);
        } else {
            adapter.setLandscape(false);
        }
        listView.setAdapter(adapter);

        gestureDetector = new GestureDetector(this, gestureListener);
        // Returning false passes the touch on to the list, so the gesture detector only records
        // pointX and doubleTap while the list still delivers the item click.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        listView.setOnItemClickListener(itemClickListener);

        initPopupView();

        // Runs last, after the adapter is set. It offers the website only when the loaded list is
        // empty, not when it is null.
        showEmptyDialog();
    }

    @Override
	public void onPause() {
		super.onPause();
		// Any popup still open is closed when the activity leaves the foreground.
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
		if (detailPopup != null && detailPopup.isShowing()) {
			detailPopup.dismiss();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

    /*
     * This method toggles the letters or packages of the mailbox view.
     * If the mailbox has neither letters nor packages yet, a recipient
     * is chosen first.
     */
    public final void handleMailBoxTap(final MailBoxView mailboxView, final boolean showPackage) {
        // A view with no mailbox ignores the tap. A box that already has letters or packages
        // toggles directly, and an empty one first goes through recipient choice.
        if (mailboxView.getMailBox() != null) {
            if (mailboxView.getMailBox().isHaveMail() ||
                    mailboxView.getMailBox().isHavePackage()) {
                setMailBoxExpanded(mailboxView, showPackage);
            } else {
                showRegionPopup(mailboxView, showPackage);
            }
        }
    }

    /**
     * Toggles either the packages or the letters of the mailbox view.
     */
    public final void setMailBoxExpanded(MailBoxView mailboxView, boolean showPackage) {
        if (showPackage) {
            mailboxView.togglePackages();
        } else {
            mailboxView.toggleLetters();
        }
    }

	/**
	 * Finds the four full-mode buttons and then wires them, so the listeners never see a null
	 * button.
	 */
	public void bindFullViews() {
		mainButton = (Button) findViewById(R.id.btnMain);
		clearButton = (Button) findViewById(R.id.btnClear);
		loadButton = (Button) findViewById(R.id.btnLoad);
		submitButton = (Button) findViewById(R.id.btnSubmit);
		bindFullListeners();
	}
	
	/**
	 * Reduced mode binds only the main and send buttons; clearButton, loadButton and submitButton
	 * stay null in this mode.
	 */
	public void bindReducedViews() {
		mainButton = (Button) findViewById(R.id.btnMain);
		sendButton = (Button) findViewById(R.id.btnSend);
		bindReducedListeners();
	}
	
	/**
	 * Attaches click handlers for the full layout. They read app and adapter, which onCreate
	 * assigns before the listeners can fire.
	 */
	public void bindFullListeners() {
		mainButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens MainActivity with request code 0 and a slide animation, then finishes this
				// activity so it does not stay on the back stack.
				startActivityForResult(
								IntentFactory.getInstance()
										.createIntent(HomeActivity.this, MainActivity.class), 0);
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				HomeActivity.this.finish();
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing asks for confirmation only when there is a pending notification;
				// otherwise a short toast says there is nothing to clear.
				if (app.hasNotification()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
					builder.setMessage(R.string.are_you_sure_text);
					builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// After the application mailboxes are reset, the adapter and both
							// popup lists are refreshed so no stale selection stays on screen.
							app.resetMailBoxes();
							adapter.notifyDataSetChanged();
							refreshPopups();		
							dialog.dismiss();
						}
					}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});				
					builder.show();
				} else {
					Toast.makeText(HomeActivity.this, R.string.nothing_to_clear_text, Toast.LENGTH_SHORT).show();
				}				
			}
		});

		loadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loading runs only with connectivity. The loading dialog stays up until
				// LoadMailBoxTask dismisses it in onPostExecute.
				if (app.isConnected()) {
					LoadingDialog.show(HomeActivity.this, R.string.load_text);
					loadTask = new LoadMailBoxTask();
					loadTask.execute();
				} else {
					Toast.makeText(HomeActivity.this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
				}
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (app.isConnected()) {
					// Joins the chosen ids of every box that has mail or a package into one comma
					// string. The string is used only to decide whether anything was chosen,
					// because SubmitTask sends the mailbox list itself.
					String ids = "";
					for (MailBox mb : app.getMailBoxes()) {
						if ((mb.isHaveMail() || mb.isHavePackage()) && mb.joinChoosedIds() != null && !"".equals(mb.joinChoosedIds())) {
							ids += mb.joinChoosedIds() + ",";
						} 
					}
					
					// Drops the trailing comma: boxes with chosen ids "4,7" and "9" build "4,7,9,"
					// and become "4,7,9".
					if (ids.length() > 1 ) {
						ids = ids.substring(0, ids.length() - 1);
					}
					
					if (ids.equals("")) {
						Toast.makeText(HomeActivity.this, R.string.nothing_to_submit_text, Toast.LENGTH_SHORT).show();
					} else {
						// Submission only starts when the application reports a pending
						// notification; otherwise the click has no visible effect.
						if (app.hasNotification()) {
							LoadingDialog.show(HomeActivity.this, R.string.submit_mail_text);
							submitTask = new SubmitTask();
							submitTask.execute();
						}
					}
				} else {
					Toast.makeText(HomeActivity.this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
				}				
			}
		});
	}

    public void bindReducedListeners() {
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same id check and submit flow as the full-mode submit button, attached to the
                // send button instead.
                if (app.isConnected()) {
                    String ids = "";
                    for (MailBox mb : app.getMailBoxes()) {
                        if ((mb.isHaveMail() || mb.isHavePackage()) && mb.joinChoosedIds() != null && !"".equals(mb.joinChoosedIds())) {
                            ids += mb.joinChoosedIds() + ",";
                        }
                    }

                    if (ids.length() > 1) {
                        ids = ids.substring(0, ids.length() - 1);
                    }

                    if (ids.equals("")) {
                        Toast.makeText(HomeActivity.this, R.string.nothing_to_submit_text, Toast.LENGTH_SHORT).show();
                    } else {
                        if (app.hasNotification()) {
                            LoadingDialog.show(HomeActivity.this, R.string.submit_mail_text);
                            submitTask = new SubmitTask();
                            submitTask.execute();
                        }
                    }
                } else {
                    Toast.makeText(HomeActivity.this, R.string.no_internet_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mainButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(
                        IntentFactory.getInstance()
                                .createIntent(HomeActivity.this, MainActivity.class), 0);
                overridePendingTransition(R.anim.push_right_out,
                        R.anim.push_right_in);
                HomeActivity.this.finish();
            }
        });
    }

	/**
	 * Initialize the Popup View
	 * that can be inflated to show reference details.
	 */
	public final void initPopupView() {
		// Inflates the detail popup layout once. Both arrows start hidden, and showMailBoxDetails
		// later makes one of them visible for each showing.
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.referencepopup, null);			
		arrowUp = (ImageView) popupView.findViewById(R.id.imgUpArrow);

		popupList = (ListView) popupView.findViewById(R.id.list2_added);
		arrowUp.setVisibility(View.INVISIBLE);
		
		arrowDown = (ImageView) popupView.findViewById(R.id.imgDownArrow);
		arrowDown.setVisibility(View.INVISIBLE);
		
		displayMetrics = this.getResources().getDisplayMetrics();

		// Each popup dimension resource is multiplied by the display density; showMailBoxDetails
		// replaces both sizes before every real showing.
		popupWidth = (int) (this.getResources().getDimension(R.dimen.popup_width) * displayMetrics.density);
		popupHeight = (int) (this.getResources().getDimension(R.dimen.popup_height) * displayMetrics.density);
		
		createPopup(popupWidth, popupHeight);
	}
	
	public final void computeLeftOffset() {
		// Centres the popup within one box column. For example, width 1080 in portrait gives a 540
		// px column, and with popupWidth 435 the offset is (540 - 435) / 2 = 52. A popup as wide
		// as the column or wider gets offset 0.
		int numberOfMailBoxes = adapter.isLandscape() == true? 3:2;			

		if (popupWidth < (displayMetrics.widthPixels / numberOfMailBoxes)) {
			offsetX = ((displayMetrics.widthPixels / numberOfMailBoxes) - popupWidth) / 2;
		} else {
			offsetX = 0;
		}
	}

	public final void computeLeftOffsetWide() {
		// Same centring for reduced mode with seven or five columns. For example, width 1080 in
		// portrait gives a 216 px column, and a 300 px popup gets offset 0.
		int numberOfMailBoxes = adapter.isLandscape() == true ? 7 : 5;

		if (popupWidth < (displayMetrics.widthPixels / numberOfMailBoxes)) {
			offsetX = ((displayMetrics.widthPixels / numberOfMailBoxes) - popupWidth) / 2;
		} else {
			offsetX = 0;
		}
	}

	public final void showLoginPrompt() {
		// After dismissal, LoginActivity is started on top; this activity is not finished.
		DialogUtils.showAlert(HomeActivity.this, R.string.your_session_expired_text, new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HomeActivity.this.startActivity(IntentFactory.getInstance().createIntent(HomeActivity.this, LoginActivity.class));
			}
		});
	}
	
	public final void updateScreenSize()  {
		// Reads the size of the default display rather than this activity's view, so the values
		// include the whole display area the window manager reports.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay()
			.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}
	
	public void showMailBoxMenu(final View view, final MailBox mb) {
		// A null mailbox leaves selectedMailBox and every popup unchanged.
		if (mb == null) {
			return;
		}
		selectedMailBox = mb;
        List<RecipientEntry> items = buildItems(mb);
		// The menu popup is built once and reused; later calls only swap in the new mailbox and
		// its recipient items.
		if (mailBoxPopup == null) {
            mailBoxPopup = new MailBoxMenuPopup(this, selectedMailBox, items);
        } else {
            mailBoxPopup.updateMailBox(selectedMailBox, items);
        }

		// The detail popup and the menu popup are never shown together; each one closes the other
		// before it appears.
		if (detailPopup != null && detailPopup.isShowing()) {
			detailPopup.dismiss();
		}
        // Show added recipient menu
		mailBoxPopup.showAtView(view);
	}

	public final void showEmptyDialog() {
		// Only an empty, non-null list triggers the dialog. The positive button opens the
		// configured website in a browser through ACTION_VIEW, and the negative one just closes
		// it.
		if (app.getMailBoxes() != null && app.getMailBoxes().size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.mailbox_empty_text);
			builder.setPositiveButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = AppConstants.WEBSITE_URL;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			builder.setNegativeButton(R.string.later_text, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			builder.show();
		}
	}
			
	public final void createPopup(int width, int height) {
		// Every call replaces detailPopup with a new focusable window of the given size. The blank
		// background drawable lets the window respond to outside touches.
		detailPopup = new PopupWindow(popupView, width, height, true);
		detailPopup.setBackgroundDrawable(new ColorDrawable());
	}

	public void refreshPopups() {
		// Clears the list adapters of whichever popups have been created so far, so recipients
		// from an earlier mailbox list are not shown again.
		if (mailBoxPopup != null) {
			mailBoxPopup.clearMailBoxAdapter();
		}
		if (subRegionPopup != null) {
			subRegionPopup.clearMailBoxAdapter();
		}
	}
	
	public void onRegionClick(MailBoxView mailBoxView) {
		// The region that MailBoxView reports for the touch picks the action: left toggles
		// letters, right toggles packages, bottom opens the recipient menu.
		if (mode == 0) {
			if (mailBoxView.getWhichRegionClick() == MailBoxView.REGION_LEFT) {				
				handleMailBoxTap(mailBoxView, false);
			} else if (mailBoxView.getWhichRegionClick() == MailBoxView.REGION_RIGHT) {
				handleMailBoxTap(mailBoxView, true);
			} else if (mailBoxView.getWhichRegionClick() == MailBoxView.REGION_BOTTOM) {
				showMailBoxMenu(mailBoxView, mailBoxView.getMailBox());

			}
		} else {
			// In reduced mode a left or right tap also reveals the send button. The item click
			// handler may hide it again if no notification is pending.
			if (mailBoxView.getWhichRegionClick() == MailBoxView.REGION_LEFT) {
                sendButton.setVisibility(View.VISIBLE);
                handleMailBoxTap(mailBoxView, false);
			} else if (mailBoxView.getWhichRegionClick() == MailBoxView.REGION_RIGHT) {
                sendButton.setVisibility(View.VISIBLE);
                handleMailBoxTap(mailBoxView, true);
			} else if (mailBoxView.getWhichRegionClick() == MailBoxView.REGION_BOTTOM) {
				showMailBoxMenu(mailBoxView, mailBoxView.getMailBox());		
			}
		}
	}

    /**
     * Convert a MailBox object into a collection of (recipient) list items
     *
     * @param mb the mail box to extract list items from
     * @return A list of items in this mail box
     */
    public List<RecipientEntry> buildItems(MailBox mb) {
        List<RecipientEntry> items = new ArrayList<>();
        // Roles 3 and 4 pair ids with user names, and roles 2 and 5 pair them with first names, by
        // position in the comma lists. The number of ids sets how many entries are built.
        if (mb.getRoleStyle() == 3 ||
                mb.getRoleStyle() == 4) {
            String[] ids = mb.getUserIdsOrEmpty().split(",");
            int ids_length = ids.length;

            String[] names = mb.getUserName().split(",");

            for (int i = 0; i < ids_length; i++) {
                items.add(new RecipientEntry(names[i], ids[i],
                        mb.getRoleStyle()));
            }
        } else if (mb.getRoleStyle() == 2 ||
                mb.getRoleStyle() == 5) {
            String[] ids = mb.getUserIdsOrEmpty().split(",");
            int ids_length = ids.length;

            String[] names = mb.getFirstName().split(",");

            for (int i = 0; i < ids_length; i++) {
                items.add(new RecipientEntry(names[i], ids[i],
                        mb.getRoleStyle()));
            }
        } else {
            // Other roles take first and last names separately. A missing position becomes "", so
            // ids "1,2" with last names "Lee" give entries (first1, Lee, 1) and (first2, "", 2).
            String fNamesWithMiddle = mb.getFirstNameTrimmed();
            String lNames = mb.getLastName();
            String all_ids = mb.getUserIds();

            String[] fullFNames = fNamesWithMiddle.split(",");
            String[] lastNames = lNames.split(",");
            String[] ids = all_ids.split(",");
            int ids_length = ids.length;

            for (int i = 0; i < ids_length; i++) {
                // first and last name are passed separately
                items.add(new RecipientEntry(fullFNames.length > i ? fullFNames[i] : "",
                        lastNames.length > i ? lastNames[i] : "",
                        ids[i]));
            }
        }
        return items;
    }

	/**
	 * Chooses the recipients of a mailbox that has neither letters nor packages:
	 * a single recipient is chosen directly, otherwise a popup lists them.
	 * The letters or packages of the view are toggled in both cases.
	 */
	public final void showRegionPopup(MailBoxView view, boolean showPackage) {
        // The recipient count comes from the raw user id string. An empty string splits into one
        // empty element, so it takes the single-recipient path.
        MailBox mb = view.getMailBox();
		String ids_all = mb.getUserIds();
		String[] ids_array = ids_all.split(",");
		int ids_array_length = ids_array.length;

        List<RecipientEntry> items = buildItems(mb);

		// Earlier choices are cleared first, so tapping the same empty box again starts a fresh
		// selection instead of adding to the old one.
		mb.clearChoosedIds();

		// With exactly one id that id is chosen without a popup. With more, the popup is created
		// once and reused, and the box is toggled before the list is shown.
		if (ids_array_length==1) {
			mb.addChoosedId(ids_array[0]);
            setMailBoxExpanded(view, showPackage);
		} else {
			if (subRegionPopup == null) {
				subRegionPopup = new MailBoxPopup(this, view, items);
			} else {
                subRegionPopup.updateMailBoxes(view, items);
			}
            setMailBoxExpanded(view, showPackage);
			subRegionPopup.showAtView(view, showPackage);
		}
	}

	/**
	 * Shows the recipient names of the mailbox in a popup
	 * dropped down from the given view.
	 */
	public final void showMailBoxDetails(final View arrow, MailBox mb) {
		if (mb != null) {
			// Builds one display string per recipient, sizes the popup by recipient count,
			// positions it under the tapped box, and picks which arrow to show.
			String nameWithMiddle = mb.getFirstNameTrimmed();
			String allLastNames = mb.getLastName();
			
			String[] names = nameWithMiddle.split(",");
			String[] lastNames = allLastNames.split(",");
			
			String all_ids = mb.getUserIds();
			String[] ids = all_ids.split(",");
			int ids_length = ids.length;
			
			List<String> namesList = new ArrayList<String>();

			// Role-specific names are used as they are: user names for roles 3 and 4, first names
			// for roles 2 and 5.
			if (mb.getRoleStyle() == 3 ||
                    mb.getRoleStyle() == 4) {
				String[] allIds = mb.getUserName().split(",");
				for (String id : allIds) {
					namesList.add(id);
				}
			} else {
				if (mb.getRoleStyle() == 2 ||
                        mb.getRoleStyle() == 5) {
					String[] newNames = mb.getFirstName().split(",");
					for (String newName : newNames) {
						namesList.add(newName);
					}
				} else {
					for (int i = 0; i < ids_length; i++) {
						// Other roles join first and last name with a dash and strip a dangling
						// dash: "Ann" with no last name gives "Ann-" and then "Ann", and "" with
						// "Lee" gives "-Lee" and then "Lee".
						String name = (names.length > i ? names[i] : "") + "-" + (lastNames.length > i ? lastNames[i] : "");
						
						if (name.startsWith("-")) {
							name = name.substring(1, name.length());
						}
						
						if (name.endsWith("-")) {
							name = name.substring(0, name.length() - 1);
						}

                        namesList.add(name);
                    }
                }
			}

			popupList.setAdapter(new StringListAdapter(this, namesList));

			displayMetrics = this.getResources().getDisplayMetrics();
			
			// Fixed widths in dp scaled to pixels: 145 dp in full mode, and in reduced mode 145 dp
			// in landscape or 120 dp in portrait.
			if (mode == 1) {
				if (adapter.isLandscape()) {
					popupWidth = (int) (145 * displayMetrics.density);
				} else {
					popupWidth = (int) (120 * displayMetrics.density);
				}
			} else {
				popupWidth = (int) (145 * displayMetrics.density);
			}

			// Runs after the new adapter is set, because measureListHeight reads the list's
			// adapter to size it.
			measureListHeight(popupList);

			// Height steps by id count: 64 dp for one, 80 dp for two, 110 dp for three or more.
			// The popup is rebuilt at that size.
			if (ids_length == 1) {
				popupHeight = (int) (64 * displayMetrics.density);
				createPopup(popupWidth, popupHeight);
			} else if (ids_length == 2) {
				popupHeight = (int) (80 * displayMetrics.density);
				createPopup(popupWidth, popupHeight);
			} else {
				popupHeight = (int) (110 * displayMetrics.density);
				createPopup(popupWidth, popupHeight);
			}

			// The offset must be computed after popupWidth is set, since both methods compare it
			// with the column width.
			if (mode == 0) {
				computeLeftOffset();
			} else {
				computeLeftOffsetWide();
			}
			
			if (mode == 0) {
				yOffset = -30;
			} else {
				yOffset = -18;
			}

			// The overflow check can scroll the anchor on screen and depends on popupWidth,
			// popupHeight, offsetX and yOffset, so it must run after all four are set.
			if (shouldFlipArrow(arrow)) {
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.VISIBLE);
            } else {
                arrowDown.setVisibility(View.INVISIBLE);
                arrowUp.setVisibility(View.VISIBLE);
            }
			
			// The menu popup is closed so it does not overlap the details.
			if (mailBoxPopup != null && mailBoxPopup.isShowing()) {
				mailBoxPopup.dismiss();
			}

			// The popup hangs below the tapped box view, moved right by offsetX and up by the
			// negative yOffset.
			detailPopup.showAsDropDown(arrow, offsetX, yOffset);
		}
	}

    /**
     * @return True if the popup should be moved higher than its anchor
     */
    public final boolean shouldFlipArrow(View v) {
        // Reads the anchor's position in its window and the visible display frame, then delegates
        // the overflow test.
        Rect windowRect;
        int[] location = new int[2];
        v.getLocationInWindow(location);

        windowRect = new Rect();
        v.getWindowVisibleDisplayFrame(windowRect);

        return computePopupOverflow(v, location, windowRect);
    }

	/**
	 * Returns true when the popup, placed below the anchor with the current offsets, would pass
	 * the bottom of the visible frame or the right edge of the root view.
	 */
	public final Boolean computePopupOverflow(View v, int[] location, Rect windowRect) {
		// Bring the area of the popup on screen
		int scrollX = v.getScrollX();
		int scrollY = v.getScrollY();
		// This rectangle spans the popup area in the anchor's own scroll coordinates;
		// requestRectangleOnScreen with immediate true asks the parents to scroll it into view
		// without animation.
		Rect rect = new Rect(scrollX, scrollY, scrollX+popupWidth+offsetX, scrollY+popupHeight+v.getHeight()+yOffset);
		v.requestRectangleOnScreen(rect, true);

		// Recompute the anchor position
		v.getLocationInWindow(location);
		boolean shouldFlip = false;

		int bottom = 0;
		// In full mode landscape the popup height is left out of the bottom edge, so only the
		// anchor itself has to fit. Every other case adds popupHeight.
		if (mode == 0) {
			if (adapter.isLandscape()) {
				bottom = location[1] + v.getHeight() + yOffset;
			} else {
                bottom = location[1] + v.getHeight() + yOffset + popupHeight;
            }
		} else {
            bottom = location[1] + v.getHeight() + yOffset + popupHeight;
        }

		View rootView = v.getRootView();
		// Positive when the popup's right edge passes the root view. For example, x 900 + offset
		// 52 + width 435 = 1387 against a 1080 width gives 307, so it flips.
		int overflow = location[0] + offsetX + popupWidth - rootView.getWidth();

		if (bottom <= windowRect.bottom && overflow <= 0) {
			// Do nothing
		} else {
            shouldFlip = true;
        }
		return shouldFlip;
	}

	/**
	 * Sets the list's layout height from the measured heights of its first items, at most three of
	 * them. measure(0, 0) asks each row for its unconstrained size.
	 */
	public void measureListHeight(ListView listview) {
	    // measure at most three items to size the list
	    ListAdapter listAdapter = listview.getAdapter(); 
	    if (listAdapter == null) {
	        return;
	    }
	    
	    int totalHeight = 0;
	    
	    if (listAdapter.getCount() <= 2) {
		    for (int size = 0; size < listAdapter.getCount(); size++) {
		        View listItem = listAdapter.getView(size, null, listview);
		        listItem.measure(0, 0);
		        totalHeight += listItem.getMeasuredHeight();
		    }
	    } else {
	    	for (int size = 0 ; size < 3; size ++) {
		        View listItem = listAdapter.getView(size, null, listview);
		        listItem.measure(0, 0);
		        totalHeight += listItem.getMeasuredHeight();
	    	}
	    }

	    // Divider height is added once for each gap between all adapter items, so with more than
	    // three items the divider total counts items beyond the measured three.
	    ViewGroup.LayoutParams params = listview.getLayoutParams(); 
	    // append divider height
	    params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));

	    MarginLayoutParams mlp = (MarginLayoutParams) params;  

	    // The cast assumes the list's parent gives it margin layout params; any other params type
	    // throws ClassCastException here.
	    mlp.setMargins(2, 2, 2, 2);

	    // set listview params
	    listview.setLayoutParams(params);
	}

	/**
	 * Sends the application's mailbox list with its session key and selected position. On the UI
	 * thread it maps the response status to a reset, a login prompt and a toast.
	 */
	public class SubmitTask extends AsyncTask<Void, Void, LoginResponse> {
		@Override
		public LoginResponse doInBackground(Void... params) {
			// Runs off the UI thread and only reads application state; every UI change happens in
			// onPostExecute.
			return PackageApiClient.getInstance().submitMailBoxes(app.getMailBoxes(), app.getSessionKey(), app.getSelectedPosition());
		}

		@Override
		public void onPostExecute(LoginResponse result) {
			super.onPostExecute(result);
			// The message stays empty on the login-prompt paths, so the final check shows no toast
			// in those cases.
			String msg = "";
			if (result != null) {
				// Both "invalid" and "valid" statuses show the login prompt and keep the current
				// mailboxes. Only "success" and other statuses reset them.
				if ("invalid".equals(result.getStatus()))  {
					showLoginPrompt();
				} else {
					if ("success".equals(result.getStatus())) {
						app.resetMailBoxes();
						adapter.notifyDataSetChanged();
						msg = getResources().getString(R.string.mail_send_success_text);
					} else if ("valid".equals(result.getStatus())) {
						showLoginPrompt();
					} else {
						app.resetMailBoxes();
						adapter.notifyDataSetChanged();
						msg = getResources().getString(R.string.mail_send_fail_text);
					}
	                // Any non-null result except "invalid" hides the send button. The null check
	                // covers full mode, where sendButton is never bound.
	                if (sendButton != null) {
	                    sendButton.setVisibility(View.INVISIBLE);
	                }
				}
			} else {
				// A null response counts as a failure: mailboxes are reset and the failure toast
				// is shown.
				app.resetMailBoxes();
				adapter.notifyDataSetChanged();
				msg = getResources().getString(R.string.mail_send_fail_text);
			}
			// The loading dialog opened by the click handler is closed on every path.
			LoadingDialog.dismiss();
			if (!"".equals(msg)) {
				Toast.makeText(HomeActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The selected position 1 to 5 picks which data is fetched and how it is converted; any other
	 * position, or a request that fails, returns null, reported as an unexpected error.
	 */
	public class LoadMailBoxTask extends AsyncTask<String, Integer, ArrayList<MailBox>> {
		@Override
		public ArrayList<MailBox> doInBackground(String... urls) {

			ArrayList<MailBox> mailBoxes = null;

			// Cases 2 and 5 convert non-renter data and cases 3 and 4 convert renter data, each
			// with its own converter; case 1 fetches mailboxes directly.
			switch (app.getSelectedPosition()) {
				case 1:
					mailBoxes = PackageApiClient.getInstance().fetchMailBoxes(1);
					for (int i = 0; mailBoxes != null && i < mailBoxes.size(); i++) {
						if ("invalid".equals(mailBoxes.get(i).getStatus()))  {
							showLoginPrompt();
						}
					}					
					break;
				case 2:
					mailBoxes = AppConstants.convertNonRenterBoxes(PackageApiClient.getInstance().fetchNonRenterData(null));
					for (int i = 0; mailBoxes != null && i < mailBoxes.size(); i++) {
						if ("invalid".equals(mailBoxes.get(i).getStatus()))  {
							showLoginPrompt();
						}
					}							
					break;
				case 3:
					mailBoxes = AppConstants.convertRenterBoxes(PackageApiClient.getInstance().fetchRenterData(null));
					for (int i = 0; mailBoxes != null && i < mailBoxes.size(); i++) {
						if ("invalid".equals(mailBoxes.get(i).getStatus()))  {
							showLoginPrompt();
						}
					}						
					break;
				case 4:
					mailBoxes = AppConstants.convertRenterExBoxes(PackageApiClient.getInstance().fetchRenterData(null));
					for (int i = 0; mailBoxes != null && i < mailBoxes.size(); i++) {
						if ("invalid".equals(mailBoxes.get(i).getStatus()))  {
							showLoginPrompt();
						}
					}						
					break;
				case 5:
					mailBoxes = AppConstants.convertNonRenterExBoxes(PackageApiClient.getInstance().fetchNonRenterData(null));
					for (int i = 0; mailBoxes != null && i < mailBoxes.size(); i++) {
						if ("invalid".equals(mailBoxes.get(i).getStatus()))  {
							showLoginPrompt();
						}
					}						
					break;
			}
			return mailBoxes;
		}

		@Override
		public void onPostExecute(ArrayList<MailBox> result) {
			super.onPostExecute(result);

			// A single mailbox whose box number is "valid" is again treated as the session marker,
			// so the login prompt is shown and the current list is kept.
			if (result != null) {
				if (result.size() == 1 && "valid".equals(result.get(0).getBoxNumber())) {	
					showLoginPrompt();				
				} else {
					// The new list replaces both the application copy and the adapter's, then the
					// empty check runs and stale popup lists are cleared.
					app.setMailBoxes(result);
					adapter.setMailBoxes(result);
					adapter.notifyDataSetChanged();
					showEmptyDialog();
					refreshPopups();
				}
			} else {
				// Null means a failed request or a position outside 1 to 5.
				DialogUtils.showAlert(HomeActivity.this, R.string.unexpectedErrorMsg);
			}
			LoadingDialog.dismiss();
		}
	}

    /*
     * GESTURE DETECTION
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // GestureDetector reports a double tap on the second touch-down, before the list
            // delivers the click on release, so the click handler sees the flag already set.
            doubleTap = true;
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Stored on every touch-down, so the following item click always uses the x where the
            // current touch began.
            pointX = e.getX();
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap clears any flag left from an earlier gesture.
            doubleTap = false;
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        };
    };

    /**
     * Maps the tapped row and the last touch x to one box view by equal-width columns, then shows
     * details on a double tap or runs the region action on a single tap.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            if (mode == 0) {
                if (doubleTap) {
                    /*
                     * A double tap shows the reference details
                     * of the tapped mailbox.
                     */
                    if (adapter.isLandscape()) {
                        // Three columns in landscape and two in portrait. For example, width 1080
                        // in landscape gives 360 px columns, so pointX 500 falls in the second
                        // column.
                        float distance = screenWidth / 3.0F;

                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frnC);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 2)  {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.bksC);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.rgtC);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        }
                    } else {
                        float distance = screenWidth / 2.0F;
                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frnC);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.rgtC);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        }
                    }
                    // Cleared here so the next single tap is not taken as a double tap.
                    doubleTap = false;
                } else {
                    if (adapter.isLandscape()) {
                        float distance = screenWidth / 3.0F;

                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frnC);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 2) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.bksC);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.rgtC);
                            HomeActivity.this.onRegionClick(mailboxView);
                        }
                    } else {
                        float distance = screenWidth / 2.0F;
                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frnC);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.rgtC);
                            HomeActivity.this.onRegionClick(mailboxView);
                        }
                    }
                }
            } else {
                if (doubleTap) {
                    if (adapter.isLandscape()) {
                        // Reduced mode uses seven columns in landscape and five in portrait. For
                        // example, width 1080 in portrait gives 216 px columns, so pointX 500 is
                        // at most 648 and picks the third box.
                        float distance = screenWidth / 7.0F;

                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtB);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 2) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.scndB);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 3) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.thrdB);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 4) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtT);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 5) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.fftT);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 6) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.sxtT);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.sxtB);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        }
                    } else {
                        float distance = screenWidth / 5.0F;
                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtB);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 2) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.scndB);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 3) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.thrdB);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else if (pointX <= distance * 4) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtT);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.fftT);
                            showMailBoxDetails(mailboxView, mailboxView.getMailBox());
                        }
                    }
                    doubleTap = false;
                } else {
                    if (adapter.isLandscape()) {
                        float distance = screenWidth / 7.0F;
                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtB);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 2) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.scndB);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 3) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.thrdB);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 4) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtT);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 5) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.fftT);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 6) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.sxtT);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.sxtB);
                            HomeActivity.this.onRegionClick(mailboxView);
                        }
                    } else {
                        float distance = screenWidth / 5.0F;
                        Log.d("dd", "------>>>>> distance = " + distance + " , pointX = " + pointX);
                        if (pointX <= distance) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtB);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 2) {
                            Log.d("gg", "------pointX <= distance * 2");
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.scndB);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 3) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.thrdB);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else if (pointX <= distance * 4) {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.frtT);
                            HomeActivity.this.onRegionClick(mailboxView);
                        } else {
                            MailBoxView mailboxView = (MailBoxView) view.findViewById(R.id.fftT);
                            HomeActivity.this.onRegionClick(mailboxView);
                        }
                    }
                }
                // After any tap in reduced mode the send button is hidden again if no notification
                // is pending, undoing the reveal in onRegionClick.
                if (!app.hasNotification()) {
                    sendButton.setVisibility(View.INVISIBLE);
                }
                doubleTap = false;
            }
        }
    };

}
