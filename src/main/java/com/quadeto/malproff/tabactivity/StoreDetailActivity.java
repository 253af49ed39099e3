/*
 * Shows one store's details inside the store tab group. It reads a StoreInfo from the "store"
 * intent extra and fills in city, address, type title, today's opening hours, and an image from a
 * local file or a background download. Buttons dial the store, open a map query, send an email,
 * show the week's hours in a popup, or toggle the store as the user's saved store in the data
 * source. The saved-store button label is re-read from the data source on each resume. Opening
 * hours arrive as one '|'-separated string, indexed for both today's line and the weekly popup.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.StoreInfo;
import com.quadeto.malproff.library.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public class StoreDetailActivity extends CustomTabActivity implements
		OnClickListener {
	private ImageView imgHome;
	private Button btnBack;
	private Button btnCall;
	private Button btnMap;
	private Button btnSendMail;
	private Button btnSetStore;
	private Button btnEmp;

	ImageView imageStore;
	TextView tvTodaysOpeningHour;
	Button btnShowAllOpeningHours;

	/**
	 * Kept as an empty default when the intent carries no "store" extra, so later field reads use
	 * its default values.
	 */
	private StoreInfo currentStore = new StoreInfo();
	/**
	 * Mirrors whether the data source lists this store as the user's store. It is refreshed in
	 * onResume and flipped by the btnSetStore case.
	 */
	private boolean isMyStore = false;
	MalProffDataSource mds = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.store_detail_layout);
		init();
	}

	@Override
	public void onBackPressed() {
		StoreGroup.group.back();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreate's init has set mds and currentStore. Re-reading here fixes
		// the label if the saved store changed while this screen was away.
		isMyStore = mds.isMyStore(currentStore.storeID);
		if (isMyStore)
			btnSetStore.setText(getString(R.string.removefrommystore));
		else
			btnSetStore.setText(getString(R.string.setasmystore));
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	public void init() {
		setStores();

		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnShowAllOpeningHours = (Button) findViewById(R.id.btnShowAllOpeningHours);
		btnShowAllOpeningHours.setOnClickListener(this);
		btnCall = (Button) findViewById(R.id.btnCall);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnSendMail = (Button) findViewById(R.id.btnSendMail);
		btnSetStore = (Button) findViewById(R.id.btnSetStore);
		btnEmp = (Button) findViewById(R.id.btnEmployee);
		imageStore = (ImageView) findViewById(R.id.imgAvatar);
		tvTodaysOpeningHour = (TextView) findViewById(R.id.tvTodaysOpeningHour);

		Bundle data = getIntent().getExtras();
		if (data != null && data.containsKey("store")) {
			currentStore = (StoreInfo) data.getSerializable("store");
			if (currentStore.openHoursPopupContent != null)
				try {
					// opening hours are stored Monday first, separated by '|'
					String[] arr = currentStore.openHoursPopupContent
							.split("\\|");
					// DAY_OF_WEEK runs Sunday=1 to Saturday=7, remapped to a Monday-first index:
					// Sunday 1→6, Monday 2→0, Saturday 7→5.
					int intDay = Calendar.getInstance().get(
							Calendar.DAY_OF_WEEK);
					if (intDay == 1)
						intDay = 6;
					else
						intDay = intDay - 2;
					// If the string has fewer fields than the index, the array access throws, the
					// catch prints it, and the text view keeps its layout text.
					tvTodaysOpeningHour.setText(getString(
							R.string.todays_opening_hour, arr[intDay]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			else {
				// With no hours data, both the line and the button are hidden; INVISIBLE keeps
				// their space in the layout.
				tvTodaysOpeningHour.setVisibility(View.INVISIBLE);
				btnShowAllOpeningHours.setVisibility(View.INVISIBLE);
			}
		}

		// Assigned after the extras are read and before onResume uses it to check saved-store
		// status.
		mds = Utils.getDataSource();

		SetOnClickListener();

		// get image
		if (currentStore.imagePath != null) {
			// A local file at imagePath is used when present. Otherwise the store_image URL is
			// fetched in the background, including when imagePath is null.
			File file = new File(currentStore.imagePath);
			if (file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				imageStore.setImageBitmap(bm);
			} else {
				new DownloadImageTask(imageStore)
						.execute(currentStore.store_image);
			}
		} else {
			new DownloadImageTask(imageStore)
					.execute(currentStore.store_image);
		}

		// details
		((TextView) findViewById(R.id.txtCity)).setText(currentStore.City);
		String s = "M-T " + currentStore.Mon + " F " + currentStore.Fri;
		TextView tvWaringText = (TextView) findViewById(R.id.txtWarningText);
		TextView tvStoreTitle = (TextView) findViewById(R.id.txtCompany);
		tvStoreTitle.setText(currentStore.store_type_name.toUpperCase());
		// The warning line shows only for this one type name, compared ignoring case; GONE removes
		// it from the layout otherwise.
		if (currentStore.store_type_name.equalsIgnoreCase("Mal Proff Partner"))
			tvWaringText.setVisibility(View.VISIBLE);
		else
			tvWaringText.setVisibility(View.GONE);

		((TextView) findViewById(R.id.txtAddress)).setText(currentStore.address);
	}

	public void SetOnClickListener() {
		imgHome.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnSendMail.setOnClickListener(this);
		btnSetStore.setOnClickListener(this);
		btnEmp.setOnClickListener(this);
	}

	public void showMailDialog() {
		Dialog dialog;
		// storeFlag 1 (opened from the my-store button) builds the dialog on this activity; any
		// other value uses the parent group activity.
		if (Global.storeFlag == 1)
			dialog = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar);
		else
			dialog = new Dialog(getParent(),
					android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.send_mail_layout);
		((EditText) dialog.findViewById(R.id.txtSubject))
				.setText("Kontaktskjema Demo App");
		// Final copy so the anonymous listeners can use whichever dialog the branch above created.
		final Dialog dialog_ = dialog;

		Button dialogBackButton = (Button) dialog.findViewById(R.id.btnBack);
		dialogBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go back
				dialog_.dismiss();
			}
		});

		((EditText) dialog.findViewById(R.id.txtTo)).setText(currentStore.email);
		// The recipient field was prefilled with the store's email but stays editable; Send reads
		// all three fields at click time.
		Button dialogSendButton = (Button) dialog.findViewById(R.id.btnSend);
		dialogSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_.dismiss();
				String strTo = ((EditText) dialog_.findViewById(R.id.txtTo))
						.getText().toString();
				String strSubject = ((EditText) dialog_
						.findViewById(R.id.txtSubject)).getText().toString();
				String strBody = ((EditText) dialog_.findViewById(R.id.txtBody))
						.getText().toString();

				// Subject and body are percent-encoded the same way as StoreActivity's mail
				// dialog; the recipient is inserted as typed.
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
	 * send mail
	 */
	public void mailSend(String uriText) {
		// Expects a ready mailto URI; nothing is encoded here, so the caller must encode its
		// parts.
		Uri uri = Uri.parse(uriText);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(uri);
		startActivity(sendIntent);

	}

	/**
	 * lunch map
	 * 
	 * @param address
	 */
	public void lunchMap(String address, String postalNumber) {
		// The literal string "null" counts as no postal number, as does a real null. For address
		// "A,B" and postal "P" the query becomes q=A,B,P; neither part is URL-encoded.
		if (postalNumber != null && !postalNumber.equalsIgnoreCase("null")) {
			Intent navigation = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?q=" + address + ","
							+ postalNumber));
			startActivity(navigation);
		} else {
			Intent navigation = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?q=" + address));
			startActivity(navigation);
		}
	}

	public void showLangChngDialog(String langValue) {
		// Shows the given text in a popup titled with the opening-hours title; here it carries the
		// weekly hours built in onClick.
		final Dialog chngLangDialog = new Dialog(this);
		chngLangDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chngLangDialog.setCancelable(true);
		chngLangDialog.setContentView(R.layout.language_change_dialog);
		TextView tvMsg = (TextView) chngLangDialog.findViewById(R.id.tvMsg);
		TextView tvPopupTitle = (TextView) chngLangDialog.findViewById(R.id.tvPopupTitle);
		tvMsg.setText(langValue);
		tvPopupTitle.setText(getString(R.string.opening_hour_popup_title));
		ImageView closeButton = (ImageView) chngLangDialog
				.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chngLangDialog.dismiss();
			}
		});

		// The OK button is relabelled, and it and the close icon both only dismiss the popup.
		Button btnOk = (Button) chngLangDialog.findViewById(R.id.btnOk);
		btnOk.setText(getString(R.string.btn_closed));
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chngLangDialog.dismiss();
			}
		});

		chngLangDialog.show();
	}

	/**
	 * download image
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		/**
		 * Runs on a worker thread and decodes the URL's content as an image. Any exception, such
		 * as a bad URL or a network error, swaps in the bundled test_img drawable instead.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = (InputStream) new URL(urldisplay).getContent();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				mIcon11 = BitmapFactory.decodeResource(getResources(),
						R.drawable.test_img);
				e.printStackTrace();
			}
			return mIcon11;
		}

		/**
		 * Runs on the UI thread, so it may touch the ImageView; it also sets a fixed background
		 * drawable behind the bitmap.
		 */
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
			bmImage.setBackgroundResource(R.drawable.fixedtext);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBack:
			StoreGroup.group.back();
			break;
		case R.id.imgHome:
			StoreGroup.group.finish();
			break;
		case R.id.btnShowAllOpeningHours:
			String openHoursPopupContent = null;
			if (currentStore.openHoursPopupContent != null)
				try {
					openHoursPopupContent = currentStore.openHoursPopupContent;
					// "a|b|c|d|e|f|g" splits into seven fields, shown as Mon: a through Sun: g,
					// one day per line.
					String[] arr = openHoursPopupContent.split("\\|");
					if (openHoursPopupContent != null)
						try {
							// A string with fewer than seven fields throws at the first missing
							// index; the inner catch prints it and no popup is shown.
							openHoursPopupContent = getString(R.string.mon)
									+ ": " + arr[0] + "\n"
									+ getString(R.string.tue) + ":\t" + arr[1]
									+ "\n" + getString(R.string.wed) + ": "
									+ arr[2] + "\n" + getString(R.string.thu)
									+ ":\t" + arr[3] + "\n"
									+ getString(R.string.fri) + ":\t" + arr[4]
									+ "\n" + getString(R.string.sat) + ":\t"
									+ arr[5] + "\n" + getString(R.string.sun)
									+ ":\t" + arr[6];
							showLangChngDialog(openHoursPopupContent);
						} catch (Exception e) {
							e.printStackTrace();
						}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			else
				openHoursPopupContent = currentStore.openHoursPopupContent;
			break;
		case R.id.btnMap:
			// Address and city are joined with a comma here; lunchMap appends the postal number
			// when one is present.
			lunchMap(currentStore.address + "," + currentStore.City,
					currentStore.postNumber);
			break;
		case R.id.btnCall:
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + currentStore.phoneNumber));
			startActivity(callIntent);
			break;
		case R.id.btnSendMail:
			String uriText;

			String strTo = currentStore.email;
			// Opens the mail app directly with the store's email and a fixed subject, skipping the
			// editable form in showMailDialog.
			String strSubject = "Kontaktskjema Demo App";
			String strBody = "";
			// An empty body encodes to nothing, so the URI ends in "&body="; the subject becomes
			// "Kontaktskjema%20Demo%20App".
			uriText = "mailto:" + strTo + "?subject=" + Uri.encode(strSubject) + "&body=" + Uri.encode(strBody);
			
			Uri uri = Uri.parse(uriText);
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(uri);
			startActivity(sendIntent);

			break;
		case R.id.btnSetStore:
			if (isMyStore) {
				// The label is switched before the data source is updated, and the flag flips
				// afterward, so the next tap reverses this one.
				btnSetStore.setText(getString(R.string.setasmystore));
				mds.removeMyStore(currentStore.storeID);
			} else {
				btnSetStore.setText(getString(R.string.removefrommystore));
				mds.addMyStore(currentStore.storeID);
			}
			isMyStore = !isMyStore;
			break;
		default:
			break;
		}

	}
}
