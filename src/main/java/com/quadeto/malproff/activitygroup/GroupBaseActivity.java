/*
 * Hosts the app's two sliding drawers around one shared content layout: the left holds navigation
 * entries, the right lists active projects. It sends drawer taps to other groups, web dialogs, the
 * dialer or mail. The drawers, project list, adapter, data source, inflater and current activity
 * are static, so every group shares them. onCreate fills them, and onResume points them back at
 * its own and reloads the project list while isProjectChangedGroup is true. The invoice inquiry
 * runs in order: callDialog, then the camera, then onActivityResult, then invoiceMail.
 */
package com.quadeto.malproff.activitygroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.quadeto.malproff.InAppBrowser;
import com.quadeto.malproff.R;
import com.quadeto.malproff.dialog.WebViewDialog;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.receiver.InternetConnectionChangeReceiver;
import com.quadeto.malproff.tabactivity.JobDetailActivity;

import java.io.File;
import java.util.ArrayList;

import net.simonvt.widget.MenuDrawer;
import net.simonvt.widget.MenuDrawer.Type;
import net.simonvt.widget.Position;

/**
 * Base for activity groups that need the shared drawers; it handles its own view clicks as their
 * OnClickListener.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class GroupBaseActivity extends ActivityGroup implements OnClickListener {

	public static Activity activity;
	private Button mnuBtnNewJob;
	TextView txtMyJobs, txtStores, txtProducts, txtScan, txtInbox,
			txtCustomerSupport, txtInInq, txtTransportPrice, txtReturnPts,
			txtDMPM, tvRateThis, tvGetMore;

	/**
	 * Dialog kinds for callDialog; any value other than INQUIRY gets the customer support texts
	 * and actions.
	 */
	int CUST_SUPPORT = 1;
	int INQUIRY = 2;
	/**
	 * While true, every onResume reloads the active projects and gives the right list a new
	 * adapter.
	 */
	public static boolean isProjectChangedGroup = true;
	/**
	 * Shared across groups: setupDrawerMenu assigns them and onResume restores the resumed group's
	 * pair.
	 */
	public static MenuDrawer menuDrawer, rightmenuDrawer;
	// This group's own drawers and project list: each new group overwrites the statics, so
	// onResume points them back at these.
	private MenuDrawer ownMenuDrawer, ownRightmenuDrawer;
	private ListView ownProjectList;
	/**
	 * Static, so one project list and adapter are shared by all groups; getCount and getView read
	 * projects, which loadRightList replaces.
	 */
	static JobListAdapter projectAdapter;
	static ListView projectList;
	static ArrayList<ProjectInfo> projects = new ArrayList<ProjectInfo>();
	/**
	 * Set in onCreate from Utils and read by loadRightList in onResume, so onCreate must run
	 * first.
	 */
	static MalProffDataSource mds = null;
	static LayoutInflater inflater;
	/**
	 * Camera output location; onActivityResult reads the saved preference instead of this field.
	 */
	private static Uri fileUri;
	private InAppBrowser inAppBrowser;

	/**
	 * Request code that onActivityResult matches to tell camera results from others.
	 */
	static final int PICK_FROM_CAMERA = 121;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is set, so this precedes
		// setupDrawerMenu, which sets the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Static reference to the group shown last, set again in onResume. The project list's click
		// handler checks its type to decide which groups to finish.
		activity = this;

		// Must precede the findViewById calls below: the drawers set the content and menu layouts,
		// and before that these ids resolve to no view. The listener also needs menuDrawer to
		// exist.
		setupDrawerMenu();
		setDrawerStateChangeListener();

		mnuBtnNewJob = (Button) findViewById(R.id.mnuBtnNewJob);
		mnuBtnNewJob.setOnClickListener(this);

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

		// The inflater comes from the latest onCreate and is used by every group's adapter rows.
		mds = Utils.getDataSource();
		inflater = LayoutInflater.from(this);

		projectList = (ListView) findViewById(R.id.mnuProjectListView);
		// Saved per instance so onResume can restore the shared projectList after another group
		// overwrote it.
		ownProjectList = projectList;
	}

	/**
	 * The child activity that owns a decor view from the local activity manager. From Android 7
	 * the decor view's own context is not the activity; its content frame's still is.
	 */
	static Context ownerOf(View v) {
		return v.findViewById(android.R.id.content).getContext();
	}

	/**
	 * Both drawers attach to the same activity and use the same content layout. The touch mode set
	 * here is the same mode the left drawer's listener restores on the right drawer.
	 */
	protected void setupDrawerMenu() {
		// The left drawer sits behind the content at the start edge and can be opened by a swipe
		// anywhere on screen.
		menuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.START);

		menuDrawer.setContentView(R.layout.main_layout_new);

		menuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		menuDrawer.setMenuView(R.layout.menu_scrollview);

		rightmenuDrawer = MenuDrawer.attach(this, Type.BEHIND, Position.RIGHT);

		rightmenuDrawer.setContentView(R.layout.main_layout_new);

		rightmenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);

		// The right drawer's menu layout holds mnuProjectListView, which onCreate looks up
		// afterwards.
		rightmenuDrawer.setMenuView(R.layout.rightmenu_scrollview);

		// Only the left drawer gets a slide indicator drawable.
		menuDrawer.setSlideDrawable(R.drawable.slidebtn);
		// Kept per instance because the static fields are overwritten by each new group's
		// onCreate.
		ownMenuDrawer = menuDrawer;
		ownRightmenuDrawer = rightmenuDrawer;
	}

	protected void setDrawerStateChangeListener() {
		System.out.println("setDrawerStateChangeListener : Resume");
		// Only the left drawer has a listener, so opening the right drawer does not lock the left.
		menuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
					@Override
					public void onDrawerStateChange(int oldState, int newState) {

						String strOldState = "";
						String strNewState = "";

						// Both switches turn state constants into names for logging only; an
						// unknown state stays as an empty string.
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
						case MenuDrawer.STATE_OPENING:
							strOldState = "STATE_OPENING";
							break;
						case MenuDrawer.STATE_OPEN:
							strOldState = "STATE_OPEN";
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
						case MenuDrawer.STATE_OPENING:
							strNewState = "STATE_OPENING";
							break;
						case MenuDrawer.STATE_OPEN:
							strNewState = "STATE_OPEN";
							break;
						}

						System.out.println("LOG : Menu Drawer : Left : onDrawerStateChange : "
										+ strOldState + " , " + strNewState);

						// Lock the right drawer while the left one is not fully closed
						if ((menuDrawer.getDrawerState() == MenuDrawer.STATE_CLOSING)
								|| (menuDrawer.getDrawerState() == MenuDrawer.STATE_DRAGGING)
								|| (menuDrawer.getDrawerState() == MenuDrawer.STATE_OPEN)
								|| (menuDrawer.getDrawerState() == MenuDrawer.STATE_OPENING)) {
							rightmenuDrawer
									.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
						}

						// Full-screen swipes on the right drawer are allowed again only once the
						// left drawer is fully closed.
						if ((menuDrawer.getDrawerState() == MenuDrawer.STATE_CLOSED)) {
							rightmenuDrawer
									.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
						}
					}

					@Override
					public void onDrawerSlide(float openRatio, int offsetPixels) {
						System.out
								.println("LOG : Menu Drawer : Left : onDrawerSlide : "
										+ openRatio + " , " + offsetPixels);

					}
				});
	}

	@Override
	public void onBackPressed() {

		// The left drawer is checked first, so with both open one back press closes only the left.
		// A closing or dragging drawer counts as closed, and the press goes on to super.
		int drawerState = menuDrawer.getDrawerState();
		int drawerState2 = rightmenuDrawer.getDrawerState();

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
	protected void onResume() {
		super.onResume();
		// These must be restored before the drawer states are read and before loadRightList and
		// setRightListView, which all use the statics.
		activity = this;
		menuDrawer = ownMenuDrawer;
		rightmenuDrawer = ownRightmenuDrawer;
		projectList = ownProjectList;

		int drawerState = menuDrawer.getDrawerState();
		int drawerState2 = rightmenuDrawer.getDrawerState();

		// Any open drawer is closed when a group returns, but only one per resume because of the
		// else-if.
		if (drawerState == MenuDrawer.STATE_OPEN
				|| drawerState == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
		}

		else if (drawerState2 == MenuDrawer.STATE_OPEN
				|| drawerState2 == MenuDrawer.STATE_OPENING) {
			rightmenuDrawer.closeMenu();
		}

		if (isProjectChangedGroup) {
			loadRightList();
			setRightListView(activity);
		}

	}

	public void loadRightList() {

		String status = "active";

		// Only rows whose TYPE is "active" are loaded, and the result replaces the shared list
		// every adapter reads.
		projects = mds.getProject("SELECT * FROM PROJECTS WHERE TYPE = '"
				+ status + "'");

	}

	public void setRightListView(Activity gotActivity) {
		try {
			// A new adapter is built each call; any exception is printed rather than thrown, and
			// the log line below is still written.
			projectList.setVisibility(View.VISIBLE);
			projectAdapter = new JobListAdapter();
			projectList.setAdapter(projectAdapter);
			refreshAdapter(gotActivity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.info("refreshFrom:GroupBase");

	}

	void refreshAdapter(Activity gotActivity) {
		// The change notice is posted to the given activity's UI thread, so callers on other
		// threads can use it.
		gotActivity.runOnUiThread(new Runnable() {
			public void run() {
				projectAdapter.notifyDataSetChanged();
			}
		});
	}


	@Override
	public void onClick(View v) {

		Intent myIntent = null;

		// Each button id shares a case with a drawer text id and does the same thing.
		// Global.tabInitFlag is set before the start; for example txtStores sets 4 and opens
		// StoreGroup with CLEAR_TOP.
		switch (v.getId()) {
		case R.id.btnScanProduct:
		case R.id.txtScan: {
			Global.tabInitFlag = 2;
			myIntent = new Intent(GroupBaseActivity.this, ScanGroup.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.left_slide_out);
		}
			break;

		case R.id.btnProducter:
		case R.id.txtProducts: {
			Global.tabInitFlag = 0;
			myIntent = new Intent(GroupBaseActivity.this, ProductGroup.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.left_slide_out);
		}
			break;

		case R.id.btnStores:
		case R.id.txtStores: {
			Global.tabInitFlag = 4;
			myIntent = new Intent(GroupBaseActivity.this, StoreGroup.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.left_slide_out);
		}
			break;

		case R.id.btnProjecter:
		case R.id.txtMyJobs: {
			Global.tabInitFlag = 1;
			myIntent = new Intent(GroupBaseActivity.this, JobGroup.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.left_slide_out);

		}
			break;

		// The animated toggle opens the left drawer when closed and closes it when open.
		case R.id.btnMenuDrawer: {
			menuDrawer.toggleMenu(true);
		}
			break;

		case R.id.btnNews:
		case R.id.txtInbox: {
			// Unlike the other navigation cases, no CLEAR_TOP flag is set here.
			Global.tabInitFlag = 3;

			myIntent = new Intent(GroupBaseActivity.this, NewsGroup.class);
			startActivity(myIntent);
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.left_slide_out);
		}
			break;
		case R.id.txtCustomerSupport:
			callDialog(CUST_SUPPORT);
			break;
		case R.id.txtInInq:
			callDialog(INQUIRY);
			break;
		case R.id.txtTransportPrice:

			// Each web page opens in a dialog only when the connection check passes; otherwise the
			// no-internet dialog shows instead.
			if (InternetConnectionChangeReceiver
					.CheckInternetConnection(GroupBaseActivity.this)) {
				WebViewDialog webViewDialog = new WebViewDialog(
						GroupBaseActivity.this,
						"http://store.example/transport-prices/", false);
				webViewDialog.show();
			} else {
				showNoInternetDialog();
			}

			break;

		case R.id.txtReturnPts:

			if (InternetConnectionChangeReceiver
					.CheckInternetConnection(GroupBaseActivity.this)) {
				WebViewDialog webViewDialog = new WebViewDialog(
						GroupBaseActivity.this, "http://returns.example", false);
				webViewDialog.show();
			} else {
				showNoInternetDialog();
			}

			break;
		case R.id.txtDMPM:

			if (InternetConnectionChangeReceiver
					.CheckInternetConnection(GroupBaseActivity.this)) {
				WebViewDialog webViewDialog = new WebViewDialog(
						GroupBaseActivity.this,
						"http://store.example/magazine-overview/", false);
				webViewDialog.show();
			} else {
				showNoInternetDialog();
			}

			break;

		case R.id.mnuBtnNewJob: {
			// "-111" marks a new, not yet saved project
			ProjectInfo cproj = new ProjectInfo();
			cproj.id = "-111";
			// A JobGroup that is still running is finished first, so the new one opens on the
			// unsaved project.
			if (JobGroup.group != null) {
				JobGroup.group.finish();

			}
			Intent i = new Intent(GroupBaseActivity.this, JobGroup.class);
			i.putExtra("project", cproj);
			startActivity(i);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Rows come from the shared projects list by position; getItem and getItemId give nothing
	 * useful, so clicks use the captured index instead.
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
		public View getView(int index, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call; the delete icon is hidden because this list
			// only opens projects.
			RelativeLayout cell = (RelativeLayout) inflater.inflate(
					R.layout.job_list_item_layout, null);

			TextView txtStoreName = (TextView) cell.findViewById(R.id.txtName);
			TextView txtAdd = (TextView) cell.findViewById(R.id.txtDesc);

			txtAdd.setVisibility(View.VISIBLE);

			txtStoreName.setText(projects.get(index).projectName);

			txtAdd.setText(projects.get(index).projectAddress);

			ImageView imgDel = (ImageView) cell.findViewById(R.id.imgDel);
			imgDel.setVisibility(View.GONE);

			// The index is copied to a final local so the click listener can use it after getView
			// returns.
			final int projectIndex = index;
			cell.setClickable(true);
			cell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// If the current group is not JobGroup, a StoreGroup or ProductGroup on show
					// is finished, plus any JobGroup, and a new JobGroup opens the project. If the
					// current group is a JobGroup, a new one starts when no group exists;
					// otherwise the detail screen is swapped in.
					if (!(GroupBaseActivity.activity instanceof JobGroup)) {

						if (GroupBaseActivity.activity instanceof StoreGroup) {
							StoreGroup.group.finish();
						}
						if (GroupBaseActivity.activity instanceof ProductGroup) {
							ProductGroup.group.finish();
						}
						if (JobGroup.group != null) {
							JobGroup.group.finish();
						}
						Intent i = new Intent(GroupBaseActivity.this,
								JobGroup.class);
						i.putExtra("project", projects.get(projectIndex));
						GroupBaseActivity.activity.startActivity(i);
					} else {

						if (JobGroup.group == null) {
							Intent i = new Intent(GroupBaseActivity.this,
									JobGroup.class);
							i.putExtra("project", projects.get(projectIndex));
							GroupBaseActivity.activity.startActivity(i);
						} else {
							Intent i = new Intent(GroupBaseActivity.activity,
									JobDetailActivity.class);
							i.putExtra("project", projects.get(projectIndex));

							// The child runs under the fixed id "JobberActivity"; with CLEAR_TOP
							// the local activity manager destroys the old child under that id and
							// starts a new one for the picked project.
							View view = JobGroup.group
									.getLocalActivityManager()
									.startActivity(
											"JobberActivity",
											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
									.getDecorView();

							JobGroup.group.replaceView(view);
						}
					}
				}
			});

			return cell;
		}
	}

	public void showNoInternetDialog() {

		// A small cancelable dialog in the shared custom layout: the yes button is hidden, so only
		// the close icon or back dismisses it.
		final Dialog noInternetDialog = new Dialog(GroupBaseActivity.this);

		noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noInternetDialog.setCancelable(true);

		noInternetDialog.setContentView(R.layout.custom_dialog_view);

		TextView tv = (TextView) noInternetDialog.findViewById(R.id.tvLine1);

		tv.setText(R.string.nointernet);

		View btnYes = noInternetDialog.findViewById(R.id.btnYes);
		btnYes.setVisibility(View.GONE);

		ImageView btnClose = (ImageView) noInternetDialog
				.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				noInternetDialog.dismiss();
			}
		});

		noInternetDialog.show();
	}

	/**
	 * Customer support texts are the default; INQUIRY swaps the message, labels the buttons yes
	 * and no and removes their icons. The second text line is hidden for both.
	 */
	private void callDialog(final int dialogType) {
		final Dialog inquiryDialog = new Dialog(GroupBaseActivity.this);

		inquiryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		inquiryDialog.setCancelable(true);
		inquiryDialog.setContentView(R.layout.train_popup_layout);

		Button dialogCallButton = (Button) inquiryDialog
				.findViewById(R.id.btnCall);
		Button dialogEmailButton = (Button) inquiryDialog
				.findViewById(R.id.btnEmail);
		TextView tvLine2 = (TextView) inquiryDialog.findViewById(R.id.tvLine2);
		tvLine2.setVisibility(View.GONE);
		TextView tvLine1 = (TextView) inquiryDialog.findViewById(R.id.tvLine1);
		tvLine1.setText(R.string.altCu);

		if (dialogType == INQUIRY) {
			tvLine2.setVisibility(View.GONE);
			tvLine1.setText(R.string.altIn);
			dialogCallButton.setText(R.string.yes);
			dialogCallButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);

			dialogEmailButton.setText(R.string.no);
			dialogEmailButton.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, null);
		}

		ImageView btnClose = (ImageView) inquiryDialog
				.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inquiryDialog.dismiss();

			}
		});

		dialogCallButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				inquiryDialog.dismiss();

				// For an inquiry, yes opens the camera to photograph an invoice; for support, the
				// call button opens the dialer with the number filled in rather than placing the
				// call.
				if (dialogType == INQUIRY) {
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The path is stored in preferences before the camera starts; onActivityResult
					// mails the photo from it, even in a group recreated meanwhile.
					File file = new File("sdcard/mail.png");
					fileUri = Uri.fromFile(file); // create a file to save the
													// image

					PreferenceData.setImageURL(GroupBaseActivity.this,
							fileUri.getPath());
					Logger.info("Path Before:" + fileUri.getPath());
					intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
							fileUri); // set the image file name

					// The result comes back to onActivityResult with PICK_FROM_CAMERA, which mails
					// the photo.
					startActivityForResult(intent, PICK_FROM_CAMERA);

				} else {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + "00000"));
					startActivity(callIntent);
				}
			}
		});

		dialogEmailButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				inquiryDialog.dismiss();
				String strMail;

				// For an inquiry, no opens the invoice mail without a photo; for support, a mailto
				// intent with the support subject and an empty body is sent.
				if (dialogType == INQUIRY) {

					invoiceMail(null);

				} else {

					strMail = "support@store.example";
					String strSubject = getString(R.string.cus_sup_subject);
					String text2mail = "";

					String uriText = "mailto:" + strMail + "?subject="
							+ strSubject + "&body=" + text2mail;

					Uri uri = Uri.parse(uriText);

					// SENDTO with a mailto URI is meant to be handled by mail apps only.
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
					sendIntent.setData(uri);
					startActivity(sendIntent);

				}

			}
		});

		inquiryDialog.show();

	}

	/**
	 * An OK result from the camera mails the photo saved at the stored path. A cancelled camera
	 * still opens the invoice mail without the photo, so cancelling it does not drop the inquiry;
	 * other requests' results open no mail.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				try {
					String path = PreferenceData.getImageURL(this);
					Logger.info("Path to store:" + path);

					invoiceMail(Uri.fromFile(new File(path)));

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		} else {
			if (requestCode == PICK_FROM_CAMERA) {
				invoiceMail(null);
			}
		}

	}

	/**
	 * Builds a SEND intent to the invoice address with the inquiry subject and an empty body. With
	 * a photo URI it attaches the image as "image/png", and without one the type is "plain/text".
	 * A chooser is shown so the user picks the mail app each time.
	 */
	public void invoiceMail(Uri imageUri) {
		String strMail = "invoice@store.example";
		String strSubject = getString(R.string.inv_inq_subject);
		String text2mail = "";

		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { strMail });
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, text2mail);

		if (imageUri != null) {
			mailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			mailIntent.setType("image/png");
		} else {
			mailIntent.setType("plain/text");
		}

		startActivity(Intent.createChooser(mailIntent, getString(R.string.email)));

	}
}
