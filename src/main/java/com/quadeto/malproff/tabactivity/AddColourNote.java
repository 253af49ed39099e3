/*
 * Adds or edits a colour-code note for a project, made up of a title, a colour code and a
 * description. init reads the intent extras and, in edit mode, fills the fields from the passed
 * NoteInfo. Its path field holds the colour code and noteValue holds the description. Save checks
 * the title and then the colour code, builds a ColourCodeInfo tied to the current project, updates
 * or adds it through the data source and steps back.
 */
package com.quadeto.malproff.tabactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.ColourCodeInfo;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;

public class AddColourNote extends CustomTabActivity implements View.OnClickListener 
{
	private ImageView imgHome;
	private Button btnSave,btnBack;
	EditText etNoteTitle, etColorCode, etDesc;
	TextView tvTitle;
	private boolean isEdit = false;
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.addcolourcode);
		init();
	}

	@Override
	public void onBackPressed() {

		JobGroup.group.back();
	}
	MalProffDataSource mds = null;

	NoteInfo noteinfo = new NoteInfo();

	private void init() {
		setJobs();
		showhideBottom(View.GONE);
		mds = Utils.getDataSource();
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnSave = (Button) findViewById(R.id.btnSave);
		etNoteTitle = (EditText) findViewById(R.id.etTitle);
		etColorCode = (EditText) findViewById(R.id.etColorCode);
		etDesc = (EditText) findViewById(R.id.etDesc);
		String type = "";
		// "TYPE" selects edit mode, "project_color" carries the note and "project" carries the
		// owning project.
		Bundle data = getIntent().getExtras();
		if (data != null) 
		{
			if (data.containsKey("TYPE")) 
			{
				type = data.getString("TYPE");
			}
			if (data.containsKey("project_color")) 
			{
				noteinfo = (NoteInfo) data.getSerializable("project_color");
			}
			if (data.containsKey("project")) 
			{
				currentProject = (ProjectInfo)data.getSerializable("project");
			}
			
		}
		
		if (type != null && type.equalsIgnoreCase("edit")) 
		{

			isEdit = true;
			String title = noteinfo.noteName;
			String desc = noteinfo.noteValue;
			// In the note record the colour code is kept in the path field.
			String colorCode = noteinfo.path;
			id = noteinfo.id;
			if (title != null && title.length() > 0) 
			{
				etNoteTitle.setText(title);
			}
			if (desc != null && desc.length() > 0) 
			{
				etDesc.setText(desc);
			}
			if (colorCode != null && colorCode.length() > 0) 
			{
				etColorCode.setText(colorCode);
			}
		}
		
		setOnClick();
	}

	private void setOnClick() {
		imgHome.setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.imgClose).setOnClickListener(this);
		btnSave.setOnClickListener(this);

	}

	ProjectInfo currentProject = null;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgClose:
		// Close and Back both step back within JobGroup.group.
		case R.id.btnBack:
			JobGroup.group.back();
			break;
		case R.id.btnSave:
			{
				
				hideKeyboard();
				
				ColourCodeInfo temp = new ColourCodeInfo();
				// The note is stored under the id of the project passed in the extras.
				temp.clc_projectrowid = currentProject.id;
				temp.clc_title = etNoteTitle.getText().toString();
				temp.clc_description = etDesc.getText().toString();
				temp.clc_hexcode = etColorCode.getText().toString();
				
				// The title is checked first, so an empty form shows the title message. Blank-only
				// values are refused, but the saved text keeps its spaces.
				if (temp.clc_title != null && temp.clc_title.trim().length() != 0) 
				{
					if (temp.clc_hexcode != null && temp.clc_hexcode.trim().length() != 0) 
					{
						// Edit mode updates under the original id; otherwise a new row is added.
						if (isEdit) 
						{
							temp.clc_id = id;
							mds.updateColourNote(temp);
						}
						else
						{
							mds.addColourNote(temp);
						}
						JobGroup.group.back();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Please enter colour code.", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please enter title.", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		case R.id.imgHome:
			// Home finishes the whole group rather than stepping back.
			JobGroup.group.finish();
			break;
		default:
			break;
		}
	}
}
