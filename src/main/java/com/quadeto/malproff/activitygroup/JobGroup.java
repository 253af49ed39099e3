/*
 * Runs several job screens as embedded child activities of one group activity and keeps a back
 * stack of their decor views in history. onCreate applies the chosen language and then picks the
 * first child from the "project" extra: the id "-111" opens JobAddActivity, any other project
 * opens JobDetailActivity with that project, and no project opens JobberActivity. replaceView
 * pushes views and collapses repeated detail or list screens. back pops the stack and refreshes
 * whichever child is exposed. The static group field gives other code the live instance, and
 * activity results are forwarded to a NoteActivity child.
 */
package com.quadeto.malproff.activitygroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.tabactivity.JobAddActivity;
import com.quadeto.malproff.tabactivity.JobDetailActivity;
import com.quadeto.malproff.tabactivity.JobListActivity;
import com.quadeto.malproff.tabactivity.JobberActivity;
import com.quadeto.malproff.tabactivity.NoteActivity;

import java.util.ArrayList;
import java.util.Locale;

import net.simonvt.widget.MenuDrawer;

public class JobGroup extends GroupBaseActivity {
    /**
     * Back stack of child decor views, oldest first; the last entry is always the view currently
     * set as content.
     */
    public ArrayList<View> history;
    private static String TAG = "JobGroup -";
    private ProjectInfo currentProjectInfo;

    /**
     * Set to the newest instance in onCreate; startJobList and onBackPressed act through it rather
     * than through this.
     */
    public static JobGroup group;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        history = new ArrayList<View>();
        group = this;

        // Handle user selected langauage
        int currentLangauge = PreferenceData.getCurrentLanguage(this);
        // Maps the stored language code to a locale string; any unrecognised code falls back to
        // the device's default locale.
        if (currentLangauge == Global.LAG_CODE_NORWEGIAN) {
            Utils.setLanguageLocale("nb_NO", this);
        } else if (currentLangauge == Global.LAG_CODE_ENGLISH) {
            Utils.setLanguageLocale("en_GB", this);
        } else if (currentLangauge == Global.LAG_CODE_POLISH) {
            Utils.setLanguageLocale("pl_PL", this);
        } else {
            Utils.setLanguageLocale(Locale.getDefault().toString(), this);
        }
        
        // currentProjectInfo stays null when there are no extras or no "project" key, which leads
        // to the JobberActivity branch below.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("project")) {
            currentProjectInfo = (ProjectInfo) extras.getSerializable("project");
        }
        if (currentProjectInfo != null) {
            // The id "-111" selects adding a new job instead of showing an existing one; this
            // assumes id is non-null.
            if (currentProjectInfo.id.equalsIgnoreCase("-111")) {
                final Intent iJobAdd = new Intent(this, JobAddActivity.class);
                // Every child here is started under the same id "JobberActivity" with
                // FLAG_ACTIVITY_CLEAR_TOP, and its decor view is pushed through replaceView.
                View view = getLocalActivityManager()
                        .startActivity("JobberActivity", iJobAdd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                replaceView(view);
            } else {
                final Intent iJobDet = new Intent(this, JobDetailActivity.class);
                iJobDet.putExtra("project", currentProjectInfo);
                View view = getLocalActivityManager()
                        .startActivity("JobberActivity", iJobDet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                        .getDecorView();
                replaceView(view);
            }
        } else {
            final Intent i = new Intent(this, JobberActivity.class);
            View view = getLocalActivityManager()
                    .startActivity("JobberActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView();
            replaceView(view);
        }
    }

    /**
     * Pushes v and shows it, but first drops the top entry when it and v both belong to a
     * JobDetailActivity, or both to a JobListActivity, so back never steps through a run of such
     * screens. Example: [Jobber, Detail A] plus Detail B gives [Jobber, Detail B].
     */
    public void replaceView(View v) {
        if (ownerOf(v) instanceof JobDetailActivity && history.size() > 0) {
            View topView = history.get(history.size() - 1);
            if (ownerOf(topView) instanceof JobDetailActivity) {
                history.remove(history.size() - 1);
            }
        }

        if (ownerOf(v) instanceof JobListActivity && history.size() > 0) {
            View topView = history.get(history.size() - 1);
            if (ownerOf(topView) instanceof JobListActivity) {
                history.remove(history.size() - 1);
            }
        }

        history.add(v);
        setContentView(v);
    }

    /**
     * An open or opening left drawer is closed first, then the right one; history changes only
     * when both are closed, and with one entry left the group finishes.
     */
    public void back() {

        int state = menuDrawer.getDrawerState();
        int rightMenuState = rightmenuDrawer.getDrawerState();
        
        if (state == MenuDrawer.STATE_OPEN || state == MenuDrawer.STATE_OPENING) {
        	menuDrawer.closeMenu();
        } else if (rightMenuState == MenuDrawer.STATE_OPEN
                || rightMenuState == MenuDrawer.STATE_OPENING) {
        	rightmenuDrawer.closeMenu();
        } else {

            if (history.size() > 1) {
                history.remove(history.size() - 1);
                // The exposed child is shown again without being restarted, so each branch below
                // calls its own refresh method.
                setContentView(history.get(history.size() - 1));

                View v = history.get(history.size() - 1);
                if (ownerOf(v) instanceof JobDetailActivity) {
                    Logger.info(TAG + " back if");
                    JobDetailActivity act = (JobDetailActivity) ownerOf(v);
                    act.setListNote();
                } else if (ownerOf(v) instanceof NoteActivity) {

                    // Logs the class of the child the local activity manager reports as current,
                    // reached through the static group.
                    Logger.info(TAG + group.getLocalActivityManager().getCurrentActivity().getClass().getName());
                    Logger.info(TAG + " back else if 1");
                    NoteActivity act = (NoteActivity) ownerOf(v);
                    act.init();

                } else if (ownerOf(v) instanceof JobAddActivity) {
                    Logger.info(TAG + " back else if 2");
                    // Drop the add-job view as well, so a single back press
                    // returns to the view before it
                    history.remove(history.size() - 1);
                    setContentView(history.get(history.size() - 1));

                    // Example: [Jobber, Add, Detail] becomes [Jobber] after one back press, and
                    // JobberActivity is re-initialised.
                    v = history.get(history.size() - 1);

                    // When the view under the add screen belongs to something other than
                    // JobberActivity, the cast fails and a fresh active job list is started
                    // instead.
                    try {
                        JobberActivity act = (JobberActivity) ownerOf(v);
                        act.init();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        startJobList();
                    }
                } else if (ownerOf(v) instanceof JobListActivity) {
                    Logger.info(TAG + " back else if 2");
                    // Drop the job list view as well and start a fresh one
                    history.remove(history.size() - 1);
                    setContentView(history.get(history.size() - 1));
                    // startJobList pushes through replaceView, which also removes the view just
                    // shown if it belongs to a JobListActivity.
                    startJobList();

                } else if (ownerOf(v) instanceof JobberActivity) {
                    JobberActivity act = (JobberActivity) ownerOf(v);
                    act.init();

                }
            } else {
                Logger.info(TAG + " back else");
                this.finish();
            }
        }
        
    }

    /**
     * Starts JobListActivity with status "active" and pushes its view; because it goes through the
     * static group, it acts on the newest JobGroup even when called on another instance.
     */
    public void startJobList() {
        final Intent iJobList = new Intent(this, JobListActivity.class);
        iJobList.putExtra("status", "active");
        View view = group.getLocalActivityManager()
                .startActivity("JobberActivity", iJobList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                .getDecorView();
        group.replaceView(view);
    }

    @Override
    public void onBackPressed() {
    	Logger.info(TAG + " onBackPress");
        // If back throws ArrayIndexOutOfBoundsException while trimming history, the group is
        // finished instead.
        try {
            group.back();
        } catch (ArrayIndexOutOfBoundsException e) {
        	group.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		
	    
	    // Results come back to this group rather than to the child that asked; they are handed to
	    // the current child when it is a NoteActivity.
	    if (getLocalActivityManager().getCurrentActivity() instanceof NoteActivity) {
	        NoteActivity noteActivity = (NoteActivity) getLocalActivityManager().getCurrentActivity();
	        noteActivity.handleActivityResult(requestCode, resultCode, data);
	    }
	}
	
	
}
