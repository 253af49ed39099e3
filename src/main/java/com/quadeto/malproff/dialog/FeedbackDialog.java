/*
 * Collects an optional email, a name and a required message and posts them to a feedback address
 * whose form field names come from a plist. When the network is connected the plist is fetched
 * from Global.feedbackPlist; otherwise it is read from a bundled asset. Either way it reaches
 * feedbackListener, which parses it and fills the six configuration strings. send posts only once
 * all six are non-empty and the network is up, and sendListener closes the dialog when the post
 * returns.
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
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.web.HttpGET;
import com.quadeto.malproff.web.HttpPOST;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FeedbackDialog extends Dialog {

	private static final String TAG = "FeedbackDialog - ";

	EditText textEmail, textName, textMessage;
	ImageView imageClose;
	Button btnSend;
	Context mContext;

	/**
	 * Filled from the plist's string entries by position; they start empty, so send does nothing
	 * until parsing has filled them.
	 */
	String weburl = "", field1 = "", field2 = "", field3 = "", field4 = "",
			field4content = "";

	public FeedbackDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.feedback_layout_new);
		mContext = context;
		bindComponents();
		init();
		addListeners();
	}

	private void bindComponents() {
		textEmail = (EditText) findViewById(R.id.edtUREmail);
		textName = (EditText) findViewById(R.id.edtURName);
		textMessage = (EditText) findViewById(R.id.edtURFdbk);
		imageClose = (ImageView) findViewById(R.id.btnClose);
		btnSend = (Button) findViewById(R.id.btnScanProduct);
	}

	private void init() {
		// Both branches end in feedbackListener, so the configuration is filled the same way
		// whichever source is used.
		if (Utils.isNetworkConnected(mContext)) {
			HttpGET get = new HttpGET(mContext);
			get.setWebListener(feedbackListener);
			get.setProgressDialog("", true);
			get.execute(Global.feedbackPlist);
		} else {
			try {
				BufferedReader is = new BufferedReader(new InputStreamReader(
						mContext.getAssets().open("feedbackform.plist")));
				StringBuffer sb = new StringBuffer("");
				String l = "";
				// readLine strips line breaks, so the lines are joined with no separator before
				// parsing.
				while ((l = is.readLine()) != null) {
					sb.append(l);
				}
				is.close();
				String data = sb.toString();
				feedbackListener.getObject(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void addListeners() {
		imageClose.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);
	}

	/**
	 * Returns the value of the first text child, or an empty string when the node is null or has
	 * no text child; e.g. a missing sixth string entry yields "".
	 */
	private String getElementValue(Node elem) {
		Node kid;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (kid = elem.getFirstChild(); kid != null; kid = kid
						.getNextSibling()) {
					if (kid.getNodeType() == Node.TEXT_NODE) {
						return kid.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Finds the first descendant of item with the given tag and returns its text the same way.
	 */
	private String getValue(Element item, String str) {
		Global.logInfo(TAG + "getValue - Element - " + item + " String - "
				+ str);
		NodeList n = item.getElementsByTagName(str);
		Global.logInfo(TAG + "getValue - n length - " + n.getLength());
		return this.getElementValue(n.item(0));
	}

	WebListener feedbackListener = new WebListener() {

		@Override
		public void getObject(Object obj) {


			// A null or non-string result is ignored and leaves the fields unchanged.
			if (obj != null && obj instanceof String) {

				String response = (String) obj;

				Document doc = null;
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(response));
					doc = db.parse(is);
				} catch (ParserConfigurationException e) {
					Global.logError(TAG
							+ "Error occured while parsing configuration. Message: "
							+ e.getMessage());
					e.printStackTrace();
				} catch (SAXException e) {
					Global.logError(TAG + "Error occured while sax. Message: "
							+ e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Global.logError(TAG + "Error occured while io. Message: "
							+ e.getMessage());
					e.printStackTrace();
				}

				// Nothing to read when the response could not be parsed
				if (doc == null)
					return;

				NodeList nodelist = doc.getElementsByTagName("dict");

				Global.logInfo(TAG + "newcustomerListener - getObject - length - "
						+ nodelist.getLength());

				// Every dict element overwrites the same fields, so when the plist holds several,
				// the last one wins.
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node node = nodelist.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) nodelist.item(i);
						e.getElementsByTagName("key");
						NodeList nodestring = e
								.getElementsByTagName("string");

						Global.logInfo(TAG + "newcustomerListener - getObject - nodestring - length - " + nodestring.getLength());

						// Values are taken by position among string elements, with the keys
						// ignored: the first is the address without a scheme, the next four are
						// form field names, and the sixth is the fixed value sent under the fourth
						// name.
						weburl = getElementValue(nodestring.item(0));
						field1 = getElementValue(nodestring.item(1));
						field2 = getElementValue(nodestring.item(2));
						field3 = getElementValue(nodestring.item(3));
						field4 = getElementValue(nodestring.item(4));
						field4content = getElementValue(nodestring.item(5));
						
						Logger.info("malproffweburl "+weburl);
						Logger.info("malprofffield1 "+field1);
						Logger.info("malprofffield2 "+field2);
						Logger.info("malprofffield3 "+field3);
						Logger.info("malprofffield4 "+field4);
						Logger.info("malprofffield4content "+field4content);
					}
				}

			}
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnClose:
				hideKeyboard();
				dismiss();
				break;
			case R.id.btnScanProduct:
				send();
				break;
			}
		}
	};

	/**
	 * Checks run in order and stop at the first failure: a non-empty invalid email or an empty
	 * message only moves focus, and missing configuration or no network makes the tap do nothing.
	 */
	private void send() {
		if (textEmail.getText().toString().trim().length() > 0
				&& !isValidEmail(textEmail.getText().toString().trim()))
			textEmail.requestFocus();
		else if (textMessage.getText().toString().trim().length() == 0)
			textMessage.requestFocus();
		else if (weburl.length() > 0 && field1.length() > 0
				&& field2.length() > 0 && field3.length() > 0
				&& field4.length() > 0 && field4content.length() > 0 && Utils.isNetworkConnected(mContext)) {

			// The form carries four pairs: email, name and message under the first three field
			// names, plus the sixth plist value under the fourth name.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair(field1, textEmail
					.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair(field2, textName
					.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair(field3, textMessage
					.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair(field4, field4content));

			Global.logInfo(TAG + "sendListener - onClick - nameValuePairs - "
					+ nameValuePairs);

			HttpPOST post = new HttpPOST(mContext);
			post.setWebListener(sendListener);
			post.setProgressDialog(mContext.getString(R.string.thanksfeedbadk),
					true);
			post.setNameValuePairs(nameValuePairs);
			// The plist address gets the https scheme here, so it must hold only host and path.
			post.execute("https://" + weburl);
		}
	}

	WebListener sendListener = new WebListener() {

		@Override
		public void getObject(Object obj) {
			// The dialog closes whatever the response object is, including null.
			dismiss();
		}
	};

	public boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public void hideKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null, and the resulting exception is
			// caught and printed, so closing still goes ahead.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
