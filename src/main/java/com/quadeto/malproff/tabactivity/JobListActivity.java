/*
 * Lists the projects whose TYPE equals the "status" extra, with a tap on a row opening its detail
 * screen and a delete icon asking for confirmation first. onCreate binds views and listeners once,
 * while onResume calls init every time, which reloads the list and rebuilds the adapter. init then
 * refreshes the right-hand list twice: once on this activity and once through a newly constructed
 * GroupBaseActivity. The adapter reads the projects field directly, so any reassignment of
 * projects must be followed by setListView or notifyDataSetChanged. An empty result shows a panel
 * only for the "active" or "archive" status.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.GroupBaseActivity;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;

import java.util.ArrayList;

public class JobListActivity extends CustomTabActivity implements
		View.OnClickListener {

	private Button btnBack, buttoArchiveJobs, buttonActiveJobs;
	private ImageView imgHome;
	private TextView tvTitle;
	LayoutInflater inflater;
	ArrayList<ProjectInfo> projects = new ArrayList<ProjectInfo>();
	MalProffDataSource mds = null;
	/**
	 * Static, so the last status loaded by any instance is shared by all instances.
	 */
	public static String status = "";
	ListView projectList;
	JobListAdapter projectAdapter;
	LinearLayout layoutActive, layoutArchive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.job_list_layout);
		bindComponents();
		SetOnClickListener();
	}

	@Override
	public void onResume() {
		super.onResume();

		init();
	}

	@Override
	public void onBackPressed() {
		JobGroup.group.back();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void bindComponents() {
		btnBack = (Button) findViewById(R.id.btnBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		tvTitle = (TextView) findViewById(R.id.txtTitle);
		buttonActiveJobs = (Button) findViewById(R.id.btnAdd);
		buttoArchiveJobs = (Button) findViewById(R.id.btnGoto);
		layoutActive = (LinearLayout) findViewById(R.id.noJobLayout);
		layoutArchive = (LinearLayout) findViewById(R.id.noArchivedJobLayout);
		projectList = (ListView) findViewById(R.id.projectListView);
	}

	/**
	 * Runs on every resume, so coming back from the add or detail screens shows current rows.
	 */
	public void init() {
		setJobs();

		// mds is first assigned here; deleteProject and the btnGoto branch depend on init having
		// run.
		mds = Utils.getDataSource();

		tvTitle.setText(getString(R.string.jobs));
		tvTitle.setBackgroundDrawable(null);
		loadList();
		// The inflater must exist before the adapter created by setListView inflates its rows.
		inflater = LayoutInflater.from(this);
		setListView();

		loadRightList();
		setRightListView(activity);

		GroupBaseActivity gba = new GroupBaseActivity();
		gba.loadRightList();
		gba.setRightListView(this);
	}

	private void loadList() {
		// Without extras, projects and status keep their previous values and the panels are left
		// as they were.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			status = extras.getString("status");
			// escape quotes so the status value cannot break out of the SQL literal
			String safeStatus = String.valueOf(status).replace("'", "''");
			// For example, a status of it's is sent to the query as it''s.
			projects = mds
					.getProject("SELECT * FROM PROJECTS WHERE TYPE = '" + safeStatus
							+ "'");
			// The empty-state panel appears only for "active" or "archive", in any letter case.
			// Any other status with no rows shows neither panel; a reload with rows hides them.
			layoutActive.setVisibility(View.GONE);
			layoutArchive.setVisibility(View.GONE);
			if (projects.size() == 0) {
				if (status.equalsIgnoreCase("active")) {
					layoutActive.setVisibility(View.VISIBLE);
				} else if (status.equalsIgnoreCase("archive")) {
					layoutArchive.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	public void SetOnClickListener() {

		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		buttonActiveJobs.setOnClickListener(this);
		buttoArchiveJobs.setOnClickListener(this);
	}

	private void setListView() {
		projectList.setVisibility(View.VISIBLE);
		projectAdapter = new JobListAdapter();
		projectList.setAdapter(projectAdapter);
	}

	/**
	 * Shows a confirmation popup on the parent activity's window. Yes deletes the job and reloads
	 * the list and both right-hand lists only when more than zero rows were deleted; the popup
	 * closes either way. No and the close icon only dismiss it.
	 */
	public void deleteProject(final String id, String prjName) {
		// getParent() is the activity hosting this embedded one, and it supplies the window the
		// dialog attaches to.
		final Dialog trainDialog = new Dialog(getParent());
		trainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		trainDialog.setCancelable(true);
		trainDialog.setContentView(R.layout.train_popup_layout);

		TextView line1 = (TextView) trainDialog.findViewById(R.id.tvLine1);
		line1.setText(String.format(
				getString(R.string.youarenowdeletingthejob), prjName));

		TextView line2 = (TextView) trainDialog.findViewById(R.id.tvLine2);
		line2.setText(getString(R.string.areyousureyouwanttodeletethisjob));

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
		// The shared popup's call and email buttons are reused as Yes and No, so their icons are
		// cleared and their labels replaced.
		dialogCallButton.setCompoundDrawables(null, null, null, null);
		dialogCallButton.setText(getString(R.string.yes));
		dialogCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int no = mds.deleteProject(id);
				if (no > 0) {
					loadList();
					setListView();
					loadRightList();
					setRightListView(activity);

					GroupBaseActivity gba = new GroupBaseActivity();
					gba.loadRightList();
					gba.setRightListView(activity);
				}
				trainDialog.dismiss();

			}
		});

		Button dialogEmailButton = (Button) trainDialog
				.findViewById(R.id.btnEmail);
		dialogEmailButton.setCompoundDrawables(null, null, null, null);
		dialogEmailButton.setText(getString(R.string.no));
		dialogEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trainDialog.dismiss();

			}
		});

		trainDialog.show();

	}

	/**
	 * getItem returns null and getItemId returns 0, so rows reach their data only by position in
	 * projects.
	 */
	public class JobListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int popsition, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			RelativeLayout cell = (RelativeLayout) inflater.inflate(
					R.layout.job_list_item_layout, null);
			TextView txtStoreName = (TextView) cell.findViewById(R.id.txtName);
			TextView txtAdd = (TextView) cell.findViewById(R.id.txtDesc);
			txtAdd.setVisibility(View.VISIBLE);
			txtStoreName.setText(projects.get(popsition).projectName);
			txtAdd.setText(projects.get(popsition).projectAddress);

			ImageView imgDel = (ImageView) cell.findViewById(R.id.imgDel);
			imgDel.setVisibility(View.VISIBLE);
			// The listeners read projects at click time, so the index refers to whatever list the
			// field holds when the user taps.
			final int projectIndex = popsition;

			cell.setClickable(true);
			cell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(JobListActivity.this,
							JobDetailActivity.class);
					i.putExtra("project", projects.get(projectIndex));
					View view = JobGroup.group
							.getLocalActivityManager()
							.startActivity("JobberActivity",
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					JobGroup.group.replaceView(view);
				}
			});

			imgDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteProject(projects.get(projectIndex).id,
							projects.get(projectIndex).projectName);
				}
			});

			return cell;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			Intent addIntent = new Intent(JobListActivity.this,
					JobAddActivity.class);
			View view = JobGroup.group
					.getLocalActivityManager()
					.startActivity("JobberActivity",
							addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			JobGroup.group.replaceView(view);
			break;
		case R.id.btnBack:
			JobGroup.group.back();
			break;
		case R.id.imgHome:
			JobGroup.group.finish();
			break;
		// Loads active projects whatever status was passed in and hides the archive panel. With
		// rows, the adapter is rebuilt. With none, the active panel is shown and the existing
		// adapter is notified, and it then reports a count of zero from the shared projects field.
		case R.id.btnGoto:
			layoutArchive.setVisibility(View.GONE);
			// This local variable shadows the static status field, so the static field keeps the
			// value loaded by loadList.
			String status = "active";
			projects = mds
					.getProject("SELECT * FROM PROJECTS WHERE TYPE = '" + status
							+ "'");
			if (projects.size() > 0) {
				setListView();
			} else {
				layoutActive.setVisibility(View.VISIBLE);
				projectAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}
}
