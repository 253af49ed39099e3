/*
 * Shows the store-list tab. On every resume it reloads all stores from the data source into the
 * list. Rows whose type name contains "Header" become section headers that can't be clicked; all
 * other rows show the store's city. Tapping a store row, or the my-store button when a saved store
 * exists, first sets Global.storeFlag (2 or 1). It then starts StoreDetailActivity inside
 * StoreGroup's local activity manager and swaps that window's view into the group. Back and home
 * are handed to StoreGroup, and popups are built on the parent activity.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.StoreInfo;
import com.quadeto.malproff.library.Utils;

import java.util.ArrayList;

public class StoreActivity extends CustomTabActivity implements
		OnClickListener {
	private Button btnMyStore;
	private ImageView imgHome;
	private Button btnBack;
	private Button btnPrjQuote;

	/**
	 * Created in init and used by the adapter's getView to inflate rows, so it must be set before
	 * the list first renders; onCreate runs before onResume, so it is.
	 */
	LayoutInflater inflater;
	ListView storesList;
	/**
	 * Stays null until init runs. onResume dereferences it, so it depends on onCreate always
	 * running init first.
	 */
	MalProffDataSource mds = null;
	StoreListAdapter storeAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up views by id in it.
		super.setContentView(R.layout.store_layout);
		init();
	}

	@Override
	public void onBackPressed() {
		// Hands back navigation to the tab's activity group instead of the default, which would
		// finish this embedded activity.
		StoreGroup.group.back();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the adapter on each resume so the list matches the data source every time the
		// tab comes back to the foreground.
		initializeAdapter();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	public void init() {
		setStores();
		btnBack = (Button) findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnMyStore = (Button) findViewById(R.id.btnMyStore);
		btnPrjQuote = (Button) findViewById(R.id.btnPrjQuote);
		mds = Utils.getDataSource();

		SetOnClickListener();
		inflater = LayoutInflater.from(this);
	}

	private void initializeAdapter() {
		ArrayList<StoreInfo> storeList = new ArrayList<StoreInfo>();
		// The empty list made on the previous line is replaced by the data source's list, and the
		// adapter holds that list directly.
		storeList = mds.getAllStores();
		storesList = (ListView) findViewById(R.id.storeListView);
		storeAdapter = new StoreListAdapter(storeList);
		storesList.setAdapter(storeAdapter);

	}

	public void SetOnClickListener() {
		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnMyStore.setOnClickListener(this);
		btnPrjQuote.setOnClickListener(this);
	}

	public void showOfficeDialog() {
		// The dialog is built on getParent(), the activity hosting this one inside the group, not
		// on this activity.
		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// Same popup layout as showNoStoreFoundDialog, but this variant keeps the call and email
		// buttons.
		dialog.setContentView(R.layout.train_popup_layout);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go back
				dialog.dismiss();
			}
		});

		Button dialogCallButton = (Button) dialog.findViewById(R.id.btnCall);
		dialogCallButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL only opens the dialer with the fixed number filled in; the user
				// still places the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:01234"));
				startActivity(callIntent);

			}
		});
		Button dialogEmailButton = (Button) dialog.findViewById(R.id.btnEmail);
		dialogEmailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emails the address in the malproffmailid string resource, through sendMPEmail's
				// app chooser.
				sendMPEmail(getString(R.string.malproffmailid));
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showNoStoreFoundDialog() {
		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.train_popup_layout);
		ImageView closeButton = (ImageView) dialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go back
				dialog.dismiss();
			}
		});
		TextView line1 = (TextView) dialog.findViewById(R.id.tvLine1);
		line1.setText(getString(R.string.nomystorefound));
		TextView line2 = (TextView) dialog.findViewById(R.id.tvLine2);
		// Hides the second line and both action buttons, so only the message and the close icon
		// remain.
		line2.setVisibility(View.GONE);
		Button dialogCallButton = (Button) dialog.findViewById(R.id.btnCall);
		dialogCallButton.setVisibility(View.GONE);
		Button dialogEmailButton = (Button) dialog.findViewById(R.id.btnEmail);
		dialogEmailButton.setVisibility(View.GONE);
		dialog.show();
	}

	public void showMailDialog() {
		final Dialog dialog = new Dialog(getParent(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.send_mail_layout);

		Button dialogBackButton = (Button) dialog.findViewById(R.id.btnBack);
		dialogBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button dialogSendButton = (Button) dialog.findViewById(R.id.btnSend);
		dialogSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String strTo = ((EditText) dialog.findViewById(R.id.txtTo))
						.getText().toString();
				String strSubject = ((EditText) dialog
						.findViewById(R.id.txtSubject)).getText().toString();
				String strBody = ((EditText) dialog.findViewById(R.id.txtBody))
						.getText().toString();

				// Only subject and body are percent-encoded, so a subject of "Hei du" becomes
				// "Hei%20du". The recipient is inserted as typed.
				String uriText = "mailto:" + strTo + "?subject="
						+ Uri.encode(strSubject) + "&body="
						+ Uri.encode(strBody);

				Uri uri = Uri.parse(uriText);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				startActivity(sendIntent);
			}
		});
		dialog.show();
	}

	/**
	 * Wraps ACTION_SEND in a chooser so the user picks the mail app. EXTRA_EMAIL takes a String
	 * array, hence the one-element array, and the body resource is run through Html.fromHtml into
	 * styled text.
	 */
	public void sendMPEmail(String mailid) {
		Intent emIntent = new Intent(Intent.ACTION_SEND);
		emIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailid });
		emIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
				R.string.emailsubjectsupplier));
		emIntent.setType("plain/text");
		emIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources()
				.getString(R.string.emailcontentsupplier)));
		startActivity(Intent.createChooser(emIntent, "Send mail..."));
	}

	@Override
	public void onClick(View arg0) {
		// All four header controls share this listener through SetOnClickListener, and the view id
		// decides the action.
		switch (arg0.getId()) {
		case R.id.btnBack:
			StoreGroup.group.back();
			break;
		case R.id.imgHome:
			StoreGroup.group.finish();
			break;
		case R.id.btnMyStore:
			StoreInfo temp = mds.getMyStore();
			// Set to 1 before the null check, so it changes even when no store is saved.
			// StoreDetailActivity's showMailDialog reads 1 as "opened from the my-store button".
			Global.storeFlag = 1;
			if (temp != null) {
				Intent i = new Intent(this, StoreDetailActivity.class);
				i.putExtra("store", temp);
				// With FLAG_ACTIVITY_CLEAR_TOP, the local activity manager destroys any activity
				// already under the "StoreActivity" id and starts a new one with this store's
				// extras.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = StoreGroup.group.getLocalActivityManager()
						.startActivity("StoreActivity", i);

				// display the specified layout.
				View wd = w.getDecorView();
				// The group shows the detail activity's window decor view in place of its current
				// content.
				StoreGroup.group.replaceView(wd);
			} else {
				showNoStoreFoundDialog();
			}

			break;
		case R.id.btnPrjQuote:
			showOfficeDialog();
			break;
		default:
			break;
		}

	}

	public class StoreListAdapter extends BaseAdapter {
		ArrayList<StoreInfo> storeList;

		public StoreListAdapter(ArrayList<StoreInfo> storeList) {
			this.storeList = storeList;
		}

		@Override
		public int getCount() {
			return storeList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout cell;
			// Row type comes from store_type_name: a null name or one without "Header" counts as
			// an ordinary store row.
			if (storeList.get(position).store_type_name != null
					&& storeList.get(position).store_type_name
							.contains("Header")) {
				// Header rows get no click listener, so tapping them does nothing.
				cell = (RelativeLayout) inflater.inflate(
						R.layout.special_store_header, null);
			} else {
				cell = (RelativeLayout) inflater.inflate(
						R.layout.store_list_item_layout, null);
				TextView txtStoreName = (TextView) cell
						.findViewById(R.id.txtName);
				txtStoreName.setText(storeList.get(position).City);
				cell.setClickable(true);

				// The position is copied into a final local so the anonymous listener can capture
				// it.
				final int storeIndex = position;
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 2 marks a detail opened from the list, and storeIndex records which row
						// was tapped.
						Global.storeFlag = 2;
						Global.storeIndex = storeIndex;
						Intent i = new Intent(StoreActivity.this,
								StoreDetailActivity.class);
						i.putExtra("store", storeList.get(storeIndex));
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = StoreGroup.group.getLocalActivityManager()
								.startActivity("StoreActivity", i);

						// display the specified layout.
						View wd = w.getDecorView();
						StoreGroup.group.replaceView(wd);
					}
				});
			}

			return cell;
		}
	}
}
