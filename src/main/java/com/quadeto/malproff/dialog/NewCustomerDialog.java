/*
 * Collects a new customer's name and phone number and posts them to a server configured in
 * preferences. init loads the three POST field names, a fixed value for the third field and the
 * host and path. The send button builds the form from these and the typed text, then runs an
 * HttpPOST. A String response calls the listener given to setDialogListener with true and closes
 * the dialog; the close icon hides the keyboard and dismisses without sending.
 */
package com.quadeto.malproff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.web.HttpPOST;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewCustomerDialog extends Dialog {
	private static final String TAG = "NewCustomerDialog - ";

	EditText textCustomerName, textCustomerPhone;
	Context mContext;
	String weburl;
	Button btnSend;
	ImageView btnClose;
	WebListener dialogListener;

	/**
	 * The empty initial value of field3content is replaced in init by the stored value.
	 */
	String field1, field2, field3, field3content = "";

	public NewCustomerDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.customer_popup_layout1);
		mContext = context;
		bindComponents();
		init();
		addListeners();
	}

	private void bindComponents() {
		textCustomerName = (EditText) findViewById(R.id.editCustomerName);
		textCustomerPhone = (EditText) findViewById(R.id.editCustomerPhone);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnClose = (ImageView) findViewById(R.id.btnClose);
	}

	/**
	 * Settings are read once, when the dialog is built, so preference changes made while it is
	 * open are not seen until a new dialog is created.
	 */
	private void init() {
		Global.logInfo(TAG + "init - ");
		field1 = PreferenceData.getNewCustomerField1(mContext);
		field2 = PreferenceData.getNewCustomerField2(mContext);
		field3 = PreferenceData.getNewCustomerField3(mContext);
		field3content = PreferenceData.getNewCustomerField3Content(mContext);
		weburl = PreferenceData.getNewCustomerURL(mContext);
	}

	private void addListeners() {
		btnSend.setOnClickListener(sendListener);
		btnClose.setOnClickListener(closelistener);
	}

	public void setDialogListener(WebListener listener) {
		dialogListener = listener;
	}

	View.OnClickListener sendListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Global.logInfo(TAG + "sendListener - onClick - ");
			// Both fields are trimmed, so whitespace-only input counts as empty; it just moves
			// focus to that field, with no message.
			if (textCustomerName.getText().toString().trim().length() == 0) {
				textCustomerName.requestFocus();
			} else if (textCustomerPhone.getText().toString().trim().length() == 0) {
				textCustomerPhone.requestFocus();
			} else if (Utils.isNetworkConnected(mContext)) {

				// Without a network connection the press does nothing visible. The third pair
				// always carries the stored field3content rather than user input: a name "Ann" and
				// phone "123" post as field1=Ann, field2=123, field3=the stored content.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair(field1,
						textCustomerName.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair(field2,
						textCustomerPhone.getText().toString().trim()));
				nameValuePairs.add(new BasicNameValuePair(field3,
						field3content));
				Global.logInfo(TAG + "sendListener - onClick - nameValuePairs - "
						+ nameValuePairs);
				HttpPOST httpPOST = new HttpPOST(mContext);
				httpPOST.setWebListener(customerresponselistener);
				httpPOST.setProgressDialog("", false);
				httpPOST.setNameValuePairs(nameValuePairs);
				httpPOST.execute("https://" + weburl);

			}

		}
	};

	WebListener customerresponselistener = new WebListener() {

		@Override
		public void getObject(Object response) {
			// A null or non-String response leaves the dialog open and the listener uncalled, so
			// the user can press send again.
			if (response != null && response instanceof String) {
				String body = (String) response;
				Global.logInfo(TAG + "customerresponselistener - getObject - response - "
						+ body);
				dialogListener.getObject(true);
				dismiss();
			}
		}
	};

	View.OnClickListener closelistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			dismiss();
		}
	};

	public void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// If nothing in the dialog has focus, getCurrentFocus returns null; the resulting
			// NullPointerException is caught and printed, and closing still goes ahead.
			inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
