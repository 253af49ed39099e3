/*
 * Lets the user create or edit a text note, with a title and a body, for the current project. init
 * reads the TYPE, project_text and project extras, fills the fields and keeps the note id when
 * TYPE is edit, then wires up the Home, Back and Save buttons. Saving builds a fresh NoteInfo from
 * the trimmed fields and either updates or adds it through the data source before stepping back in
 * JobGroup.
 */
package com.quadeto.malproff.tabactivity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;

public class AddTextNote extends CustomTabActivity implements OnClickListener {

	private Button btnBack;
	private Button btnSave;
	private ImageView imgHome;
	EditText etNoteTitle, etDesc;
	private boolean isEdit = false;
	private String id;
	MalProffDataSource mds = null;
	NoteInfo noteinfo = new NoteInfo();
	ProjectInfo currentProject = null;
	TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.text_note_layout);
		init();
	}

	@Override
	public void onBackPressed() {
		JobGroup.group.back();
	}

	private void init() {
		setJobs();
		showhideBottom(View.GONE);
		mds = Utils.getDataSource();
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnSave = (Button) findViewById(R.id.btnSave);
		tvTitle=(TextView)findViewById(R.id.txtTitle);
		tvTitle.setText(getString(R.string.textnote));
		tvTitle.setBackgroundDrawable(null);
		etNoteTitle = (EditText) findViewById(R.id.etTitle);
		etDesc = (EditText) findViewById(R.id.etBody);
		
		String type = "";
		Bundle data = getIntent().getExtras();
		if (data != null) {
			if (data.containsKey("TYPE")) {
				type = data.getString("TYPE");
			}
			
			if (data.containsKey("project_text")) {
				noteinfo = (NoteInfo) data.getSerializable("project_text");
			}
			if(data.containsKey("project")){
				currentProject=(ProjectInfo)data.getSerializable("project");
			}
		}
		// Without a TYPE extra, type stays empty, so the screen opens blank in add mode.
		if (type != null && type.equalsIgnoreCase("edit")) {
			isEdit = true;
			String title = noteinfo.noteName;
			String desc = noteinfo.noteValue;
			id = noteinfo.id;
			
			if (title != null && title.length() > 0) {
				etNoteTitle.setText(title);
			}
			if (desc != null && desc.length() > 0) {
				etDesc.setText(desc);
			}
			
		}
		setOnClick();
	}

	private void setOnClick() {
		imgHome.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnSave:
			hideKeyboard();
			// Each save builds a new NoteInfo with category "0" and the project from the project
			// extra; editing copies in the stored id so that updateNote targets the same note.
			NoteInfo temp = new NoteInfo();
			temp.noteCate = "0";
			temp.projectID = currentProject.id;
			temp.noteName = etNoteTitle.getText().toString().trim();
			temp.noteValue = etDesc.getText().toString().trim();
			// The title was already trimmed, so an all-space title fails here, shows a toast and
			// keeps the screen open; an empty body is accepted.
			if(temp.noteName!=null && temp.noteName.trim().length()!=0){
				if(isEdit){
					temp.id = id;
					mds.updateNote(temp);
				}else
				 mds.addNote(temp);
				JobGroup.group.back();
			}else{
				Toast.makeText(getApplicationContext(), "Please enter title.", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btnBack:
			JobGroup.group.back();
			break;

		case R.id.imgHome:
				// Home finishes the whole JobGroup instead of stepping back one screen.
				JobGroup.group.finish();
			break;

		default:
			break;
		}

	}

	

}
