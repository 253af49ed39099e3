/*
 * Shows the stored customer card number as a rotated CODE_39 barcode, with a close icon and an
 * edit button. init encodes only when both the card and the customer ID are stored, passing the
 * card value to QRCodeEncoder. The encoder reports back to the handler with encode_succeeded or
 * encode_failed. The edit button calls the listener from setEditListener with true before
 * dismissing, so that listener must be set whenever the button can be pressed.
 */
package com.quadeto.malproff.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.quadeto.malproff.R;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;

public class ShowCustomerCardDialog extends Dialog {
	private static final String TAG = "ShowCustomerCardDialog - ";
	ImageView imagebuttonClose;
	ImageView imageBarcode;
	Context mContext;
	Button btnEdit;
	public ShowCustomerCardDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.showcustomercard);
		mContext = context;
		bindComponents();
		init();
		addListeners();
	}

	private void bindComponents() {
		imagebuttonClose = (ImageView) findViewById(R.id.image_button_close);
		imageBarcode = (ImageView) findViewById(R.id.image_barcode);
		btnEdit = (Button) findViewById(R.id.btn_edit);

		
	}

	private void init() {
		// If either preference is missing, the barcode view stays as laid out and no encoding is
		// requested.
		if(PreferenceData.getCustomerCARD(mContext) != null &&  PreferenceData.getCustomerID(mContext) != null) {
			generateQRCode(PreferenceData.getCustomerCARD(mContext));
		}
	}


	private void addListeners() {

		imagebuttonClose.setOnClickListener(closeListener);
		// Both views share one listener, which tells them apart by view id.
		btnEdit.setOnClickListener(closeListener);
	}
	
	WebListener editListener;
	public void setEditListener(WebListener listener){
		editListener = listener;
	}
	View.OnClickListener closeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_button_close:
				dismiss();
				break;
			case R.id.btn_edit:
				editListener.getObject(true);
				dismiss();
				break;
			default:
				break;
			}
		}
	};



	Bitmap qrCodeBitmap = null;
	/**
	 * The handler is created without a looper argument, so it delivers messages on the thread that
	 * built the dialog.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Global.logInfo(TAG + "handler - handleMessage - " );
			switch (message.what) {
			case R.id.encode_succeeded:

				// The encoded image is stretched into a strip the width of the screen and then
				// turned upright. On a 480-pixel-wide screen the canvas is 480x240, the barcode
				// fills 480x120 at its top, and the rotated bitmap is 240x480.
				qrCodeBitmap = null;
				Bitmap bitmap = (Bitmap) message.obj;
				
				try {
					qrCodeBitmap = Bitmap.createBitmap(Utils.getScreenWidth(mContext), 240, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(qrCodeBitmap);
					Drawable drawable = new BitmapDrawable(bitmap);
					drawable.setBounds(0, 0, Utils.getScreenWidth(mContext), Utils.getScreenWidth(mContext)/4);
					drawable.draw(canvas);
					Matrix mtx = new Matrix();  
					mtx.postRotate(90);  
					//Rotating Bitmap  
					Bitmap rotatedBMP = Bitmap.createBitmap(qrCodeBitmap, 0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight(), mtx, true);
					Drawable rotatedDrawable = new BitmapDrawable(rotatedBMP);
					rotatedDrawable.setBounds(0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight());
					imageBarcode.setImageDrawable(rotatedDrawable);
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.encode_failed:
				Toast.makeText(mContext, "Barcode generation failed", Toast.LENGTH_LONG).show();
				// After a failure the encoder reference is dropped, and the dialog stays open with
				// no barcode.
				qrCodeEncoder = null;
				break;
			}
		} 	
	};

	private QRCodeEncoder qrCodeEncoder;
	int dimension;

	private void generateQRCode(String customerCode) {
		Global.logInfo(TAG + "generateQRCode - data - " + customerCode );
		// The requested size is seven eighths of the screen width, for example 420 on a 480-pixel
		// screen.
		dimension = (Utils.getScreenWidth(mContext) * 7) / 8;
		// The intent only carries parameters to the encoder: text as the type, the card value as
		// the data and CODE_39 as the format.
		Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", customerCode);
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.CODE_39.toString());
		
		// The context is cast to Activity, so this dialog must be created from an Activity.
		qrCodeEncoder = new QRCodeEncoder((Activity) mContext, intent);
		qrCodeEncoder.requestBarcode(handler, dimension);
	}

}
