/*
 * Collects a new job's name, address, city and customer, then opens that job's detail screen
 * inside the job activity group. The customer field offers autocomplete suggestions drawn from the
 * stored customer names. init reads two optional extras: a "TYPE" string and a serialized
 * "project"; with TYPE "edit" the fields are prefilled from that project. addProject requires the
 * name, address and customer to be non-empty, and outside edit mode it first stores the project as
 * "active". Both the Next button and the keyboard's next action on the customer field lead to
 * addProject.
 */
package com.quadeto.malproff.tabactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.CustomerInfo;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;

import java.util.ArrayList;

public class JobAddActivity extends CustomTabActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private ImageView imgHome;
	private Button btnBack, btnNext;
	private EditText etJobName, etAddress, actvCity;
	private AutoCompleteTextView etCustomer;
	private TextView tvTitle;
	private String strCustoemrs[];
	private ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
	/**
	 * Stays empty unless a "TYPE" extra arrives; a case-insensitive match against "edit" switches
	 * both init and addProject into edit mode.
	 */
	private String type = "";
	MalProffDataSource dbManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.job_add_layout);

		init();
	}

	@Override
	public void onBackPressed() {
		JobGroup.group.back();
	}

	public void init() {
		setJobs();
		// The bottom bar is hidden whether or not extras arrive; the header is hidden only when a
		// TYPE is supplied.
		showhideBottom(View.GONE);
		// Without a "project" extra this blank ProjectInfo is kept, so edit mode would prefill the
		// fields from its default values.
		ProjectInfo project = new ProjectInfo();
		Bundle data = getIntent().getExtras();
		if (data != null) {
			if (data.containsKey("TYPE")) {
				type = data.getString("TYPE");
				showhideHeader(View.GONE);
				showhideBottom(View.GONE);
			}
			if (data.containsKey("project")) {
				project = (ProjectInfo) data.getSerializable("project");
			}
		}

		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnNext = (Button) findViewById(R.id.btnNext);

		etJobName = (EditText) findViewById(R.id.editJobName);
		etAddress = (EditText) findViewById(R.id.editAddress);
		actvCity = (EditText) findViewById(R.id.editCity);
		etCustomer = (AutoCompleteTextView) findViewById(R.id.editCustomer);

		tvTitle = (TextView) findViewById(R.id.txtTitle);
		tvTitle.setText(getString(R.string.newjob));
		tvTitle.setBackgroundDrawable(null);

		// Must be assigned before getCustomer, which queries through it.
		dbManager = Utils.getDataSource();

		getCustomer();
		// The adapter is attached only when at least one customer exists; with zero customers the
		// field works as plain text entry.
		if (strCustoemrs != null && strCustoemrs.length > 0) {
			etCustomer
					.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strCustoemrs));
		}

		if (type != null && type.equalsIgnoreCase("edit")) {
			etJobName.setText(project.projectName);
			etAddress.setText(project.projectAddress);
			actvCity.setText(project.projectCity);
			etCustomer.setText(project.projectCustomer);
		}
		SetOnClickListener();
	}

	public void SetOnClickListener() {
		imgHome.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		etCustomer.setOnEditorActionListener(this);
	}

	/**
	 * Builds a name array in the same order as the customers list, so strCustoemrs[i] is the name
	 * of customers.get(i); only rows with ID greater than 0 are loaded.
	 */
	public void getCustomer() {
		customers = dbManager
				.getCustomers("SELECT * FROM CUSTOMER WHERE ID>0");
		strCustoemrs = new String[customers.size()];
		for (int i = 0; i < customers.size(); i++) {
			strCustoemrs[i] = customers.get(i).name;
		}
	}

	public void addProject() {
		Global.logInfo(TAG + "addProject - ");
		hideKeyboard();

		String projectName = etJobName.getText().toString();
		String projectCity = actvCity.getText().toString();
		String projectAddress = etAddress.getText().toString();
		String customerName = etCustomer.getText().toString();
		// City is optional and may be empty. On failure only one field takes focus, checked in the
		// order address, customer, name; for example, with both name and address empty, focus goes
		// to the address field.
		if (projectName.length() > 0 && projectAddress.length() > 0
				&& customerName.length() > 0) {
			Global.logInfo(TAG + "addProject - No value blank");
			ProjectInfo tempProject = new ProjectInfo();
			tempProject.projectAddress = projectAddress;
			tempProject.projectCustomer = customerName;
			tempProject.projectName = projectName;
			tempProject.projectCity = projectCity;
			if (type != null && type.equalsIgnoreCase("edit")) {

			} else {
				tempProject.projectStatus = "active";
				// The id returned by the data source is put on the project so the detail screen
				// receives a stored job with its id.
				String jobID = dbManager.addProject(tempProject);
				tempProject.id = jobID;
			}

			// The detail activity runs in the group's local activity manager under the shared id
			// "JobberActivity" with CLEAR_TOP, and its decor view replaces the group's current
			// view.
			Intent i = new Intent(this, JobDetailActivity.class);
			i.putExtra("project", tempProject);
			View view = JobGroup.group
					.getLocalActivityManager()
					.startActivity("JobberActivity",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			JobGroup.group.replaceView(view);
		} else if (projectAddress.length() == 0) {
			Toast.makeText(this, "Enter valid data", Toast.LENGTH_LONG).show();
			etAddress.requestFocus();
		} else if (customerName.length() == 0) {
			Toast.makeText(this, "Enter valid data", Toast.LENGTH_LONG).show();
			etCustomer.requestFocus();
		} else if (projectName.length() == 0) {
			Toast.makeText(this, "Enter valid data", Toast.LENGTH_LONG).show();
			etJobName.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			JobGroup.group.back();
			break;
		case R.id.imgHome:
			JobGroup.group.finish();
			break;
		case R.id.btnNext:

			addProject();

			break;
		default:
			break;

		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			addProject();
		}
		// Returning false leaves the keyboard's default handling of the action in place after
		// addProject runs.
		return false;
	}
}
