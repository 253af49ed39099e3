package com.quadeto.malproff.activitygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.StoreActivity;

import java.util.ArrayList;
import java.util.Locale;

import net.simonvt.widget.MenuDrawer;

/**
 * Hosts the store list, StoreActivity, and the store details it opens; history stacks the views
 * shown, top last.
 */
public class StoreGroup extends GroupBaseActivity {
	private ArrayList<View> history;

	public static StoreGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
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

		// StoreActivity opens the details under "StoreActivity", so the list has an id of its own.
		final Intent i = new Intent(this, StoreActivity.class);
		View view = getLocalActivityManager()
				.startActivity("StoreListActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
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
				View v = history.get(history.size() - 1);
				if (ownerOf(v) instanceof StoreActivity) {
					StoreActivity act = (StoreActivity) ownerOf(v);
					// Re-runs onResume so the list shows changes made on the detail screen.
					act.onResume();
				}
			} else {
				this.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		group.back();
	}
}
