/*
 * Hub screen for jobs that shows how many projects are active and archived and routes to the add
 * screen, to either list, or to a contact popup. init runs on every resume: it finds the views,
 * sets listeners, takes the data source and reloads both counts. Each navigation starts the target
 * activity in JobGroup's local activity manager under the id "JobberActivity" with CLEAR_TOP. The
 * target's decor view then replaces the group's current view. The TYPE values counted here,
 * "active" and "archive", are the same values the list screen filters by.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;

public class JobberActivity extends CustomTabActivity implements
		View.OnClickListener {

	private Button btnBack, btnProjectQuote, btnNewJob, btnActiveJobs,
			btnArchivedJobs;
	private ImageView imgHome;
	MalProffDataSource dbManager = null;
	ArrayList<ProjectInfo> projectInfos_acitive = new ArrayList<ProjectInfo>();
	ArrayList<ProjectInfo> projectInfos_archived = new ArrayList<ProjectInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.jobber_layout);

	}

	@Override
	public void onResume() {
		super.onResume();
		init();

	}

	@Override
	public void onBackPressed() {
		Logger.info(TAG + " onBackPress");
		JobGroup.group.back();
	}

	/**
	 * Views and listeners are bound again on every resume. dbManager is set before loadProjects
	 * because loadProjects queries through it.
	 */
	public void init() {

		setJobs();
		imgHome = (ImageView) findViewById(R.id.imgHome);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnProjectQuote = (Button) findViewById(R.id.btnProjectQuote);
		btnNewJob = (Button) findViewById(R.id.btnNewJob);
		btnActiveJobs = (Button) findViewById(R.id.btnActiveJobs);
		btnArchivedJobs = (Button) findViewById(R.id.btnArchived);

		dbManager = Utils.getDataSource();
		SetOnClickListener();
		loadProjects();
	}

	public void SetOnClickListener() {
		imgHome.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnProjectQuote.setOnClickListener(this);
		btnNewJob.setOnClickListener(this);
		btnActiveJobs.setOnClickListener(this);
		btnArchivedJobs.setOnClickListener(this);
	}

	/**
	 * Reuses the shared popup layout with its close, call and email buttons. Each of the two
	 * actions dismisses the popup before handing off to another app.
	 */
	public void showPriceDialog() {
		final Dialog trainDialog = new Dialog(getParent());
		trainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		trainDialog.setCancelable(true);
		trainDialog.setContentView(R.layout.train_popup_layout);

		ImageView closeButton = (ImageView) trainDialog
				.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trainDialog.dismiss();

			}
		});

		Button dialogCallButton = (Button) trainDialog
				.findViewById(R.id.btnCall);
		dialogCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trainDialog.dismiss();

				// ACTION_DIAL opens the dialer with the number filled in, and the user still has
				// to place the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:01234"));
				startActivity(callIntent);

			}
		});

		Button dialogEmailButton = (Button) trainDialog
				.findViewById(R.id.btnEmail);
		dialogEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trainDialog.dismiss();
				String strTo = "contact@shop.example";
				String strSubject = "Kontaktskjema Mal Proff App";
				String strBody = "";
				// Uri.encode percent-encodes the subject and body, so spaces in the subject become
				// %20 inside the mailto URI. ACTION_SENDTO with a mailto URI targets email apps.
				String uriText = "mailto:" + strTo + "?subject="
						+ Uri.encode(strSubject) + "&body="
						+ Uri.encode(strBody);
				Uri uri = Uri.parse(uriText);

				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(uri);
				startActivity(sendIntent);
			}
		});

		trainDialog.show();
	}

	/**
	 * Builds a full-screen translucent popup without a title bar. Back only dismisses it, and Send
	 * dismisses it and then starts an ACTION_SENDTO intent that carries no data.
	 */
	public void showMailDialog() {
		final Dialog mailDialog = new Dialog(getParent(),
				android.R.style.Theme_Translucent_NoTitleBar);
		mailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mailDialog.setCancelable(true);
		mailDialog.setContentView(R.layout.send_mail_layout);

		Button dialogBackButton = (Button) mailDialog.findViewById(R.id.btnBack);
		dialogBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mailDialog.dismiss();
			}
		});

		Button dialogSendButton = (Button) mailDialog.findViewById(R.id.btnSend);
		dialogSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mailDialog.dismiss();

				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

                startActivity(sendIntent);
            }
		});

		mailDialog.show();
	}

	/**
	 * Each list field is replaced by the result of a fresh query, and the button labels format the
	 * two sizes into their string resources. For example, 3 active and 0 archived rows put 3 and 0
	 * into the labels.
	 */
	public void loadProjects() {
		projectInfos_acitive.clear();
		projectInfos_acitive = dbManager
				.getProject("SELECT * FROM PROJECTS WHERE TYPE='active'");

		projectInfos_archived.clear();
		projectInfos_archived = dbManager
				.getProject("SELECT * FROM PROJECTS WHERE TYPE='archive'");

		// show the number of jobs on the active and archived buttons
		btnActiveJobs.setText(String.format(getString(R.string.active_jobs),
				projectInfos_acitive.size()));
		btnArchivedJobs.setText(String.format(getString(R.string.archieve_jobs),
				projectInfos_archived.size()));

	}

	@Override
	public void onClick(View v) {
		Intent i;
		View view;

		switch (v.getId()) {
		case R.id.btnBack:
			JobGroup.group.back();
			break;
		case R.id.imgHome:
			JobGroup.group.finish();
			break;

		case R.id.btnProjectQuote:
			showPriceDialog();
			break;

		// No TYPE extra is passed, so JobAddActivity runs in add mode and stores the job as
		// active.
		case R.id.btnNewJob:
			Intent addIntent = new Intent(JobberActivity.this,
					JobAddActivity.class);
			view = JobGroup.group
					.getLocalActivityManager()
					.startActivity("JobberActivity",
							addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			JobGroup.group.replaceView(view);
			break;
		case R.id.btnActiveJobs:
			i = new Intent(this, JobListActivity.class);
			// The "status" extra becomes the TYPE filter in JobListActivity.loadList, so this list
			// shows the same rows the active count came from.
			i.putExtra("status", "active");
			view = JobGroup.group
					.getLocalActivityManager()
					.startActivity("JobberActivity",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			JobGroup.group.replaceView(view);
			break;

		case R.id.btnArchived:
			i = new Intent(this, JobListActivity.class);
			// "archive" matches the TYPE value counted in loadProjects and the value for which the
			// list shows its archived empty panel.
			i.putExtra("status", "archive");
			view = JobGroup.group
					.getLocalActivityManager()
					.startActivity("JobberActivity",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			JobGroup.group.replaceView(view);
			break;
		default:
			break;
		}
	}

}
