/*
 * Shows a title-less dialog with a caller-supplied message and an OK button; the OK button and the
 * close image both just dismiss it. The window feature is requested before the content view is
 * set, and the views must be bound before their text and listeners are set.
 */
package com.quadeto.malproff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadeto.malproff.R;

public class CustomDialog extends Dialog {

	private static final String TAG = "CustomDialog - ";
	TextView labelMessage;
	Button btnYes;
	ImageView btnClose;
	Context mContext;
	String mMessage = "";

	public CustomDialog(Context context, String message) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_view);
		mMessage = message;
		mContext = context;
		bindComponents();
		init();
		addListeners();
	}

	private void bindComponents() {
		btnClose = (ImageView) findViewById(R.id.btnClose);
		btnYes = (Button) findViewById(R.id.btnYes);
		labelMessage = (TextView) findViewById(R.id.tvLine1);
	}

	private void init() {
		labelMessage.setText(mMessage);
		btnYes.setText(mContext.getString(R.string.ok));
	}

	private void addListeners() {
		btnClose.setOnClickListener(clicklistener);
		btnYes.setOnClickListener(clicklistener);
	}

	View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both ids lead to the same dismiss, so the caller learns of no choice; clicks from
			// any other view are ignored.
			switch (v.getId()) {
			case R.id.btnClose:
				dismiss();
				break;

			case R.id.btnYes:
				dismiss();
				break;
			}
		}
	};

}
