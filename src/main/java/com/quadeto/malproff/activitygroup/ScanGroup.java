package com.quadeto.malproff.activitygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.BarcodeActivity;

import java.util.ArrayList;
import java.util.Locale;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import net.simonvt.widget.MenuDrawer;

/**
 * Hosts the scan screens, starting at BarcodeActivity; history stacks the views shown, top last.
 */
public class ScanGroup extends GroupBaseActivity {
	/**
	 * Id of the BarcodeActivity child; the screens it opens use "ProductListActivity".
	 */
	static final String BARCODE_ID = "BarcodeActivity";
	public ArrayList<View> history;
	public static ScanGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		// Set before BarcodeActivity starts, because it launches the scan through this group.
		group = this;

		// Handle user selected langauage
		int currentLangauge = PreferenceData.getCurrentLanguage(this);
		if (currentLangauge == Global.LAG_CODE_NORWEGIAN) {
			Utils.setLanguageLocale("nb_NO", this);
		} else if (currentLangauge == Global.LAG_CODE_ENGLISH) {
			Utils.setLanguageLocale("en_GB", this);
		} else if (currentLangauge == Global.LAG_CODE_POLISH) {
			Utils.setLanguageLocale("pl_PL", this);
		} else {
			Utils.setLanguageLocale(Locale.getDefault().toString(), this);
		}

		final Intent i = new Intent(this, BarcodeActivity.class);
		View view = getLocalActivityManager()
				.startActivity(BARCODE_ID, i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		replaceView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	public void back() {
		int state = menuDrawer.getDrawerState();
		if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
		} else {
			// The last view is always kept; back on it finishes the group.
			if (history.size() > 1) {
				history.remove(history.size() - 1);
				setContentView(history.get(history.size() - 1));
			} else {
				this.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		group.back();
	}

	/**
	 * The scan result comes back to this group, which started the scan; it is handed to the
	 * BarcodeActivity child even when another screen is on top. The drawer's camera result stays
	 * with the group.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			BarcodeActivity barcodeActivity = (BarcodeActivity) getLocalActivityManager().getActivity(BARCODE_ID);
			barcodeActivity.handleActivityResult(requestCode, resultCode, data);
		}
	}
}
