package com.quadeto.malproff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.tabactivity.JobberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10: jobs in JobGroup, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	private MainActivity main;

	@Before
	public void start() {
		PreferenceData.setFirstTimeAccess(RuntimeEnvironment.getApplication(), false);
	}

	@Test
	public void jobsHomeCountsJobsAndProjectQuoteCallsAndMails() {
		job("Facade", "active");
		job("Stairs", "active");
		job("Old fence", "archive");
		JobGroup group = openJobs();
		JobberActivity home = (JobberActivity) shown(group);
		assertEquals("Active jobs (2)", text(home, R.id.btnActiveJobs));
		assertEquals("Archived jobs (1)", text(home, R.id.btnArchived));

		click(home, R.id.btnProjectQuote);
		click(ShadowDialog.getLatestDialog(), R.id.btnCall);
		Intent dial = sent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01234", dial.getDataString());
		click(home, R.id.btnProjectQuote);
		click(ShadowDialog.getLatestDialog(), R.id.btnEmail);
		Intent mail = sent();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@shop.example?subject=Kontaktskjema+Mal+Proff+App&body=", mail.getDataString());
	}

	private JobGroup openJobs() {
		main = AppStart.mainMenu();
		main.findViewById(R.id.btnProjecter).performClick();
		return AppStart.next(JobGroup.class);
	}

	/** The screen the group shows: the owner of the top view of its history. */
	static Activity shown(JobGroup group) {
		View top = group.history.get(group.history.size() - 1);
		return (Activity) top.findViewById(android.R.id.content).getContext();
	}

	static String job(String name, String status) {
		ProjectInfo p = new ProjectInfo();
		p.projectName = name;
		p.projectAddress = name + " street 1";
		p.projectCity = "Oslo";
		p.projectCustomer = "Hansen";
		p.projectStatus = status;
		return Utils.getDataSource().addProject(p);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		AppStart.idle();
	}

	static void click(Dialog d, int id) {
		assertTrue(d.findViewById(id).performClick());
		AppStart.idle();
	}

	static Intent sent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static int rows(String sql, String... args) {
		Cursor c = Utils.getDataSource().database.rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}
}
