/*
 * Hosts the product-browsing screens as embedded child activities and keeps their decor views in a
 * history stack. onCreate clears Global.noteViewFlag, applies the chosen language, reads the
 * "iscomefromjob" extra and starts HomeActivity with that flag passed on. replaceView moves a view
 * that is already on the stack to the top instead of adding it twice. back closes an open drawer
 * or pops the stack, then calls handleResume on the exposed child. onBackPressed first lets an
 * AllProductActivity on top handle the back press.
 */
package com.quadeto.malproff.activitygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadeto.malproff.AllProductActivity;
import com.quadeto.malproff.HomeActivity;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.tabactivity.FavouriteProdListActivity;
import com.quadeto.malproff.tabactivity.ProductListActivity;
import com.quadeto.malproff.tabactivity.SubGroup;
import com.quadeto.malproff.tabactivity.SupplierListActivity;

import java.util.ArrayList;
import java.util.Locale;

import net.simonvt.widget.MenuDrawer;

public class ProductGroup extends GroupBaseActivity {
	static final String TAG = "ProductGroup - ";
	public ArrayList<View> history;
	public static ProductGroup group;
	/**
	 * Read from the "iscomefromjob" extra and forwarded to HomeActivity; stays false when the
	 * extra is absent.
	 */
	boolean isComeFromJob = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
		Global.noteViewFlag = false;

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

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("iscomefromjob")) {
				isComeFromJob = extras.getBoolean("iscomefromjob");
			}
		}

		Logger.info("isComeFromJob" + isComeFromJob);

		Intent i = new Intent(this, HomeActivity.class);
		View view = getLocalActivityManager()
				.startActivity(
						"HomeActivity",
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("iscomefromjob", isComeFromJob))
				.getDecorView();
		replaceView(view);
	}

	/**
	 * A view already in history is removed from its old position and appended. Example: [Home,
	 * SubGroup, List] plus SubGroup gives [Home, List, SubGroup], so back from SubGroup returns to
	 * List.
	 */
	public void replaceView(View v) {
		if (history.contains(v)) {
			Logger.error(TAG + "REMOVED VIEW ");
			int removeIndex = history.indexOf(v);
			history.remove(removeIndex);
		}
		history.add(v);
		setContentView(v);
	}

	public void back() {
		int state = menuDrawer.getDrawerState();
		if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
		} else {

			// With one view left, back finishes the group instead of popping, so history never
			// becomes empty through this path.
			if (history.size() > 1) {
				history.remove(history.size() - 1);
				setContentView(history.get(history.size() - 1));
				View v = history.get(history.size() - 1);
				// Each recognised child type is refreshed with handleResume after it becomes
				// visible again; AllProductActivity's version is passed an empty string, and any
				// other type gets no call.
				if (ownerOf(v) instanceof HomeActivity) {
					Logger.info(TAG + "HomeAct  Back ");
					HomeActivity act = (HomeActivity) ownerOf(v);
					act.handleResume();
				} else if (ownerOf(v) instanceof SubGroup) {
					Logger.info(TAG + "SubGroup  Back ");
					SubGroup act = (SubGroup) ownerOf(v);
					act.handleResume();
				} else if (ownerOf(v) instanceof ProductListActivity) {
					Logger.info(TAG + "Product List  Back ");
					ProductListActivity act = (ProductListActivity) ownerOf(v);
					act.handleResume();
				} else if (ownerOf(v) instanceof FavouriteProdListActivity) {
					FavouriteProdListActivity act = (FavouriteProdListActivity) ownerOf(v);
					act.handleResume();
				} else if (ownerOf(v) instanceof AllProductActivity) {
					AllProductActivity act = (AllProductActivity) ownerOf(v);
					act.handleResume("");
				} else if (ownerOf(v) instanceof SupplierListActivity) {
					Logger.info(TAG + " Back ");
					SupplierListActivity act = (SupplierListActivity) ownerOf(v);
					act.handleResume();
				}
			} else {
				this.finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// When the top child is an AllProductActivity, its handleBack runs before the group pops
		// it; back still runs afterwards in every case.
		if (history.size() > 1) {
			View v = history.get(history.size() - 1);
			if (ownerOf(v) instanceof AllProductActivity) {
				AllProductActivity act = (AllProductActivity) ownerOf(v);
				act.handleBack();
			}
		}
		group.back();
	}

	@Override
	public void onResume() {
		super.onResume();
		Global.logInfo(TAG + "onResume - ");
	}

	@Override
	public void onPause() {
		super.onPause();
		Global.logInfo(TAG + "onPause - ");
	}
}
