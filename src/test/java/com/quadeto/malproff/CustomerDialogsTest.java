/*
 * Drives the main menu's customer dialogs under Robolectric and checks both the screens and the
 * requests that reached the stub server. Each test takes AppStart.logMark before acting and then
 * reads only requests logged after that mark. It filters them by method, path and a per-test
 * token, so traffic from other tests is left out. Offline paths are reached by clearing the active
 * network on the shadow ConnectivityManager. Barcodes are checked by decoding the dialog's bitmap
 * with ZXing and requiring Code 39.
 */
package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quadeto.malproff.dialog.CustomDialog;
import com.quadeto.malproff.dialog.ExistingCustomerDialog;
import com.quadeto.malproff.library.PreferenceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** Issue 4: customer registration, customer card and feedback, with the service stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDialogsTest {

	/**
	 * Twelve characters, the length the card field accepts. substring(1) gives 11 and a trailing
	 * "9" gives 13, the two refused lengths.
	 */
	private static final String CARD = "700012345678";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Shadow used to set the active network to null for offline runs and to put it back.
	 */
	private final ShadowConnectivityManager network = shadowOf(connectivity);

	@Before
	public void guideSeen() {
		// Runs before every test and marks first-time access as done, so the startup path in
		// AppStart.mainMenu goes from splash to MainActivity.
		PreferenceData.setFirstTimeAccess(app, false);
	}

	@Test
	public void startTakesTheNewCustomerFormFromTheServerOnlineAndFromTheAssetOffline() throws Exception {
		// the launch's own load lands first
		AppStart.waitFor(() -> PreferenceData.getNewCustomerURL(app).length() > 0);

		// The form is cleared and Application.onCreate is run again to repeat the startup load.
		// The mark is taken before that load, so the plist GET it causes falls after the mark.
		clearNewCustomerForm();
		long mark = AppStart.logMark();
		app.onCreate();
		// online the settings come with the server's answer, not at once
		assertEquals("", PreferenceData.getNewCustomerURL(app));
		AppStart.waitFor(() -> PreferenceData.getNewCustomerURL(app).length() > 0);
		assertNewCustomerForm();
		// request fails the test if no such GET was logged after the mark, and 200 is the status
		// the stub logged for it.
		assertEquals(200, request(mark, "GET", "/plists/newcustomerform.plist").get("status").getAsInt());

		clearNewCustomerForm();
		// With no active network, onCreate fills the form at once, so the asserts follow without
		// any wait.
		network.setActiveNetworkInfo(null);
		app.onCreate();
		assertNewCustomerForm();
	}

	@Test
	public void newCustomerNeedsNameAndPhoneThenPostsThemToTheFormTarget() throws Exception {
		MainActivity main = AppStart.mainMenu();
		AppStart.waitFor(() -> PreferenceData.getNewCustomerURL(app).length() > 0);
		// A token taken from the clock is put into the name and phone, so posts picks this test's
		// request out of the shared log.
		String id = unique();
		long mark = AppStart.logMark();
		main.findViewById(R.id.btnNewCustomer).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.editCustomerName);
		EditText phone = (EditText) dialog.findViewById(R.id.editCustomerPhone);
		View send = dialog.findViewById(R.id.btnSend);

		name.setText("Kari " + id);
		// With a name but no phone, the send is refused and focus moves to the phone field.
		send.performClick();
		assertTrue(phone.isFocused());
		// A name of only a space counts as missing even when a phone is given.
		name.setText(" ");
		phone.setText(id);
		send.performClick();
		assertTrue(name.isFocused());

		name.setText("Kari " + id);
		send.performClick();
		// The post runs in the background. The form closes once it finishes, and a CustomDialog
		// with the success text is then the latest dialog.
		AppStart.waitFor(() -> !dialog.isShowing());
		Dialog success = ShadowDialog.getLatestDialog();
		assertTrue(success instanceof CustomDialog);
		assertTrue(success.isShowing());
		assertEquals(main.getString(R.string.newcustomersuccessmessage), text(success, R.id.tvLine1));
		// the refused tries sent nothing
		List<JsonObject> sent = posts(mark, "/pub/newcustomer", id);
		assertEquals(1, sent.size());
		// The stored URL has no scheme, yet the post reaches its host over https.
		assertEquals("forms.example", sent.get(0).get("host").getAsString());
		assertEquals("https", sent.get(0).get("scheme").getAsString());
		assertEquals(200, sent.get(0).get("status").getAsInt());
		// assertForm also checks the number of fields, so any extra posted field fails the test.
		assertForm(sent.get(0), "entry.name", "Kari " + id, "entry.phone", id, "source", "app");
	}

	@Test
	public void existingCustomerDrawsTheCardAsCode39AndDoneTurnsTheMenuToTheCard() throws Exception {
		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnExstCustomer).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View generate = dialog.findViewById(R.id.btnGenerate);
		// Generate stays disabled until the ID and the card both have acceptable lengths.
		assertFalse(generate.isEnabled());
		((EditText) dialog.findViewById(R.id.editCustomerID)).setText("K1234");
		((EditText) dialog.findViewById(R.id.editCustomerCard)).setText(CARD);
		assertTrue(generate.isEnabled());

		// idle runs the queued main-thread work so the generated layout and its bitmap are in
		// place before they are read.
		generate.performClick();
		AppStart.idle();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_generated).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_generate).getVisibility());
		// barcode decodes the image and requires Code 39, so this one check covers both the format
		// and the content.
		assertEquals(CARD, barcode(shown(dialog)));
		assertEquals(CARD, text(dialog, R.id.text_customer_card));
		assertEquals("K1234", text(dialog, R.id.text_customer_id));

		// Done closes the dialog and saves both values. The menu then swaps the new-customer
		// layout for the show-card button.
		dialog.findViewById(R.id.btnAdd).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("K1234", PreferenceData.getCustomerID(app));
		assertEquals(CARD, PreferenceData.getCustomerCARD(app));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_showcustomercard).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_newcustomer).getVisibility());
	}

	@Test
	public void cardNeedsFiveAndTwelveCharactersAndDoneStoresOnlyWhatFits() {
		MainActivity main = AppStart.mainMenu();
		main.findViewById(R.id.btnExstCustomer).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText id = (EditText) dialog.findViewById(R.id.editCustomerID);
		EditText card = (EditText) dialog.findViewById(R.id.editCustomerCard);
		View generate = dialog.findViewById(R.id.btnGenerate);
		id.setText("K1234");
		// One character short, and then one too many, both keep Generate off. So does a
		// four-character ID next to a fitting card.
		card.setText(CARD.substring(1));
		assertFalse(generate.isEnabled());
		card.setText(CARD + "9");
		assertFalse(generate.isEnabled());
		card.setText(CARD);
		id.setText("K123");
		assertFalse(generate.isEnabled());

		// Done without a fitting card keeps the ID only, and the menu stays as it was
		id.setText("K1234");
		card.setText(CARD.substring(1));
		dialog.findViewById(R.id.btnAdd).performClick();
		assertEquals("K1234", PreferenceData.getCustomerID(app));
		// A card of the wrong length is not stored at all, so the getter returns null rather than
		// an empty string.
		assertEquals(null, PreferenceData.getCustomerCARD(app));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_newcustomer).getVisibility());

		// Done alone (no Generate) with both fitting stores them and the menu shows the card
		main.findViewById(R.id.btnExstCustomer).performClick();
		// Clicking again opens a new dialog, so the reference is fetched again.
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editCustomerID)).setText("K1234");
		((EditText) dialog.findViewById(R.id.editCustomerCard)).setText(CARD);
		dialog.findViewById(R.id.btnAdd).performClick();
		assertEquals(CARD, PreferenceData.getCustomerCARD(app));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_showcustomercard).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_newcustomer).getVisibility());
	}

	@Test
	public void showCustomerCardDrawsTheStoredCardAndEditOpensTheCardForm() throws Exception {
		// The values are stored before the menu starts, so it comes up already showing the card
		// button.
		PreferenceData.setCustomerID(app, "K1234");
		PreferenceData.setCustomerCARD(app, CARD);
		MainActivity main = AppStart.mainMenu();
		assertEquals(View.GONE, main.findViewById(R.id.layout_newcustomer).getVisibility());
		main.findViewById(R.id.btn_showcustomercard).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		AppStart.idle();
		// the bars are drawn, then turned a quarter to run along the screen
		Bitmap shown = shown(card);
		// The creation matrix maps the unit vector (1,0) to (0,1), a quarter turn. The barcode is
		// decoded from the bitmap it was created from.
		float[] across = {1, 0};
		shadowOf(shown).getCreatedFromMatrix().mapPoints(across);
		assertEquals(0, across[0], 0.001);
		assertEquals(1, across[1], 0.001);
		assertEquals(CARD, barcode(shadowOf(shown).getCreatedFromBitmap()));

		// Edit closes the card view and opens an ExistingCustomerDialog filled in with the stored
		// ID, the card and its barcode.
		card.findViewById(R.id.btn_edit).performClick();
		assertFalse(card.isShowing());
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof ExistingCustomerDialog);
		assertTrue(edit.isShowing());
		AppStart.idle();
		assertEquals("K1234", text(edit, R.id.editCustomerID));
		assertEquals(CARD, text(edit, R.id.editCustomerCard));
		assertEquals(CARD, barcode(shown(edit)));
		// btnEdit brings the input layout back in place of the generated view.
		edit.findViewById(R.id.btnEdit).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_generate).getVisibility());
	}

	@Test
	public void feedbackNeedsAMessageAndAValidEmailThenPostsToTheServersForm() throws Exception {
		MainActivity main = AppStart.mainMenu();
		String id = unique();
		long mark = AppStart.logMark();
		main.findViewById(R.id.btnFeedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the form settings come from the server while a progress dialog shows
		ProgressDialog loading = progressDialogs().get(0);
		// The first progress dialog shown is the loading one. The plist GET is looked for only
		// after it has hidden.
		AppStart.waitFor(() -> !loading.isShowing());
		request(mark, "GET", "/plists/feedbackform.plist");
		EditText email = (EditText) dialog.findViewById(R.id.edtUREmail);
		EditText message = (EditText) dialog.findViewById(R.id.edtURFdbk);
		View send = dialog.findViewById(R.id.btnScanProduct);
		((EditText) dialog.findViewById(R.id.edtURName)).setText("Ola " + id);

		// An empty message is refused first and focus goes to the message field, while the name is
		// never required.
		send.performClick();
		assertTrue(message.isFocused());
		message.setText("Fin app " + id);
		// This address has no dot after the @ and is refused, with focus moved to the email field.
		email.setText("ola.nordmann@example");
		send.performClick();
		assertTrue(email.isFocused());

		email.setText("ola.nordmann@example.no");
		send.performClick();
		// The thanks text shows in a new ProgressDialog, now the latest dialog, while the post
		// runs.
		ProgressDialog thanks = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(thanks.isShowing());
		assertEquals(main.getString(R.string.thanksfeedbadk), shadowOf(thanks).getMessage().toString());
		AppStart.waitFor(() -> !dialog.isShowing());
		List<JsonObject> sent = posts(mark, "/pub/feedback", id);
		assertEquals(1, sent.size());
		assertEquals(200, sent.get(0).get("status").getAsInt());
		assertEquals("https", sent.get(0).get("scheme").getAsString());
		assertForm(sent.get(0), "entry.email", "ola.nordmann@example.no", "entry.name", "Ola " + id,
				"entry.message", "Fin app " + id, "source", "app");
	}

	@Test
	public void offlineTheFeedbackFormComesFromTheAssetAndEmailMayBeLeftOut() throws Exception {
		MainActivity main = AppStart.mainMenu();
		// The current network is saved so the same one can be restored before sending.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		String id = unique();
		long mark = AppStart.logMark();
		main.findViewById(R.id.btnFeedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Offline no settings request is made, so no loading dialog is shown.
		assertTrue(progressDialogs().isEmpty());

		// the connection is back when the user sends
		network.setActiveNetworkInfo(online);
		((EditText) dialog.findViewById(R.id.edtURFdbk)).setText("Fin app " + id);
		dialog.findViewById(R.id.btnScanProduct).performClick();
		AppStart.waitFor(() -> !dialog.isShowing());
		List<JsonObject> sent = posts(mark, "/pub/feedback", id);
		assertEquals(1, sent.size());
		// The blank email and name still go out as empty fields, so the form has four entries.
		assertForm(sent.get(0), "entry.email", "", "entry.name", "", "entry.message", "Fin app " + id, "source", "app");
	}

	/**
	 * Empties every stored new-customer setting so that a later refill can be seen.
	 */
	private void clearNewCustomerForm() {
		PreferenceData.setNewCustomerURL(app, "");
		PreferenceData.setNewCustomerField1(app, "");
		PreferenceData.setNewCustomerField2(app, "");
		PreferenceData.setNewCustomerField3(app, "");
		PreferenceData.setNewCustomerField3Content(app, "");
	}

	// stubs/data/newcustomerform.plist and the asset newcustomer.plist name the same form
	private void assertNewCustomerForm() {
		assertEquals("forms.example/pub/newcustomer", PreferenceData.getNewCustomerURL(app));
		assertEquals("entry.name", PreferenceData.getNewCustomerField1(app));
		assertEquals("entry.phone", PreferenceData.getNewCustomerField2(app));
		assertEquals("source", PreferenceData.getNewCustomerField3(app));
		assertEquals("app", PreferenceData.getNewCustomerField3Content(app));
	}

	/**
	 * Keeps only the ProgressDialogs among the dialogs shown so far, in the order getShownDialogs
	 * gives them.
	 */
	private static List<ProgressDialog> progressDialogs() {
		List<ProgressDialog> found = new ArrayList<ProgressDialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				found.add((ProgressDialog) dialog);
			}
		}
		return found;
	}

	private static Bitmap shown(Dialog dialog) {
		return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image_barcode)).getDrawable()).getBitmap();
	}

	/**
	 * Reads every pixel as ARGB and decodes with ZXing's multi-format reader. For example, a fully
	 * transparent 0x00000000 becomes white 0xffffffff before binarizing.
	 */
	private static String barcode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			// transparent shows the dialog's light background
			if ((pixels[i] >>> 24) == 0) {
				pixels[i] = 0xffffffff;
			}
		}
		Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		assertEquals(BarcodeFormat.CODE_39, result.getBarcodeFormat());
		return result.getText();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void assertForm(JsonObject request, String... fields) {
		JsonObject form = request.getAsJsonObject("form");
		// fields alternates name and value, so eight strings mean four form entries. The size
		// check rejects any extra field.
		assertEquals(fields.length / 2, form.size());
		for (int i = 0; i < fields.length; i += 2) {
			// The field name is used as the failure message, so a mismatch shows which entry
			// differed.
			assertEquals(fields[i], fields[i + 1], form.get(fields[i]).getAsString());
		}
	}

	private static String unique() {
		// The last eight digits of the clock in milliseconds. The value repeats only after
		// 100,000,000 ms, about 27.8 hours.
		return String.valueOf(System.currentTimeMillis() % 100000000L);
	}



	/**
	 * Returns the first match in log order after the mark. fail throws, so the final null is never
	 * returned.
	 */
	private static JsonObject request(long mark, String method, String path) throws Exception {
		for (JsonObject request : AppStart.requests(mark)) {
			if (method.equals(request.get("method").getAsString()) && path.equals(request.get("path").getAsString())) {
				return request;
			}
		}
		fail("no " + method + " " + path);
		return null;
	}

	/** Form posts to path that carry token in any field. */
	private static List<JsonObject> posts(long mark, String path, String token) throws Exception {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject request : AppStart.requests(mark)) {
			// Requests without a form body, such as the plist GETs, are skipped before any field
			// is read.
			if (!"POST".equals(request.get("method").getAsString()) || !path.equals(request.get("path").getAsString())
					|| !request.has("form")) {
				continue;
			}
			for (Map.Entry<String, JsonElement> field : request.getAsJsonObject("form").entrySet()) {
				// break stops at the first field holding the token, so a request is added only
				// once even if several fields carry it.
				if (field.getValue().getAsString().contains(token)) {
					found.add(request);
					break;
				}
			}
		}
		return found;
	}
}
