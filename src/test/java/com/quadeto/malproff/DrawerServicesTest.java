package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.activitygroup.StoreGroup;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.tabactivity.BarcodeActivity;
import com.quadeto.malproff.tabactivity.JobberActivity;
import com.quadeto.malproff.tabactivity.NewsActivity;
import com.quadeto.malproff.tabactivity.StoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 11: the drawers' services on the main menu and on the groups, the map and the tab screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerServicesTest {

	private static final int[] SECTIONS = { R.id.txtScan, R.id.txtProducts, R.id.txtStores, R.id.txtMyJobs, R.id.txtInbox };
	private static final Class<?>[] GROUPS = { ScanGroup.class, ProductGroup.class, StoreGroup.class, JobGroup.class, NewsGroup.class };
	private static final Class<?>[] FIRST = { BarcodeActivity.class, HomeActivity.class, StoreActivity.class, JobberActivity.class, NewsActivity.class };

	private MainActivity main;

	@Before
	public void start() {
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
		main = AppStart.mainMenu();
	}

	@SuppressWarnings("unchecked")
	private ActivityGroup open(Activity from, int id, int section) {
		from.findViewById(id).performClick();
		ActivityGroup group = AppStart.next((Class<ActivityGroup>) GROUPS[section]);
		assertEquals(FIRST[section], group.getLocalActivityManager().getCurrentActivity().getClass());
		return group;
	}

	@Test
	public void sectionsOpenTheirGroupsFromBothDrawers() {
		for (int s = 0; s < SECTIONS.length; s++) {
			open(main, SECTIONS[s], s);
		}
		ActivityGroup products = open(main, R.id.btnProducter, 1);
		for (int s = 0; s < SECTIONS.length; s++) {
			ActivityGroup group = open(products, SECTIONS[s], s);
		}
	}
}
