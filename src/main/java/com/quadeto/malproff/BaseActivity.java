/*
 * Wraps a screen in two sliding drawers. The left drawer holds a menu whose entries open the
 * tabbed group screens, support and inquiry dialogs, and web pages. The right drawer lists the
 * active projects read from the database. setupDrawerMenu must run before setupViews, because the
 * views are looked up inside the layouts the drawers provide. The static activity and drawer
 * fields are shared by every screen, so onResume points the drawers back at this screen's own
 * pair. The inquiry flow collects camera photo uris in fileUriList over repeated captures, then
 * hands them all to a mail chooser.
 */
package com.quadeto.malproff;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.app.MalProffApplication;
import com.quadeto.malproff.dialog.WebViewDialog;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.receiver.InternetConnectionChangeReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.simonvt.widget.MenuDrawer;
import net.simonvt.widget.MenuDrawer.OnDrawerStateChangeListener;
import net.simonvt.widget.MenuDrawer.Type;
import net.simonvt.widget.Position;

/**
 * TargetApi only quiets lint's API-level checks for the class; it changes nothing at run time.
 */
@TargetApi(17)
public class BaseActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Request code for every camera capture; onActivityResult matches on it to tell capture
	 * results from other results.
	 */
	static final int PICK_FROM_CAMERA_BASE_ACTIVITY = 121;

	/**
	 * Holds the instance whose onCreate ran last, shared by all screens; onResume passes it to
	 * setRightListView, so it need not be this instance.
	 */
	public static Activity activity;

	/**
	 * Static handles to the current left and right drawers, used by onClick, onBackPressed and the
	 * drawer listener; setupDrawerMenu overwrites them with each new screen's pair.
	 */
	public static MenuDrawer menuDrawer, rightmenuDrawer;
	// This screen's own drawers: each new screen overwrites the static pair, so onResume points it
	// back at these.
	private MenuDrawer ownMenuDrawer, ownRightmenuDrawer;
	TextView tvGetMore, tvRateThis, txtInbox, txtMyJobs, txtProducts,
			txtStores, txtInInq, txtCustomerSupport, txtTransportPrice,
			txtScan, txtDMPM, txtReturnPts;
	private Button mnuBtnNewJob;
	/**
	 * Reads the projects field directly, so a new projects list shows only after
	 * notifyDataSetChanged, which refreshAdapter posts.
	 */
	JobListAdapter projectAdapter;
	ListView projectList;

	/**
	 * Dialog types for callDialog: CUST_SUPPORT offers call and email, while INQUIRY relabels the
	 * same two buttons as yes (take a photo) and no (mail without one).
	 */
	int CUST_SUPPORT = 1, INQUIRY = 2;
	/**
	 * Starts true; while it is true, every onResume rereads the active projects from the database
	 * and rebinds the right list.
	 */
	public static boolean isProjectChangedBase = true;
	private InAppBrowser inAppBrowser;

	/**
	 * Uris of the photos requested for the current inquiry, in capture order: cleared when an
	 * inquiry starts, appended before each camera launch, and trimmed of its last entry when that
	 * capture does not succeed.
	 */
	private ArrayList<Uri> fileUriList = new ArrayList<Uri>();

	LayoutInflater inflater;
	public ArrayList<ProjectInfo> projects = new ArrayList<ProjectInfo>();
	/**
	 * Fetched in onCreate; loadRightList queries through it, so that method depends on onCreate
	 * having run.
	 */
	MalProffDataSource mds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content reaches the window, hence before
		// the drawers are attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Records this instance in the shared static field that onResume later hands to
		// setRightListView.
		activity = this;
		projectAdapter = new JobListAdapter();
		// The chosen language goes on this screen's resources before the drawers inflate their menus.
		((MalProffApplication) getApplication()).loadLanguage(this);

		// Order matters: setupViews finds its views inside the drawer layouts set here, and
		// setDrawerStateChangeListener needs menuDrawer to exist.
		setupDrawerMenu();
		setupViews();
		setDrawerStateChangeListener();

		mds = Utils.getDataSource();

		// Used by JobListAdapter.getView to build each project row.
		inflater = LayoutInflater.from(this);

		System.out.println("Life BaseActivity : onCreate()");
	}

	/**
	 * Each id here must exist in the layouts set by setupDrawerMenu, or the following
	 * setOnClickListener call throws a NullPointerException.
	 */
	protected void setupViews() {
		txtInbox = (TextView) findViewById(R.id.txtInbox);
		txtInbox.setOnClickListener(this);

		txtCustomerSupport = (TextView) findViewById(R.id.txtCustomerSupport);
		txtCustomerSupport.setOnClickListener(this);

		txtInInq = (TextView) findViewById(R.id.txtInInq);
		txtInInq.setOnClickListener(this);

		txtTransportPrice = (TextView) findViewById(R.id.txtTransportPrice);
		txtTransportPrice.setOnClickListener(this);
		txtReturnPts = (TextView) findViewById(R.id.txtReturnPts);
		txtReturnPts.setOnClickListener(this);
		txtDMPM = (TextView) findViewById(R.id.txtDMPM);
		txtDMPM.setOnClickListener(this);

		txtScan = (TextView) findViewById(R.id.txtScan);
		txtScan.setOnClickListener(this);

		txtProducts = (TextView) findViewById(R.id.txtProducts);
		txtProducts.setOnClickListener(this);

		txtStores = (TextView) findViewById(R.id.txtStores);
		txtStores.setOnClickListener(this);

		txtMyJobs = (TextView) findViewById(R.id.txtMyJobs);
		txtMyJobs.setOnClickListener(this);

		mnuBtnNewJob = (Button) findViewById(R.id.mnuBtnNewJob);
		mnuBtnNewJob.setOnClickListener(this);

		// The list stays unbound here; setRightListView attaches the adapter later.
		projectList = (ListView) findViewById(R.id.mnuProjectListView);

	}

	/**
	 * Attaches two drawers behind the same main content, one at the start edge and one at the
	 * right edge, each with fullscreen touch so a swipe anywhere can open it.
	 */
	protected void setupDrawerMenu() {
		// Left Menu
		menuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.START);
		menuDrawer.setContentView(R.layout.main_layout_new);
		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		menuDrawer.setMenuView(R.layout.menu_scrollview);

		// Right Menu
		rightmenuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.RIGHT);
		rightmenuDrawer.setContentView(R.layout.main_layout_new);
		rightmenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		rightmenuDrawer.setMenuView(R.layout.rightmenu_scrollview);

		// Only the left drawer gets the slide indicator drawable.
		menuDrawer.setSlideDrawable(R.drawable.slidebtn);
		// Keeps this screen's pair so onResume can put them back into the shared statics.
		ownMenuDrawer = menuDrawer;
		ownRightmenuDrawer = rightmenuDrawer;
	}

	/**
	 * Logs each state change and slide of the left drawer, and turns off touch on the right drawer
	 * while the left one is not closed, so the two cannot be dragged at once.
	 */
	protected void setDrawerStateChangeListener() {
		System.out.println("setDrawerStateChangeListener : Resume");
		menuDrawer
				.setOnDrawerStateChangeListener(new OnDrawerStateChangeListener() {

					@Override
					public void onDrawerStateChange(int oldState, int newState) {
						// The two switches only turn state codes into names for the log line; an
						// unknown code logs as an empty string.
						String strOldState = "", strNewState = "";
						switch (oldState) {
						case MenuDrawer.STATE_CLOSED:
							strOldState = "STATE_CLOSED";
							break;

						case MenuDrawer.STATE_CLOSING:
							strOldState = "STATE_CLOSING";
							break;

						case MenuDrawer.STATE_DRAGGING:
							strOldState = "STATE_DRAGGING";
							break;

						case MenuDrawer.STATE_OPEN:
							strOldState = "STATE_OPEN";
							break;

						case MenuDrawer.STATE_OPENING:
							strOldState = "STATE_OPENING";
							break;

						default:
							break;
						}

						switch (newState) {
						case MenuDrawer.STATE_CLOSED:
							strNewState = "STATE_CLOSED";
							break;

						case MenuDrawer.STATE_CLOSING:
							strNewState = "STATE_CLOSING";
							break;

						case MenuDrawer.STATE_DRAGGING:
							strNewState = "STATE_DRAGGING";
							break;

						case MenuDrawer.STATE_OPEN:
							strNewState = "STATE_OPEN";
							break;

						case MenuDrawer.STATE_OPENING:
							strNewState = "STATE_OPENING";
							break;

						default:
							break;
						}

						System.out
								.println("LOG : Menu Drawer : Left : onDrawerStateChange : "
										+ strOldState + " , " + strNewState);
						// Tests the current state of the static menuDrawer rather than the
						// newState argument.
						if (menuDrawer.getDrawerState() == MenuDrawer.STATE_CLOSING
								|| menuDrawer.getDrawerState() == MenuDrawer.STATE_DRAGGING
								|| menuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN
								|| menuDrawer.getDrawerState() == MenuDrawer.STATE_OPENING) {
							// Swipes on the right drawer are ignored while the left is closing,
							// dragging, opening or open.
							rightmenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
						}
						if (menuDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED) {
							// This restores the same touch mode that setupDrawerMenu
							// gives the right drawer.
							rightmenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
						}
					}

					@Override
					public void onDrawerSlide(float openRatio, int offsetPixels) {
						System.out.println("LOG : Menu Drawer : Left : onDrawerSlide : "
								+ openRatio + " , " + offsetPixels);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restored first, so back and click handling on this screen act on its own drawers again.
		menuDrawer = ownMenuDrawer;
		rightmenuDrawer = ownRightmenuDrawer;
		System.out.println("Life BaseActivity : onResume");
		if (BaseActivity.isProjectChangedBase) {
			loadRightList();
			setRightListView(activity);
			System.out.println("BaseActivity : Resume");
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open or opening drawer first, left before right; only when neither is
		// open or opening does it fall through to the default back action.
		final int drawerState = menuDrawer.getDrawerState();
		final int drawerState2 = rightmenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
		} else if (drawerState2 == MenuDrawer.STATE_OPEN
				|| drawerState2 == MenuDrawer.STATE_OPENING) {
			rightmenuDrawer.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(final View v) {
		Intent intent;
		
		// Buttons from other layouts share cases with the menu entries, for example btnScanProduct
		// with txtScan, so either one opens the same screen.
		switch (v.getId()) {
		case R.id.btnScanProduct:
		case R.id.txtScan:
			// Each target gets its own Global.tabInitFlag value before its screen starts: 2 scan,
			// 0 products, 4 stores, 1 jobs, 3 news.
			Global.tabInitFlag = 2;
			intent = new Intent(BaseActivity.this, ScanGroup.class);
			startActivity(intent);
			// Replaces the default transition for the activity just started, so it must follow
			// startActivity.
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			break;
		case R.id.btnProducter:
		case R.id.txtProducts:
			Global.tabInitFlag = 0;
			intent = new Intent(BaseActivity.this, ProductGroup.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			break;
		case R.id.btnStores:
		case R.id.txtStores:
			Global.tabInitFlag = 4;
			intent = new Intent(BaseActivity.this, StoreGroup.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			break;

		case R.id.btnProjecter:
		case R.id.txtMyJobs:
			Global.tabInitFlag = 1;
			intent = new Intent(BaseActivity.this, JobGroup.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			break;

		case R.id.btnMenuDrawer:
			// Opens or closes the left drawer with animation, depending on its current state.
			menuDrawer.toggleMenu(true);
			break;

		case R.id.btnNews:
		case R.id.txtInbox:
			Global.tabInitFlag = 3;
			intent = new Intent(BaseActivity.this, NewsGroup.class);
			startActivity(intent);
			overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
			break;
		case R.id.txtCustomerSupport:
			callDialog(CUST_SUPPORT);
			break;
		case R.id.txtInInq:
			// A new inquiry starts with no photos, so uris from an earlier inquiry are not
			// attached again.
			if (fileUriList.size() > 0) {
				fileUriList.clear();
			}
			callDialog(INQUIRY);
			break;

		case R.id.txtTransportPrice:
			// Each web page entry checks connectivity first and, when offline, shows the
			// no-internet dialog instead of opening the page.
			if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {
				WebViewDialog dialog = new WebViewDialog(this,
						"http://store.example/transportogpriser/", false);
				dialog.show();
			} else {
				showNoInternetDialog();
			}
			break;
		case R.id.txtReturnPts:
			if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {
				WebViewDialog dialog = new WebViewDialog(this,
						"http://tomtogtort.no", false);
				dialog.show();
			} else {
				showNoInternetDialog();
			}
			break;
		case R.id.txtDMPM:
			if (InternetConnectionChangeReceiver.CheckInternetConnection(this)) {
				WebViewDialog dialog = new WebViewDialog(this,
						"http://store.example/oversikt-magasinet/", false);
				dialog.show();
			} else {
				showNoInternetDialog();
			}
			break;
		// Opens JobGroup with a new ProjectInfo whose id is -111 rather than a stored project's
		// id; unlike the menu entries, it sets no tabInitFlag and no transition.
		case R.id.mnuBtnNewJob:
			ProjectInfo cproj = new ProjectInfo();
			cproj.id = "-111";
			Intent i = new Intent(this, JobGroup.class);
			i.putExtra("project", cproj);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the custom dialog layout as a message box: the yes button is hidden, so only the
	 * close icon or back dismisses it.
	 */
	public void showNoInternetDialog() {
		final Dialog noInternetDialog = new Dialog(this);
		noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noInternetDialog.setCancelable(true);
		noInternetDialog.setContentView(R.layout.custom_dialog_view);
		TextView promptText = ((TextView) noInternetDialog
				.findViewById(R.id.tvLine1));
		promptText.setText(R.string.nointernet);

		View btnYes = noInternetDialog.findViewById(R.id.btnYes);
		btnYes.setVisibility(View.GONE);

		ImageView closeButton = (ImageView) noInternetDialog
				.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noInternetDialog.dismiss();
			}
		});

		noInternetDialog.show();
	}

	/**
	 * Builds the two-button popup for either dialog type. Customer support keeps the layout's
	 * buttons and dials or mails support. INQUIRY relabels them yes and no, removes their icons,
	 * and either starts a photo capture or mails an invoice inquiry without an attachment.
	 */
	private void callDialog(final int dialogType) {
		final Dialog inquiryDialog = new Dialog(this);
		inquiryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inquiryDialog.setCancelable(true);
		inquiryDialog.setContentView(R.layout.train_popup_layout);

		Button dialogCallButton = (Button) inquiryDialog
				.findViewById(R.id.btnCall);
		Button dialogEmailButton = (Button) inquiryDialog
				.findViewById(R.id.btnEmail);
		((TextView) inquiryDialog.findViewById(R.id.tvLine2))
				.setVisibility(View.GONE);
		((TextView) inquiryDialog.findViewById(R.id.tvLine1))
				.setText(R.string.altCu);

		if (dialogType == INQUIRY) {
			((TextView) inquiryDialog.findViewById(R.id.tvLine2))
					.setVisibility(View.GONE);
			((TextView) inquiryDialog.findViewById(R.id.tvLine1))
					.setText(R.string.altIn);
			dialogCallButton.setText(R.string.yes);
			dialogCallButton.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
			dialogEmailButton.setText(R.string.no);
			dialogEmailButton.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
		}
		ImageView closeButton = (ImageView) inquiryDialog
				.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inquiryDialog.dismiss();
			}
		});

		dialogCallButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the camera or dialer starts, so it is gone on
				// return.
				inquiryDialog.dismiss();

				// Image Capture for Inquiry
				if (dialogType == INQUIRY) {
					SimpleDateFormat format = new SimpleDateFormat(
							"MM_dd_yyyy_hh_mm_ss");
					Date currentdate = new Date();
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File imageFile = new File("sdcard/inqImage_"
							+ format.format(currentdate) + ".png");

					Uri fileUri = Uri.fromFile(imageFile);
					// Added before the camera starts; onActivityResult drops the last entry when
					// the capture is not RESULT_OK, which keeps this list in step with successful
					// captures.
					fileUriList.add(fileUri);
					// Also saved in preferences, where onActivityResult reads it back for its log
					// after a capture.
					PreferenceData.setImageURL(BaseActivity.this,
							fileUri.getPath());
					for (int i = 0; i < fileUriList.size(); i++) {
						Logger.info("Path Before:" + fileUriList.get(i).getPath());
					}

					// EXTRA_OUTPUT asks the camera app to write the full image to this uri instead
					// of returning a thumbnail.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(cameraIntent,
							PICK_FROM_CAMERA_BASE_ACTIVITY);
				}
				// Dial customer support
				else {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL only fills the dialer with the number; the user still places the
					// call.
					callIntent.setData(Uri.parse("tel:" + "01234"));
					startActivity(callIntent);
				}
			}
		});

		dialogEmailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inquiryDialog.dismiss();
				if (dialogType == INQUIRY) {
					// The no button on an inquiry sends the single-attachment mail with a null
					// uri, so it goes out as text only.
					invoiceMail(null);
				} else {
					final String strTo = "support@store.example";
					final String strSubject = getString(R.string.cus_sup_subject);
					final String strBody = "";
					// ACTION_SENDTO with a mailto uri limits the chooser to mail apps; the address
					// and subject travel in the uri, not as extras.
					String uriText = "mailto:" + strTo + "?subject=" + strSubject
							+ "&body=" + strBody;
					Uri uri = Uri.parse(uriText);
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
					sendIntent.setData(uri);
					startActivity(sendIntent);
				}

			}
		});

		inquiryDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed camera wrote no photo: its uri leaves the list, and the invoice
		// mail opens with the photos taken before it, or as text alone. Other requests open no
		// mail. It then returns, so the capture branch below runs only for a successful result.
		if (resultCode != RESULT_OK) {
			if (requestCode == PICK_FROM_CAMERA_BASE_ACTIVITY) {
				// The failed capture's uri is the last entry, since each launch appends exactly
				// one uri right before startActivityForResult.
				fileUriList.remove(fileUriList.size() - 1);
				if (fileUriList.isEmpty()) {
					invoiceMail(null);
				} else {
					invoiceMail();
				}
			}
			return;
		}

		switch (requestCode) {
		case PICK_FROM_CAMERA_BASE_ACTIVITY:

			try {

				// The path read back is only logged; the photo itself is already tracked in
				// fileUriList.
				String path = PreferenceData.getImageURL(BaseActivity.this);
				Logger.info("Path to store Result:" + path);
				// A good capture always leads to the prompt for another photo, so the cycle of
				// camera, then prompt, then camera repeats until the user answers no.
				callTakeMorePhotoDialog();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sends one inquiry mail through a chooser: with a uri it attaches that image as image/png,
	 * and with null it sends text only. Both callers shown pass null.
	 */
	public void invoiceMail(Uri imageUri) {
		final String strTo = "invoice@store.example";
		final String strSubject = getString(R.string.inv_inq_subject);
		final String strBody = "";

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { strTo });
		intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
		intent.putExtra(Intent.EXTRA_TEXT, strBody);

		if (imageUri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			intent.setType("image/png");
		} else {
			intent.setType("plain/text");
		}

		// createChooser shows the app picker on every send instead of using a remembered default.
		startActivity(Intent.createChooser(intent, getString(R.string.email)));
	}

	/**
	 * Asks after each good capture whether to take another photo. The close icon is hidden, but
	 * back still cancels the dialog, and cancelling sends no mail.
	 */
	public void callTakeMorePhotoDialog() {
		final Dialog takeMorePhotoDialog = new Dialog(this);
		takeMorePhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		takeMorePhotoDialog.setCancelable(true);
		takeMorePhotoDialog.setContentView(R.layout.train_popup_layout);

		Button btnYes = (Button) takeMorePhotoDialog.findViewById(R.id.btnCall);
		Button btnNo = (Button) takeMorePhotoDialog.findViewById(R.id.btnEmail);
		((TextView) takeMorePhotoDialog.findViewById(R.id.tvLine2))
				.setVisibility(View.GONE);
		((TextView) takeMorePhotoDialog.findViewById(R.id.tvLine1))
				.setText(R.string.take_more_photo_text);

		btnYes.setText(R.string.yes);
		btnYes.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		btnNo.setText(R.string.no);
		btnNo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

		ImageView closeButton = (ImageView) takeMorePhotoDialog
				.findViewById(R.id.btnClose);
		closeButton.setVisibility(View.GONE);

		btnYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takeMorePhotoDialog.dismiss();
				// Repeats the capture step from callDialog: a new timestamped uri is appended and
				// saved, then the camera starts with the same request code, so onActivityResult
				// handles it like the first capture.
				SimpleDateFormat format = new SimpleDateFormat(
						"MM_dd_yyyy_hh_mm_ss");
				Date currentdate = new Date();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File imageFile = new File("sdcard/inqImage_"
						+ format.format(currentdate) + ".png");

				Uri fileUri = Uri.fromFile(imageFile);
				fileUriList.add(fileUri);
				PreferenceData
						.setImageURL(BaseActivity.this, fileUri.getPath());
				for (int i = 0; i < fileUriList.size(); i++) {
					Logger.info("Path Before:Yes " + fileUriList.get(i).getPath());
				}

				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(cameraIntent,
						PICK_FROM_CAMERA_BASE_ACTIVITY);
			}
		});
		btnNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takeMorePhotoDialog.dismiss();
				// No mails every photo collected so far.
				invoiceMail();
			}
		});

		takeMorePhotoDialog.show();
	}

	/**
	 * Sends all collected photo uris in one ACTION_SEND_MULTIPLE mail, or text only when there are
	 * none. For example, after two good captures and a cancelled third, the list holds two uris
	 * and both are attached.
	 */
	public void invoiceMail() {

		for (int i = 0; i < fileUriList.size(); i++) {
			Logger.info("File Paths " + String.valueOf(fileUriList.get(i)));
		}

		final String strTo = "invoice@store.example";
		final String strSubject = getString(R.string.inv_inq_subject);
		final String strBody = "";

		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { strTo });
		intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
		intent.putExtra(Intent.EXTRA_TEXT, strBody);
		if (fileUriList == null || fileUriList.size() == 0) {
			intent.setType("plain/text");
		} else {
			// SEND_MULTIPLE expects its streams as an ArrayList of Parcelables, which is what
			// putParcelableArrayListExtra stores.
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUriList);
			intent.setType("image/png");
		}

		startActivity(Intent.createChooser(intent, getString(R.string.email)));
	}

	/**
	 * Replaces projects with the PROJECTS rows whose TYPE is active; the list shows them only
	 * after refreshAdapter runs.
	 */
	protected void loadRightList() {

		final Bundle extras = getIntent().getExtras();
		String status = "active";

		projects = mds
				.getProject("SELECT * FROM PROJECTS WHERE TYPE = '" + status
						+ "'");

	}

	/**
	 * Clearing and then resetting the adapter makes the list rebuild its rows from the current
	 * projects.
	 */
	protected void setRightListView(Activity gotActivity) {
		// Load exist project
		projectList.setVisibility(View.VISIBLE);
		refreshAdapter(gotActivity);
		projectList.setAdapter(null);
		projectList.setAdapter(projectAdapter);
		Logger.info("refreshFrom:OnlyBase");

	}

	/**
	 * runOnUiThread posts the call when invoked from another thread and runs it at once on the UI
	 * thread.
	 */
	void refreshAdapter(Activity gotActivity) {
		gotActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				projectAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds right-drawer rows straight from the outer projects list. getItem returns null and
	 * getItemId returns 0 for every row, so rows are found only by position.
	 */
	public class JobListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a fresh row on each call and ignores convertView, so no recycled row
			// carries an old click listener.
			RelativeLayout cell = (RelativeLayout) inflater.inflate(
					R.layout.job_list_item_layout, null);
			TextView txtStoreName = (TextView) cell.findViewById(R.id.txtName);
			TextView txtAdd = (TextView) cell.findViewById(R.id.txtDesc);
			txtAdd.setVisibility(View.VISIBLE);

			txtStoreName.setText(projects.get(position).projectName);
			txtAdd.setText(projects.get(position).projectAddress);

			ImageView imgDel = (ImageView) cell.findViewById(R.id.imgDel);
			// The delete icon of the shared row layout is hidden, because this list only opens
			// projects.
			imgDel.setVisibility(View.GONE);
			// The listener reads projects when clicked, so it opens whichever project sits at this
			// index at that moment.
			final int projectIndex = position;

			cell.setClickable(true);
			cell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(BaseActivity.this, JobGroup.class);
					// Uses the same project extra key that mnuBtnNewJob fills with its -111
					// project.
					i.putExtra("project", projects.get(projectIndex));
					startActivity(i);
				}
			});

			return cell;
		}
	}
}
