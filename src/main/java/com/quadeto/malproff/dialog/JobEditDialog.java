/*
 * Lets the user edit an existing project's name, address, city and customer in a full-screen
 * dialog. The constructor inflates the layout, then binds the views, prefills them from the given
 * ProjectInfo and wires the button, in that order because each step uses fields the step before it
 * set. On a valid submit the same ProjectInfo object is changed in place, written through the data
 * source and handed to the listener set by setActivityListener. That listener must be set before
 * the button is pressed.
 */
package com.quadeto.malproff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;

public class JobEditDialog extends Dialog {

	private static final String TAG = "JobEditDialog - ";
	MalProffDataSource dbManager = null;
	Context mContext;
	EditText etJobName, etAddress;
	EditText actvCity;
	AutoCompleteTextView etCustomer;
	Button btnNext;
	WebListener onactivityListener;
	/**
	 * The caller's project: edits are written into this instance in place, so any other holder of
	 * the same reference sees the new values.
	 */
	ProjectInfo mProject = null;

	public JobEditDialog(Context context, ProjectInfo projectinfo) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.job_add_layout);
		Global.logInfo(TAG + "JobEditDialog - ");
		mContext = context;
		mProject = projectinfo;
		bindComponents();
		init();
		addListeners();
	}

	private void bindComponents() {

		Global.logInfo(TAG + "bindComponents - ");
		btnNext = (Button) findViewById(R.id.btnNext);
		etJobName = (EditText) findViewById(R.id.editJobName);
		etAddress = (EditText) findViewById(R.id.editAddress);
		actvCity = (EditText) findViewById(R.id.editCity);
		etCustomer = (AutoCompleteTextView) findViewById(R.id.editCustomer);

	}

	private void init() {
		Global.logInfo(TAG + "init - ");
		dbManager = Utils.getDataSource();
		// Prefilling needs bindComponents to have run first, since the view fields stay null until
		// they are found.
		etJobName.setText(mProject.projectName);
		etAddress.setText(mProject.projectAddress);
		actvCity.setText(mProject.projectCity);
		etCustomer.setText(mProject.projectCustomer);
	}

	private void addListeners() {
		Global.logInfo(TAG + "addListeners - ");
		btnNext.setOnClickListener(addListener);
	}

	View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String jName = etJobName.getText().toString();
			String jCity = actvCity.getText().toString();
			String jAddress = etAddress.getText().toString();
			String jCustomer = etCustomer.getText().toString();

			// City is not required, while name, address and customer must be non-empty. The text
			// is not trimmed, so a single space counts as filled.
			if (jName.length() > 0 && jAddress.length() > 0
					&& jCustomer.length() > 0) {
				mProject.projectAddress = jAddress;
				mProject.projectCustomer = jCustomer;
				mProject.projectName = jName;
				mProject.projectCity = jCity;

				dbManager.updateProject(mProject);
				onactivityListener.getObject(mProject);
				dismiss();
			} else if (jAddress.length() == 0) {
				Toast toast = Toast.makeText(mContext, "Enter valid data",
						Toast.LENGTH_LONG);
				toast.show();
				etAddress.requestFocus();
			} else if (jCustomer.length() == 0) {
				Toast toast = Toast.makeText(mContext, "Enter valid data",
						Toast.LENGTH_LONG);
				toast.show();
				etCustomer.requestFocus();
			} else if (jName.length() == 0) {
				Toast toast = Toast.makeText(mContext, "Enter valid data",
						Toast.LENGTH_LONG);
				toast.show();
				etJobName.requestFocus();
			}
		}
	};

	public void setActivityListener(WebListener listener) {
		onactivityListener = listener;
	}

}
