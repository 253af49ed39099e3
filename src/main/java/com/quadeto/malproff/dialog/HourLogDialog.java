/*
 * Shows a dialog where the user picks a from and to date for a project's logged hours, then hands
 * a prepared e-mail or SMS intent to a listener. On construction, the constructor binds the views,
 * fills both date fields from the current time and attaches itself as the click handler. The two
 * picker icons open DatePickerDialogs whose listeners validate the picked day against the other
 * field before rewriting it. The mYear to mMinute fields are shared scratch state between both
 * pickers and the field setters. The send buttons fetch notes from the data source and pass them
 * to sendHourEmail or sendSMS, which sum the "h:m" hour values and build the message.
 */
package com.quadeto.malproff.dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.quadeto.malproff.R;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.log.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HourLogDialog extends Dialog implements View.OnClickListener {

	EditText viewTextFromDate, viewTextToDate;
	ImageView viewImgFromPicker, viewImgToPicker;
	Button viewBtnGenerate,viewBtnSendAll;
	ListView viewListHours;
	ImageView viewImgClose;
	Button viewGeneratesms;

	ProjectInfo mProject = null;
	MalProffDataSource mds = null;
	WebListener weblistener = null;
	/**
	 * Notes fetched by the last send button; each click replaces the list, and sendHourEmail
	 * rewrites the path values of its entries.
	 */
	ArrayList<NoteInfo> notes= null;
	/**
	 * Chooses the e-mail subject and body form in sendHourEmail. Generate sets it to false for a
	 * date-range header and send all sets it to true for a project-only header. The SMS button
	 * leaves it unchanged.
	 */
	boolean isAll =true;
	/**
	 * Date and time parts read by setFromDate and setToDate. Both pickers overwrite them, so each
	 * picker click reloads them from its own field first.
	 */
	int mYear, mMonth, mDay, mHour, mMinute;

	static final String TAG = "HourLogDialog - ";

	/**
	 * The views exist only after setContentView, so bindComponents must follow it, and init needs
	 * the bound date fields before it can write them.
	 */
	public HourLogDialog(Context context, ProjectInfo project) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hour_log_dialog);
		
		this.mProject = project;
				
		bindComponents();
		init();
		addListeners();
	}

	/**
	 * bind front end features id from xml file
	 */
	private void bindComponents() {
		viewTextFromDate = (EditText) findViewById(R.id.view_text_from_date);
		viewTextToDate = (EditText) findViewById(R.id.view_text_to_date);
		viewImgFromPicker = (ImageView) findViewById(R.id.view_img_from_picker);
		viewImgToPicker = (ImageView) findViewById(R.id.view_img_to_picker);
		viewBtnGenerate = (Button) findViewById(R.id.view_btn_generate);
		viewListHours = (ListView) findViewById(R.id.view_list_hours);
		viewImgClose = (ImageView) findViewById(R.id.view_img_close);
		viewBtnSendAll =(Button)findViewById(R.id.view_btn_send_all);
		viewGeneratesms = (Button)findViewById(R.id.view_btn_sms);

	}

	/**
	 * initialise objects and variables
	 */
	private void init() {
		// Starts with the from field at today's midnight and the to field at the current minute,
		// so the default range is today so far.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		setFromDate(true);
		setToDate();
		// The data source is fetched only here, so the query buttons rely on init having run in
		// the constructor.
		mds = Utils.getDataSource();
	}

	/**
	 * add onclick listener to features
	 */
	private void addListeners() {
		viewImgFromPicker.setOnClickListener(this);
		viewImgToPicker.setOnClickListener(this);
		viewBtnGenerate.setOnClickListener(this);
		viewImgClose.setOnClickListener(this);
		viewBtnSendAll.setOnClickListener(this);
		viewGeneratesms.setOnClickListener(this);
	}

	/**
	 * set event listener
	 * @param listener
	 */
	public void setListener( WebListener  listener) {
		weblistener= listener;
	}

	/**
	 * set UI from date
	 * @param isinit
	 */
	@SuppressLint("SimpleDateFormat")
	private void setFromDate(boolean isinit) {
		// Numbers are not zero-padded. For example, mDay 5 and mMonth 2 give "5.3 <year> 00:00",
		// which the numeric pattern still parses because SimpleDateFormat accepts fewer digits
		// when parsing.
		String strdte = "";
		if (isinit)
		   strdte= mDay +"."+(mMonth+1)+" "+mYear + " 00:00";
		else
		   strdte=  mDay +"."+(mMonth+1)+" "+mYear+ " " + mHour +":"+mMinute;

		// Log info
		Logger.info(strdte);

		SimpleDateFormat curFormater = new SimpleDateFormat("dd.MM yyyy HH:mm");
		Date dateobj = null;
		try {
			dateobj = curFormater.parse(strdte);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The field text uses the short month name in the default locale, such as "05.<month>
		// <year> 00:00". That text is what the pickers and getHoursByDate later read back.
		SimpleDateFormat postFormater = new SimpleDateFormat("dd.MMM yyyy HH:mm");
		viewTextFromDate.setText(postFormater.format(dateobj));
		
	}
	
	/**
	 * set UI to date
	 */
	@SuppressLint("SimpleDateFormat")
	private void setToDate() {
		// Always includes the current mHour and mMinute. The to listener sets them to 23:59 before
		// calling this, and init leaves them at the current time.
		String strdte = mDay +"."+(mMonth+1)+" "+mYear+ " " + mHour +":"+mMinute;
					
		SimpleDateFormat curFormater = new SimpleDateFormat("dd.MM yyyy HH:mm");
		Date dateobj = null;
		try {
			dateobj = curFormater.parse(strdte);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat postFormater = new SimpleDateFormat("dd.MMM yyyy HH:mm");
		viewTextToDate.setText(postFormater.format(dateobj));
		
	}
	
	
	DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Only the picked day is formatted, so parsing it with the date-only pattern gives
			// that day's midnight.
			StringBuilder sb = new StringBuilder().append(dayOfMonth).append(".").append(monthOfYear + 1).append(" ").append(year);

			SimpleDateFormat format = new SimpleDateFormat("dd.MM yyyy");
			SimpleDateFormat toformat = new SimpleDateFormat("dd.MMM yyyy HH:mm");

			Date fromdate = null;
			Date todate = null;

			try {
				fromdate = format.parse(sb.toString());
				Global.logInfo(TAG + "todate: " + viewTextToDate.getText().toString());

				// The to field is read with its display pattern, so its time of day counts in the
				// comparison below.
				todate = toformat.parse(viewTextToDate.getText().toString());

			} catch (ParseException e) {
				Global.logError(TAG + "Error occured while parsing date. Message: " + e
						.getMessage());
				e.printStackTrace();
			}
			// The days are whole and truncated. If the to field shows day D at 14:30, picking D
			// gives 14.5 hours, which is 0 days, and the pick is rejected. Picking D-1 gives 38.5
			// hours, which is 1 day, and it is accepted.
			long result = getDateDifference(fromdate,todate);

			if (result> 0) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// Only the day comes from the picker. The range starts at its midnight, as it does
				// when the dialog opens, so the hours logged earlier that day are included.
				setFromDate(true);
			}
			else{
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.enter_valid_date),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			StringBuilder sb = new StringBuilder().append(dayOfMonth).append(".").append(monthOfYear + 1).append(" ").append(year);

			SimpleDateFormat format = new SimpleDateFormat("dd.MM yyyy");
			SimpleDateFormat fromformat = new SimpleDateFormat("dd.MMM yyyy HH:mm");

			Date todate = null;
			Date fromdate = null;

			try {
				// The from field is read with its time, which is midnight whenever setFromDate was
				// called with true.
				fromdate = fromformat.parse(viewTextFromDate.getText().toString());
				// The picked to day is parsed at midnight, and the from date starts at midnight too.
				// Picking the same day as the from date therefore gives a difference of 0 and is
				// rejected, the next day gives 1.
				todate = format.parse(sb.toString());

			} catch (ParseException e) {
				Global.logError(TAG + "Error occured while parsing date. Message: " + e.getMessage());
				e.printStackTrace();
			}
			long result = getDateDifference(fromdate, todate);
			if ( result> 0) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// The range ends with the picked day's last minute, so its later hours are included.
				mHour = 23;
				mMinute = 59;
				// The to field then shows the picked day with 23:59.
				setToDate();
			}
			else{
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.enter_valid_date),
						Toast.LENGTH_SHORT).show();
			}
		}
	};


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.view_img_from_picker:
			// The pattern has no time part. SimpleDateFormat.parse reads from the start of the
			// text and ignores the trailing time, so the date is the field's day at midnight.
			Date date = null;
			SimpleDateFormat format = new SimpleDateFormat("dd.MMM yyyy");
			try {
				date = format.parse(viewTextFromDate.getText().toString());
			} catch (ParseException e) {
				Global.logError(TAG + "Error occured while parsing date. Message: " + e
						.getMessage());
				e.printStackTrace();
			}

			Calendar cl = Calendar.getInstance();
			cl.setTime(date);
			mYear = cl.get(Calendar.YEAR);
			mMonth = cl.get(Calendar.MONTH);
			mDay = cl.get(Calendar.DAY_OF_MONTH);
			mHour = cl.get(Calendar.HOUR_OF_DAY);
			mMinute = cl.get(Calendar.MINUTE);
			
			// The picker opens on the day currently shown in the from field. Its listener, not
			// this click, decides whether the field changes.
			DatePickerDialog dpDialog = new DatePickerDialog(this.getContext(),
					fromDateListener, mYear, mMonth, mDay);
			dpDialog.show();

			break;
			
		case R.id.view_img_to_picker:
				
				// Mirrors the from case for the to field, so the picker opens on the to field's
				// current day.
				format = new SimpleDateFormat("dd.MMM yyyy");
			 date = null;
				try {
					date = format.parse(viewTextToDate.getText().toString());
				} catch (ParseException e) {
					Global.logError(TAG + "Error occured while parsing date. Message: " + e
							.getMessage());
					e.printStackTrace();
				}

				cl = Calendar.getInstance();
				cl.setTime(date);
				mYear = cl.get(Calendar.YEAR);
				mMonth = cl.get(Calendar.MONTH);
				mDay = cl.get(Calendar.DAY_OF_MONTH);
				mHour = cl.get(Calendar.HOUR_OF_DAY);
				mMinute = cl.get(Calendar.MINUTE);
				
				DatePickerDialog dpToDialog = new DatePickerDialog(this.getContext(),
						toDateListener, mYear, mMonth, mDay);
				dpToDialog.show();

				break;
			

		case R.id.view_btn_generate:
			isAll =false;

			// Both field texts are passed as displayed, in the "dd.MMM yyyy HH:mm" form, together
			// with the project id.
			notes = mds.getHoursByDate(viewTextFromDate.getText().toString(),
					viewTextToDate.getText().toString(), mProject.id);
			Global.logInfo(TAG + "Count: " + notes.size());
			
			// An empty result only shows a toast. No file or intent is made.
			if (notes.size() > 0) {
				sendHourEmail(notes);
			} else {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_log),
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.view_btn_sms:
			// The SMS names the range of the two date fields, so it lists the hours of that range.
			notes = mds.getHoursByDate(viewTextFromDate.getText().toString(),
					viewTextToDate.getText().toString(), mProject.id);
			Global.logInfo(TAG + "Count: " + notes.size());
			
			if (notes.size() > 0) {
				sendSMS(notes);
			} else {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_log),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.view_btn_send_all:
			isAll = true;
			// Fetches every hour note of the project with no date filter, matching the
			// project-only header chosen by isAll.
			notes = mds.getHourNotes(mProject.id);
			Global.logInfo(TAG + "Count: " + notes.size());

			if (notes.size() > 0) {
				sendHourEmail(notes);
			} else {
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_log),
						Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.view_img_close:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * calcuate date difference
	 * @param sDate		Old date
	 * @param eDate		New date
	 * @return			difference
	 */
	private long getDateDifference( Date sDate, Date eDate) {
		
		Global.logInfo(TAG + "edate: " + eDate.getTime() + " - sdate:" + sDate.getTime());
		
		// The result is the end minus the start, so it is negative when the end is earlier. The
		// division truncates toward zero, with 86,400,000 ms per day. For example, 129,600,000 ms
		// (36 hours) gives 1.
		long diff = eDate.getTime() - sDate.getTime();
		Global.logInfo(TAG + "getDateDifference - diff: " + diff);
		
		long days = diff / (24 * 60 * 60 * 1000);
		Global.logInfo(TAG + "getDateDifference - days: " + days);
		
		return days;
	}

	/** 
	 * UI list to csv and send mail
	 */
	private void sendHourEmail(ArrayList<NoteInfo> notes) {
		CSVWriter csvwriter = null;
		File file = null;

		try {
			// The CSV file goes under the external storage directory in Logger.logDir. It is named
			// from the current time, so two exports in the same minute write to the same name.
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + Logger.logDir);
			dir.mkdirs();
			SimpleDateFormat format = new SimpleDateFormat("MM_dd_yyyy_hh_mm");
			Date currentdate = new Date();
			file = new File(dir, "/" + format.format(currentdate) +".csv");
			FileWriter writer = new FileWriter(file);
			// The columns are separated by semicolons, not commas.
			csvwriter = new CSVWriter(writer ,';');

		} catch (IOException e) {
			// Without the CSV file there is nothing to attach, so no mail is made.
			e.printStackTrace();
			return;
		}
		Resources res = getContext().getResources();
		// The five header titles are joined with ';' and split again. A title that itself contains
		// ';' would therefore add extra columns.
		String[] header = (res.getString(R.string.hrcsvttl)+ ";" + res.getString(R.string.hrcsvhrs) + ";" + res.getString(R.string.hrcsvmnt)+";" + res.getString(R.string.hrcsvdsc)+";" + res.getString(R.string.hrcsvdte)).split(";");

		for( int i=0 ; i<header.length ; i++){
			Logger.info("Header["+i+"]  "+ header[i] );
		}
		csvwriter.writeNext(header);

		String hours = "00";
		String minutes = "00";

		Global.logInfo(TAG + "sendHourEmail - ");

		int tot = 0;

		// sum of all logged "hh:mm" values in minutes
		if (notes != null && notes.size() > 0) {

			for (int i = 0; i < notes.size(); i++) {
				// Each note's path must be "h:m" with integer parts. For example, "1:45" and
				// "2:30" add 105 and 150 for a total of 255 minutes.
				int hr = Integer.parseInt(notes.get(i).path.split(":")[0]);
				int min = Integer.parseInt(notes.get(i).path.split(":")[1]);
	
				tot = tot + min + hr * 60;
			}
		}
		// With 255 minutes this gives hr 4 and min 15, shown as "04" and "15". Values of 10 or
		// more are not padded, so 125 hours stays "125". A total of 0 keeps "00:00".
		if (tot > 0) {
			int hr = tot / 60;
			int min = tot % 60;

			hours = ("" + ((hr < 10) ? "0" + hr : hr));
			minutes = ("" + ((min < 10) ? "0" + min : min));
		}

		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// Send all names only the project. A date-range export also quotes both field texts in
			// the subject.
			if(isAll)
			{
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						String.format(getContext().getResources().getString(R.string.sendhourlogssubject) + " %s", mProject.projectName));

			}else{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					String.format(getContext().getResources().getString(R.string.sendhourlogssubject) + 
							" %s - %s %s %s", mProject.projectName,
							viewTextFromDate.getText().toString(), getContext().getString(R.string.fromTo3), viewTextToDate.getText()
									.toString()));
			}
			String line1 = "<html><body>" + getContext().getString(R.string.fromTo1);

			if(isAll)
			{
				line1 += " " + mProject.projectName + ": <br/> <br/>";
			}else {
				line1 = String.format("%s %s %s %s %s %s<br/><br/>",
						line1, mProject.projectName, getContext().getResources().getString(R.string.fromTo2),
						viewTextFromDate.getText().toString(), getContext().getResources().getString(R.string.fromTo3),
						viewTextToDate.getText()
								.toString());
			}
			// Each note adds one HTML body line and one CSV row in the same pass, so the body and
			// the attachment list the notes in the same order.
			for (int i = 0; i < notes.size(); i++) {
				String line2 = "<b>" + getContext().getString(R.string.sumDate) + "</b> " + notes.get(i).createAt + " <b> " + getContext().getString(R.string.sumHours)
						+ " </b> " + notes.get(i).path + " <b> " + getContext().getString(R.string.sumTitle) +
						" </b> "+ notes.get(i).noteName +"<b> "+ getContext().getString(R.string.sumDesc)+"</b>"+ notes.get(i).noteValue
							+ "<br/><br/>";
				line1 += line2;
				
				int hr = Integer.parseInt(notes.get(i).path.split(":")[0]);
				int min = Integer.parseInt(notes.get(i).path.split(":")[1]);
				
				
				String h = ("" + ((hr < 10) ? "0" + hr : hr));
				String m = ("" + ((min < 10) ? "0" + min : min));
				String temp= notes.get(i).noteName+";" + h +";" + m +";"+ notes.get(i).noteValue+";"+ notes.get(i).createAt;
				// The row is built by joining with ';' and splitting again. A ';' in a title or
				// description adds columns, and String.split drops trailing empty values, so an
				// empty createAt shortens the row.
				String[] row= temp.split(";");
				csvwriter.writeNext(row);
				// Writes the zero-padded time back into the note, which changes the entries of the
				// notes field passed in.
				notes.get(i).path = h+":"+m;
						
			}
			String line3 = getContext().getString(R.string.totalhours) + hours + ":" + minutes + " <br/><br/>";
			line1 += line3 + "<br/><br/>" + getContext().getResources().getString(R.string.sendhourloggedlastsentence) + "<br/><br/></body></html>";
			Logger.info("Hour HTML"+line1);
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(line1));
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
			// The writer is closed before the intent leaves, so the attached file has its rows
			// written.
			csvwriter.close();

			// The intent is not started here. The listener receives it and decides how to launch
			// it.
			weblistener.getObject(emailIntent);
		} catch (Exception e) {
			Global.logError(TAG + "sendHourEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Send hours to the supplier in sms format
	 */
	private void sendSMS(ArrayList<NoteInfo> notes) {
		// Same minute sum and padding as sendHourEmail, but the result is kept as one "hh:mm"
		// string that defaults to "00:00".
		String hours = "00";
		String minutes = "00";
		String totalHours = "00:00";

		Global.logInfo(TAG + "sendHourEmail - ");

		int tot = 0;
		// sum of all logged "hh:mm" values in minutes
		if (notes != null && notes.size() > 0) {

			for (int i = 0; i < notes.size(); i++) {
				int hr = Integer.parseInt(notes.get(i).path.split(":")[0]);
				int min = Integer.parseInt(notes.get(i).path.split(":")[1]);
	
				tot = tot + min + hr * 60;
			}
		}
		if (tot > 0) {
			int hr = tot / 60;
			int min = tot % 60;

			hours = ("" + ((hr < 10) ? "0" + hr : hr));
			minutes = ("" + ((min < 10) ? "0" + min : min));
			totalHours = hours + ":" + minutes;
		}

		try {
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);

			String line1 = getContext().getString(R.string.fromTo1);
			// The SMS always states the date range from both fields, whatever isAll holds.
			line1 = String.format("%s %s %s %s %s %s\n\n", line1, mProject.projectName, getContext()
					.getResources().getString(R.string.fromTo2),
					viewTextFromDate.getText().toString(),
					getContext().getResources().getString(R.string.fromTo3),
					viewTextToDate.getText().toString());
			for (int i = 0; i < notes.size(); i++) {
				// Note times appear exactly as stored, since this method does not pad or rewrite
				// path.
				String line2 = getContext().getString(R.string.sumDate_sms) + " " + notes.get(i).createAt + " " + getContext().getString(R.string.sumHours_sms)
						+ "  " + notes.get(i).path + "  " + getContext().getString(R.string.sumTitle_sms) +
						"  "+ notes.get(i).noteName +" "+ getContext().getString(R.string.sumDesc_sms)+ notes.get(i).noteValue
							+ "\n\n";
				line1 += line2;
			}
			String line3 = " \n\n"+ getContext().getString(R.string.totalhours) + totalHours;
			line3 += " \n\n" + getContext().getString(R.string.emailcontentsupplier_sms) + " \n\n";
			line1 += line3 + "\n\n" + getContext().getResources().getString(R.string.sendhourloggedlastsentenceforsms) + "\n\n";

			// The text goes in the "sms_body" extra with the mms-sms directory type, so no
			// recipient is set here.
			smsIntent.putExtra("sms_body", line1);

			smsIntent.setType("vnd.android-dir/mms-sms");

			weblistener.getObject(smsIntent);
		} catch (Exception e) {
			Global.logError(TAG + "sendHourEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}

	}


}
