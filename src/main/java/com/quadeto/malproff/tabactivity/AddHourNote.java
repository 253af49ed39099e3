/*
 * Adds or edits an hour note for a project: a title, a description, a date-time text and an
 * hours:minutes interval. init sets the date-time text to the current moment and then, in edit
 * mode, replaces every field with the passed NoteInfo, whose createAt holds the date-time and
 * whose path holds the interval. Tapping the date-time or hour text opens a picker dialog that
 * writes its choice back into that text. Save stores both values exactly as displayed, through the
 * data source's update or add, and then steps back.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.HourNoteInfo;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddHourNote extends CustomTabActivity implements View.OnClickListener{
	
	private ImageView imgHome;
	private TextView tvTitle,tvDateTime,tvTime;
	private Button btnBack;
	private EditText etTitle,etDesc;
	private boolean isEdit = false;
	private String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		super.setContentView(R.layout.hour_note);
		init();
		
	}

	@Override
	public void onBackPressed() {
		JobGroup.group.back();
	}

	/**
	 * Kept as a field because showTimeDialog reads it again to decide whether to preload the
	 * picker from tvHour.
	 */
	String type = "";
	MalProffDataSource mds = null;
	private void init(){
		
		setJobs();
		showhideBottom(View.GONE);
		mds = Utils.getDataSource();
		etTitle = (EditText) findViewById(R.id.etTitle);
		tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		tvTime = (TextView) findViewById(R.id.tvHour);
		
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnBack = (Button) findViewById(R.id.btnBack);
		etDesc = (EditText) findViewById(R.id.etDesc);
		
		Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();
        try {
        	SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM yyyy");
            String fDate = sdf.format(d);
            // Hour and minute are appended unpadded, so 9 hours and 5 minutes gives "9:5". The
            // month abbreviation follows the default locale.
            fDate = fDate + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"+calendar.get(Calendar.MINUTE);
            tvDateTime.setText(fDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
		// "TYPE" selects edit mode, "project_hour" carries the note and "project" carries the
		// owning project.
		Bundle data = getIntent().getExtras();
		if (data != null) 
		{
			if (data.containsKey("TYPE")) 
			{
				type = data.getString("TYPE");
			}
			if (data.containsKey("project_hour")) 
			{
				noteinfo = (NoteInfo) data.getSerializable("project_hour");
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
			String createAt = noteinfo.createAt;
			String interval = noteinfo.path;
			id = noteinfo.id;
			if (title != null && title.length() > 0) 
			{
				etTitle.setText(title);
			}
			// Edit mode shows the stored createAt and interval strings as they are, replacing the
			// current time set above.
			tvDateTime.setText(createAt);
			tvTime.setText(interval);
			etDesc.setText(desc);
		}
		else
		{
			// A new note starts with a zero interval.
			tvTime.setText("00:00");
		}
		setOnClickListener();
	}
	
	private void setOnClickListener(){
		findViewById(R.id.imgClose).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.tvDateTime).setOnClickListener(this);
		findViewById(R.id.tvHour).setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	NoteInfo noteinfo = new NoteInfo();
	ProjectInfo currentProject = null;

	public void showDateTimeDialog() 
	{
		  final Dialog trainDialog = new Dialog(this);
		  trainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  
		  trainDialog.setCancelable(true);
		  trainDialog.setContentView(R.layout.datetime_layout);
		  final DatePicker dtDate = (DatePicker)trainDialog.findViewById(R.id.dpDate);
		  final TimePicker tpTime = (TimePicker)trainDialog.findViewById(R.id.dpTime);
		   Button btnOk = (Button) trainDialog.findViewById(R.id.btnOk);
		   btnOk.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		     int day = dtDate.getDayOfMonth();
		     // DatePicker months count from 0, like Calendar.set, so the value is passed through
		     // unchanged. The time of day comes from the TimePicker, not from this Calendar.
		     int month = dtDate.getMonth();
		     int year =  dtDate.getYear();
		     
		      int hr = tpTime.getCurrentHour();
		     int min = tpTime.getCurrentMinute();
		     
		     Calendar calendar = Calendar.getInstance();
		     calendar.set(year,month,day);
		     Date d = calendar.getTime();
		     try {
		       SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM yyyy");
		       String fDate = sdf.format(d);
		          // Unpadded, so 14 hours and 3 minutes shows "14:3".
		          fDate = fDate + " " + hr + ":"+min;
		       tvDateTime.setText(fDate);
		    } catch (Exception e) {
		     e.printStackTrace();
		    }
		     
		     trainDialog.dismiss();
		    }
		   });
		   
		   trainDialog.show();
	}

	public void showTimeDialog() 
	{
		  final Dialog trainDialog = new Dialog(this);
		  trainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  
		  trainDialog.setCancelable(true);
		  trainDialog.setContentView(R.layout.datetime_layout);
		  final DatePicker dtDate = (DatePicker)trainDialog.findViewById(R.id.dpDate);
		  dtDate.setVisibility(View.GONE);
		  final TimePicker tpTime = (TimePicker)trainDialog.findViewById(R.id.dpTime);
		  tpTime.setIs24HourView(true);
		  // In edit mode the picker starts from tvHour's "H:M" text, which can be "00:00" or an
		  // unpadded value such as "1:5" and parses to hour 1 and minute 5. For a new note the
		  // picker starts at 0:00, even after an earlier choice.
		  if (type != null && type.equalsIgnoreCase("edit")) 
		  {
				TextView tvH = (TextView) findViewById(R.id.tvHour);
				String h = (String) tvH.getText();
		    	
		    	int hr = Integer.parseInt(h.split(":")[0]);
		    	int mn = Integer.parseInt(h.split(":")[1]);
		    	tpTime.setCurrentHour(hr);
		    	tpTime.setCurrentMinute(mn);
		  }
		  else{
				tpTime.setCurrentHour(0);
				tpTime.setCurrentMinute(0);
		  }
		  
		   Button btnOk = (Button) trainDialog.findViewById(R.id.btnOk);
		   btnOk.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		     
		      int hr = tpTime.getCurrentHour();
		     int min = tpTime.getCurrentMinute();

		     try {
		       // Example: 1 hour and 5 minutes is shown as "1:5", while the initial value of a new
		       // note is "00:00".
		       String fDate = hr + ":"+min;
		       tvTime.setText(fDate);
		    } catch (Exception e) {
		     e.printStackTrace();
		    }
		     
		     trainDialog.dismiss();
		    }
		   });
		   
		   trainDialog.show();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgClose:
			{
				// Close finishes this activity itself, whereas Back goes through
				// JobGroup.group.back().
				finish();
			}
			break;
		case R.id.btnSave:
			{
				hideKeyboard();
				String title = etTitle.getText().toString();
				String desc = etDesc.getText().toString();
				String dateTime = tvDateTime.getText().toString();
				String time = tvTime.getText().toString();
				// A blank-only title is refused, but the saved title keeps its spaces.
				if (title != null && title.trim().length() > 0) 
				{
					HourNoteInfo hourInfo = new HourNoteInfo();
					hourInfo.title = title;
					// Interval and date-time are saved as the displayed text, with no parsing.
					hourInfo.interval = time;
					hourInfo.createAt = dateTime;
					hourInfo.desc = desc;
					hourInfo.projectId = currentProject.id;
					
					// Edit mode updates under the original id; otherwise a new row is added.
					if(isEdit)
					{
						hourInfo.id = id;
						mds.updateHourNote(hourInfo);
					}
					else
					{
						mds.addHourNote(hourInfo);
					}
					JobGroup.group.back();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Please enter title.", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btnBack:
			JobGroup.group.back();
			break;
		case R.id.imgHome:
			// Home finishes the whole group rather than stepping back.
			JobGroup.group.finish();
			break;
			
		case R.id.tvDateTime:
			showDateTimeDialog();
			break;
		case R.id.tvHour:
			showTimeDialog();
			break;

		default:
			break;
		}
	}

}
