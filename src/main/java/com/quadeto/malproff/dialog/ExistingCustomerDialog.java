/*
 * Lets a user enter a five-character customer ID and a twelve-character card number, renders the
 * card number as a Code 39 barcode, and saves both to preferences. On construction it loads any
 * saved pair and requests a barcode at once; otherwise it shows the entry form with Generate and
 * Edit disabled. A shared text watcher enables Generate only when both trimmed lengths fit. The
 * encoder posts its result to a handler that swaps the form for the barcode view. Done saves the
 * valid values and reports true to the listener from setActivityListener, which must be set before
 * Done is tapped.
 */
package com.quadeto.malproff.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.quadeto.malproff.R;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;

public class ExistingCustomerDialog extends Dialog {

	private static final String TAG = "ExistingCustomerDialog - ";

	EditText textCustomerID, textCustomerCard;
	Button btnGenerate, btnEdit, btnDone;
	Context mContext;
	WebListener onactivityListener;
	String customerId, customerCard;
	LinearLayout generate;
	RelativeLayout generated;
	ImageView imageBarCode;
	TextView lableCustomerID, labelCustomerCard;
	
	// Encode
	private QRCodeEncoder qrCodeEncoder;
	/**
	 * Target barcode size in pixels, reset before each request to seven eighths of the screen
	 * width, e.g. 945 for a 1080-pixel screen.
	 */
	int dimension;
	Bitmap qrCodeBitmap = null;

	public ExistingCustomerDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.customer_barcode_layout);
		Global.logInfo(TAG + "ExistingCustomerDialog - ");
		mContext = context;
		bindComponents();
		init();
		addListeners();
	}

	private void bindComponents() {
		Global.logInfo(TAG + "bindComponents - ");
		textCustomerID = (EditText) findViewById(R.id.editCustomerID);
		textCustomerCard = (EditText) findViewById(R.id.editCustomerCard);

		btnGenerate = (Button) findViewById(R.id.btnGenerate);
		btnGenerate.setText(getContext().getString(R.string.generate_customer_card));

		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnDone = (Button) findViewById(R.id.btnAdd);

		generate = (LinearLayout) findViewById(R.id.layout_generate);
		generated = (RelativeLayout) findViewById(R.id.layout_generated);

		imageBarCode = (ImageView) findViewById(R.id.image_barcode);

		lableCustomerID = (TextView) findViewById(R.id.text_customer_id);
		labelCustomerCard = (TextView) findViewById(R.id.text_customer_card);
	}

	private void init() {
		Global.logInfo(TAG + "init - ");
		customerId = PreferenceData.getCustomerID(mContext);
		customerCard = PreferenceData.getCustomerCARD(mContext);

		// Both saved values must be present; in that case the layouts are not switched here but by
		// the handler once encoding succeeds.
		if (customerId != null && customerCard != null) {
			textCustomerCard.setText(customerCard);
			textCustomerID.setText(customerId);
			generateQRCode(customerCard);
		} else {
			btnGenerate.setEnabled(false);
			btnEdit.setEnabled(false);
			generated.setVisibility(View.GONE);
			generate.setVisibility(View.VISIBLE);
		}
	}

	private void addListeners() {
		Global.logInfo(TAG + "addListeners - ");
		textCustomerID.addTextChangedListener(watcherid);
		textCustomerCard.addTextChangedListener(watcherid);
		btnGenerate.setOnClickListener(generateListener);
		btnDone.setOnClickListener(doneListener);
		btnEdit.setOnClickListener(editListener);
	}

	public void setActivityListener(WebListener listener) {
		onactivityListener = listener;
	}

	/**
	 * One watcher serves both fields, so a change to either re-checks both lengths; e.g. ID
	 * "12345" with an 11-digit card keeps Generate disabled until the twelfth digit is typed.
	 */
	TextWatcher watcherid = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Global.logInfo(TAG + "watcherid - onTextChanged - ");
			if (textCustomerID.getText().toString().trim().length() == 5
					&& textCustomerCard.getText().toString().trim().length() == 12)
				btnGenerate.setEnabled(true);
			else
				btnGenerate.setEnabled(false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Builds an encode intent for a Code 39 barcode of the given text and hands it to the encoder,
	 * which replies through handler; the context must be an Activity or the cast fails.
	 */
	private void generateQRCode(String data) {
		Global.logInfo(TAG + "generateQRCode - data - " + data);
		dimension = Utils.getScreenWidth(mContext) * 7 / 8;
		Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", data);
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODE_39.toString());
		qrCodeEncoder = new QRCodeEncoder((Activity) mContext, intent);
		qrCodeEncoder.requestBarcode(handler, dimension);
	}

	View.OnClickListener generateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Global.logInfo(TAG + "generateListener - onClick - ");
			// Applies the same length checks as the watcher and moves focus to the first wrong
			// field instead of encoding.
			if (textCustomerID.getText().toString().trim().length() != 5)
				textCustomerID.requestFocus();
			else if (textCustomerCard.getText().toString().trim().length() != 12)
				textCustomerCard.requestFocus();
			else {
				generateQRCode(textCustomerCard.getText().toString().trim());
			}
		}
	};

	View.OnClickListener doneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Global.logInfo(TAG + "doneListener - onClick - ");
			// Each value is saved only when its trimmed length is valid, so an invalid edit leaves
			// the stored value unchanged.
			if (textCustomerID.getText().toString().trim().length() == 5)
				PreferenceData.setCustomerID(mContext, textCustomerID.getText()
						.toString().trim());

			if (textCustomerCard.getText().toString().trim().length() == 12)
				PreferenceData.setCustomerCARD(mContext,
						textCustomerCard.getText().toString().trim());

			onactivityListener.getObject(true);
			dismiss();
		}
	};

	View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Global.logInfo(TAG + "editListener - onClick - ");
			generated.setVisibility(View.GONE);
			generate.setVisibility(View.VISIBLE);
			btnEdit.setEnabled(false);
		}
	};

	/**
	 * Created while the dialog is being constructed, so encoder messages are handled on that
	 * thread's looper, where the views may be changed.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Global.logInfo(TAG + "handler - handleMessage - ");
			switch (message.what) {
			case R.id.encode_succeeded:
				qrCodeBitmap = null;
				Bitmap bitmap = (Bitmap) message.obj;

				try {
					// The encoder bitmap is stretched onto a canvas the screen's width wide and a
					// third of that high, e.g. 1080 by 360 pixels, whatever size it arrived at.
					qrCodeBitmap = Bitmap.createBitmap(
							Utils.getScreenWidth(mContext),
							Utils.getScreenWidth(mContext) / 3,
							Bitmap.Config.ARGB_8888);

					Canvas c = new Canvas(qrCodeBitmap);
					Drawable drawable_bg = new BitmapDrawable(bitmap);
					drawable_bg.setBounds(0, 0,
							Utils.getScreenWidth(mContext),
							Utils.getScreenWidth(mContext) / 3);
					drawable_bg.draw(c);

					Drawable tempDrawable = new BitmapDrawable(qrCodeBitmap);
					tempDrawable.setBounds(0, 0, qrCodeBitmap.getWidth(),
							qrCodeBitmap.getHeight());
					imageBarCode.setImageDrawable(tempDrawable);
					generated.setVisibility(View.VISIBLE);
					generate.setVisibility(View.GONE);
					labelCustomerCard.setText(textCustomerCard.getText()
							.toString().trim());
					lableCustomerID.setText(textCustomerID.getText().toString()
							.trim());
					// The pair is saved here as well, so a successful barcode keeps the values
					// even if Done is never pressed.
					PreferenceData.setCustomerID(mContext, textCustomerID
							.getText().toString().trim());
					PreferenceData.setCustomerCARD(mContext, textCustomerCard
							.getText().toString().trim());
					btnEdit.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.encode_failed:
				Toast.makeText(mContext, "Barcode generation failed",
						Toast.LENGTH_LONG).show();
				// The form is left as it was, so the user can correct the input and generate
				// again.
				qrCodeEncoder = null;
				break;
			}
		}
	};

}
