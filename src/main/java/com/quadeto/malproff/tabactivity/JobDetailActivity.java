/*
 * Shows one job: its name, address, customer and archive switch, plus one row per note category
 * with its note count, and each row opens NoteActivity inside the JobGroup activity group. The job
 * comes from the "project" intent extra on every resume and is kept in the static
 * currentProjectInfo, which all listeners and loaders read. The email button runs LoadMail, which
 * fills the six note lists off the UI thread and then calls sendEmail to build an HTML summary
 * with file attachments. Edits go through JobEditDialog, whose listener updates the header and
 * whose dismissal reopens this screen with a reloaded copy.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.GroupBaseActivity;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.dialog.JobEditDialog;
import com.quadeto.malproff.library.CustomerInfo;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JobDetailActivity extends CustomTabActivity implements View.OnClickListener {
	
	/**
	 * Static, so the last shown job outlives this instance; init replaces it only when the intent
	 * carries a "project" extra, otherwise the previous job stays current.
	 */
	public static ProjectInfo currentProjectInfo = new ProjectInfo();
	private ImageView imgHome;
	private ImageView imgDel;
	private Button btnBack, btnMap, btnEmail, btnEdit;
	private ToggleButton tbOnOff;
	private TextView tvTitle,tvJobTitle, tvAddressCity,tvCustomer,tvArcieved;
	/**
	 * Holds customer names in the same order as customers, so index i in one matches index i in
	 * the other; filled by getCustomer, which editCustomer relies on having run first.
	 */
	private String[] strCustoemrs;
	/**
	 * Total of all hour notes as "HH:mm", written by calculateTotalHours and read by sendEmail.
	 */
	private String totalHours;

	LayoutInflater inflater;
	NoteListAdapter noteAdapter;
	LinearLayout noteList;
	
	ArrayList<ArrayList<NoteInfo>> notes = new ArrayList<ArrayList<NoteInfo>>();
	String[] projectCategories;
	private ArrayList<CustomerInfo> customers = new ArrayList<CustomerInfo>();
	
	/**
	 * One list per note kind, each replaced whole by its load method; they start empty, so
	 * sendEmail simply skips a kind that was never loaded.
	 */
	ArrayList<NoteInfo> textNotes=new ArrayList<NoteInfo>();
	ArrayList<NoteInfo> audioNotes=new ArrayList<NoteInfo>();
	ArrayList<NoteInfo> hourNotes=new ArrayList<NoteInfo>();
	ArrayList<NoteInfo> pictureNotes=new ArrayList<NoteInfo>();
	ArrayList<NoteInfo> colourcodeNotes=new ArrayList<NoteInfo>();
	ArrayList<NoteInfo> productNotes=new ArrayList<NoteInfo>();
	MalProffDataSource mds = null;
	/**
	 * Created in LoadMail.onPreExecute and dismissed in onPostExecute.
	 */
	ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.job_detail_layout);
		Global.logInfo(TAG + "onCreate - ");
		mds = Utils.getDataSource();
	}
	
	/**
	 * init runs on every resume rather than once in onCreate, so the header and category counts
	 * are rebuilt each time this screen returns, for example after notes were added in
	 * NoteActivity.
	 */
	public void onResume() {
		super.onResume();
		Global.logInfo(TAG + "onResume - ");
		init();		
		loadRightList();
		setRightListView(this);
		GroupBaseActivity gba = new GroupBaseActivity();
		gba.loadRightList();
		gba.setRightListView(this);
		menuDrawer.closeMenu();
		rightmenuDrawer.closeMenu();
		GroupBaseActivity.rightmenuDrawer.closeMenu();
		GroupBaseActivity.menuDrawer.closeMenu();
	}

	@Override
	public void onBackPressed() {
		// When the activity group exists, back starts a fresh JobGroup and finishes the old group
		// instead of leaving this screen normally.
		if(JobGroup.group!=null){
			Intent intent = new Intent(this, JobGroup.class);
			startActivity(intent);
			JobGroup.group.finish();
		} else {
		super.onBackPressed();}
	
	}	
	
	
	/**
	 * Called back by JobEditDialog with the edited job; objects other than ProjectInfo are
	 * ignored. The customer line receives projectCustomer as stored, which getCustomer compares
	 * against customer ids.
	 */
	WebListener editListener = new WebListener() {
		@Override
		public void getObject(Object obj) {
			Global.logInfo(TAG + "editListener - ");
			if (obj instanceof ProjectInfo) {
				currentProjectInfo = (ProjectInfo) obj;
				tvJobTitle.setText(currentProjectInfo.projectName);
				tvAddressCity.setText(currentProjectInfo.projectAddress + ", "+ currentProjectInfo.projectCity);
				tvCustomer.setText(currentProjectInfo.projectCustomer);
			}
		}
	};

	
	

	/**
	 * Each load method queries only when the job id is non-null and not blank; otherwise its list
	 * keeps its earlier contents. Text notes use a raw SQL query with the id quoted, the other
	 * kinds pass the id to the data source.
	 */
	public void loadNotes() {
		Global.logInfo(TAG + "loadNotes - ");
		if (currentProjectInfo.id != null&& currentProjectInfo.id.trim().length() > 0) {
			textNotes=mds.getNotes("SELECT * FROM NOTES WHERE PROJECTROWID='"+ currentProjectInfo.id + "'");
		}
	}
 
	public void loadProductsNotes() {
		Global.logInfo(TAG + "loadProductsNotes - ");
		if (currentProjectInfo.id != null&& currentProjectInfo.id.trim().length() > 0) {
			productNotes=mds.getProductNotes(currentProjectInfo.id);
			Logger.info("malproffSize " +notes.size());
		}
	}
	
	
	public void loadAudioNotes() {
		Global.logInfo(TAG + "loadAudioNotes - ");
		if (currentProjectInfo.id != null&& currentProjectInfo.id.trim().length() > 0) {
			audioNotes=mds.getAudioNotes(currentProjectInfo.id);
		}
	}

	public void loadColorNotes() {
		Global.logInfo(TAG + "loadColorNotes - ");
		if (currentProjectInfo.id != null&& currentProjectInfo.id.trim().length() > 0) {
			colourcodeNotes=mds.getColourNotes(currentProjectInfo.id);
		}
	}

	/**
	 * calculateTotalHours runs even without a query, so totalHours always matches whatever
	 * hourNotes holds, "00:00" when it is empty.
	 */
	public void loadHourNotes() {
		Global.logInfo(TAG + "loadHourNotes - ");
		if (currentProjectInfo.id != null&& currentProjectInfo.id.trim().length() > 0) {
			hourNotes=mds.getHourNotes(currentProjectInfo.id);
		}
		calculateTotalHours();
	}

	public void loadPictureNotes() {
		Global.logInfo(TAG + "loadPictureNotes - ");
		if (currentProjectInfo.id != null&& currentProjectInfo.id.trim().length() > 0) {
			pictureNotes=mds.getPictureNotes(currentProjectInfo.id);
		}
	}
	
	// Sums the "HH:mm" values stored in each hour note's path into totalHours
	public void calculateTotalHours(){
		Global.logInfo(TAG + "calculateTotalHours - ");
		int tot=0;
		int hr, min;

		if(hourNotes!=null && hourNotes.size()>0){
			for(int i=0;i<hourNotes.size();i++){
				// Each path must be digits, a colon and digits; any other form makes parseInt or
				// the array index throw, and nothing in this method catches it.
				hr=Integer.parseInt(hourNotes.get(i).path.split(":")[0]);
				min=Integer.parseInt(hourNotes.get(i).path.split(":")[1]);
				hr=hr*60;
				tot=tot+min+hr;
			}
		}
		// Total minutes are split back into hours and minutes, e.g. notes "01:45" and "02:30" give
		// 105 + 150 = 255 minutes, which becomes "04:15", and no hours "00:00". Hours below 10 get
		// a leading zero.
		hr=tot/60;
		min=tot%60;
		// Only values below 10 are padded; 125 hours stay "125", so the hour part can be longer
		// than two digits.
		String h= (hr<10?"0"+hr:hr) +"";
		totalHours=h+":"+(min<10?"0"+min:min);
		
	}
	
	
	/**
	 * Builds the body in a fixed order: text, audio, hours with their total, pictures, colour
	 * codes, products. Audio and picture files are added as file URIs to EXTRA_STREAM, and the
	 * chooser lets the user pick a mail app. Any exception escaping the sections is logged and no
	 * chooser opens.
	 */
	private void sendEmail() {
		Global.logInfo(TAG + "sendEmail - ");
		try {
			Intent emIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			emIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,currentProjectInfo.projectName);
			
			String line1 = "<html><body>"+getString(R.string.summaryTitle) + "<br/>";
			line1 = line1 + " " + currentProjectInfo.projectName + ": <br/> <br/>";
			
			String fDate;
			for (int i = 0; i < textNotes.size(); i++) {
				fDate="";
				try {
					String pattern = "dd.MMM yyyy";
					SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					
					// createAt holds epoch milliseconds as text; if it does not parse, fDate stays
					// empty and the note is still listed.
					long ld = Long.parseLong(textNotes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendEmail - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				// projectCategories indices 0 to 5 serve as section labels in the same order as
				// the six lists, so the array order in resources must match.
				String textNoteStr = "<b>"+projectCategories[0] + "</b><br/><br/><b>Date:</b> "
				+fDate+" <b> Title:</b> "
				+textNotes.get(i).noteName +" <b> "+ projectCategories[0] + " content:</b> " 
				+ textNotes.get(i).noteValue+"<br/><br/>";
				line1 = line1 + textNoteStr;
			}
			ArrayList<Uri> uris = new ArrayList<Uri>();
			String fileName;
			for (int i = 0; i < audioNotes.size(); i++) {
				fDate="";
				try {
					String pattern = "dd.MMM yyyy";
					SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					
					long ld = Long.parseLong(audioNotes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendEmail - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				// Only the file name goes into the body; the whole file travels as an attachment
				// URI.
				File f = new File(audioNotes.get(i).path);
				fileName = f.getName();
				String audioNoteStr = "<b>"+projectCategories[1]+"</b><br/><br/><b>Date:</b> "
				+fDate+" <b> Title:</b> " +audioNotes.get(i).noteName +"<b> Attachment filename: </b>"
				+fileName +"<br/><br/>";
				
				Uri u = Uri.fromFile(f);
				uris.add(u);
				line1 = line1 + audioNoteStr;
			 }
			line1 = line1+ "<br/><br/>"+ getString(R.string.sumAudioHelp) +"<br/><br/>"; 
		
			for (int i = 0; i < hourNotes.size(); i++) {
				// Hour notes print createAt unformatted and their path, which holds the "HH:mm"
				// value summed by calculateTotalHours.
				String hourNotesStr = "<b>"+projectCategories[2] +"</b><br/><br/><b>Date:</b> "+hourNotes.get(i).createAt
				+" <b> Hours logged: </b> "+hourNotes.get(i).path+" <b> Title: </b> "+hourNotes.get(i).noteName
				+"<b> Description:</b>" +hourNotes.get(i).noteValue+"<br/><br/>";
				line1 = line1 + hourNotesStr;
			 }
			// totalHours was set by loadHourNotes during LoadMail's background step, before this
			// method runs.
			line1=line1 + " <br/><br/>Total "+ projectCategories[2]+": " +totalHours+"<br/><br/>";;
			for (int i = 0; i < pictureNotes.size(); i++) {
				fDate="";
				try {
					String pattern = "dd.MMM yyyy";
					SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					
					long ld = Long.parseLong(pictureNotes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendEmail - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				File f = new File(pictureNotes.get(i).path);
				fileName = f.getName();
				String pictureNotesStr = "<b>"+projectCategories[3]+"</b><br/><br/><b>Date:</b> "+fDate+" <b> Title:</b> "
				+pictureNotes.get(i).noteName+" <b> Note Attachment filename:</b> "+fileName+"<br/><br/>";
				Uri u = Uri.fromFile(f);
				uris.add(u);
				line1 = line1+pictureNotesStr;
			   
			}
		
			for (int i = 0; i < colourcodeNotes.size(); i++) {
				fDate="";
				try {
					// Colour notes also show the time, on a 12-hour clock because of "hh".
					String pattern = "dd.MMM yyyy hh:mm";
					SimpleDateFormat sdf = new SimpleDateFormat(pattern);
					
					long ld = Long.parseLong(colourcodeNotes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendEmail - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				String colourcodeNotesStr = "<b>"+projectCategories[4]+"</b><br/><br/><b>Date:</b> "+fDate
				+" <b> Title:</b> "+colourcodeNotes.get(i).noteName+"<b> "+projectCategories[4]+":</b> "+
				colourcodeNotes.get(i).path+" <b> Description:</b> "+colourcodeNotes.get(i).noteValue+"<br/><br/>";
				line1=line1 + colourcodeNotesStr;

			}
			// Product notes reuse NoteInfo fields: noteName is the product, noteCate the size,
			// projectID the product id and noteValue the price.
			for (int i = 0; i < productNotes.size(); i++) {
				String productNotesStr = "<b>"+projectCategories[5]+"</b><br/><br/>"
				+" "+ getString(R.string.sumProduct) +" "
				+productNotes.get(i).noteName
				+" "+ getString(R.string.sumSize)+" "
				+productNotes.get(i).noteCate
				+" <b> Type:</b> "+
				" <b> "+getString(R.string.productid)+"</b> "+productNotes.get(i).projectID+
				" <b> Price:</b> "+productNotes.get(i).noteValue+"<br/><br/>";
				line1=line1 + productNotesStr;
			}
			
			String line3=  "<br/><br/>" + getString(R.string.emailcontentsupplier) ;			
			// Html.fromHtml turns the markup into styled text, so the extra carries formatted text
			// rather than raw tags.
			emIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(line1 + line3 +"<br/><br/></body></html>"));
			emIntent.setType("text/html");
			emIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);  
			startActivity(Intent.createChooser(emIntent, "Send mail..."));
		} catch (Exception e) {
			Global.logError(TAG + "sendEmail - Exception - "+e.getMessage());
			e.printStackTrace();
		}
		}
	
	/**
	 * Looks up the views, loads the category labels, takes the job from the intent extra when
	 * present, fills the header and sets the switch: a status of "active" in any case leaves it
	 * off, any other status turns it on.
	 */
	public void init() {
		Global.logInfo(TAG + "init - ");
		
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgDel = (ImageView) findViewById(R.id.imgDel);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		tbOnOff = (ToggleButton) findViewById(R.id.tbSwitch);
		tvTitle = (TextView) findViewById(R.id.txtTitle);		
		tvTitle.setText(getString(R.string.job));
		tvTitle.setBackgroundDrawable(null);
		tvJobTitle = (TextView) findViewById(R.id.txtProjectName);
		tvAddressCity = (TextView) findViewById(R.id.tvAddressCity);
		tvCustomer=	(TextView) findViewById(R.id.tvCustomer);
		tvArcieved= (TextView) findViewById(R.id.tvArchived);
		
			
		projectCategories = this.getResources().getStringArray(R.array.project_category);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			if (data.containsKey("project")) {
				currentProjectInfo = (ProjectInfo) data.getSerializable("project");
			}
		}
		tvJobTitle.setText(currentProjectInfo.projectName);
		tvAddressCity.setText(currentProjectInfo.projectAddress + ", "+ currentProjectInfo.projectCity);
		tvCustomer.setText(currentProjectInfo.projectCustomer);
		// On means archived, matching the values the switch listener writes.
		if (currentProjectInfo.projectStatus.equalsIgnoreCase("active"))
			tbOnOff.setChecked(false);
		else
			tbOnOff.setChecked(true);
		
		inflater= LayoutInflater.from(this);
		noteList =(LinearLayout)findViewById(R.id.noteListView);
		setListNote();
		// On the first call the switch is set before its listener exists, so that initial state is
		// not written to the database.
		SetOnClickListener();
	}
	
	/**
	 * Fills noteList directly instead of through NoteListAdapter: the container is cleared so
	 * repeated resumes do not stack rows, then one row per category is inflated with its count. A
	 * failed count query is printed and the row shows 0.
	 */
	public void setListNote(){
		Global.logInfo(TAG + "setListNote - ");

	 		noteList.removeAllViews();
	 		
		  for (int  i = 0; i < projectCategories.length; i++) {
		   RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.job_list_item_layout , null);
		   TextView txtName =(TextView) cell.findViewById(R.id.txtName);
		   
		   ImageView delimg=(ImageView)cell.findViewById(R.id.imgDel);
		   delimg.setVisibility(View.GONE);

		   int noteCount=0;
			// The row index is matched against the Global note constants, so an index with no
			// matching constant shows a count of 0.
			switch(i){
			case Global.TEXTNOTE:
				try {
					noteCount = mds.getNoteCount(currentProjectInfo.id);
				} catch (Exception e) {
					e.printStackTrace();
				}				break;
			case Global.AUDIONOTE:
				try {
					noteCount = mds.getAudioNoteCount(currentProjectInfo.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Global.HOURNOTE:
				try {
					noteCount = mds.getHoursCount(currentProjectInfo.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Global.PICTURENOTE:
				try {
					noteCount = mds.getPicturesCount(currentProjectInfo.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Global.COLOURNOTE:
				try {
				    noteCount = mds.getColourCodeCount(currentProjectInfo.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case Global.PRODUCTNOTE:
				try {
				    noteCount = mds.getProductNoteCount(currentProjectInfo.id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			}
				txtName.setText(projectCategories[i]+" ("+noteCount+")");
				// A final copy of the index, because the click listener is created here but runs
				// later.
				final int noteCate=i;
				cell.setClickable(true);
				cell.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						Intent i = new Intent(JobDetailActivity.this,NoteActivity.class);
						i.putExtra("noteCate", noteCate);
						i.putExtra("project", currentProjectInfo);
						// NoteActivity starts inside the group under the fixed id with
						// FLAG_ACTIVITY_CLEAR_TOP, and its window's decor view replaces the
						// group's content.
						View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(view);	
					}
				});
		   noteList.addView(cell);
		  }
		
		
	}
	public void SetOnClickListener() {
		Global.logInfo(TAG + "SetOnClickListener - ");
		
		imgHome.setOnClickListener(this);
		imgDel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		// Each toggle writes the new status to the database at once, opening and closing the data
		// source around the update.
		tbOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked)
					currentProjectInfo.projectStatus = "archive";
				else
					currentProjectInfo.projectStatus = "active";
				mds.open();
				mds.updateProject(currentProjectInfo);
				mds.close();
			}
		});
	}
	

	/**
	 * Loads every customer with ID above 0, fills the name array in the same order and shows the
	 * name whose id matches projectCustomer, compared as text ignoring case. With no match the
	 * label keeps its previous text.
	 */
	public void getCustomer() {
		Global.logInfo(TAG + "getCustomer - ");
		
		customers = mds.getCustomers("SELECT * FROM CUSTOMER WHERE ID>0");
		strCustoemrs = new String[customers.size()];
		for (int i = 0; i < customers.size(); i++) {
			strCustoemrs[i] = customers.get(i).name;
			if (currentProjectInfo.projectCustomer.equalsIgnoreCase(customers.get(i).id+ "")) {
				tvCustomer.setText(strCustoemrs[i]);
			}
		}
	}

	/**
	 * Reads the name from the editCustomer view and looks for an exact, case-sensitive match,
	 * first match winning. With no match a customer is added, read back by name to learn its new
	 * id (get(0) takes the first row if names repeat), stored on the job, and the lists are
	 * refreshed.
	 */
	public void editCustomer() {
		Global.logInfo(TAG + "editCustomer - ");
		
		AutoCompleteTextView customer = (AutoCompleteTextView) findViewById(R.id.editCustomer);
		String customerName = customer.getText().toString();

		CustomerInfo tempCustomer = new CustomerInfo();
		int id = 0;
		boolean flag = false;
		for (int i = 0; i < strCustoemrs.length; i++) {
			if (customerName.equals(strCustoemrs[i])) {
				id = customers.get(i).id;
				flag = true;
				break;
			}
		}
		if (flag != true) {
			tempCustomer.name = customerName;
			mds.addCustomer(tempCustomer);
			// Quotes are doubled so the name is a valid SQL string literal
			int customerID = mds.getCustomers("SELECT * FROM CUSTOMER WHERE name='"+ customerName.replace("'", "''") + "'").get(0).id;
			tempCustomer.id = customerID;
			currentProjectInfo.projectCustomer = customerID + "";
			mds.updateProject(currentProjectInfo);
			getCustomer();

		} else {
			currentProjectInfo.projectCustomer = id + "";
			mds.updateProject(currentProjectInfo);
		}

	}

	/**
	 * The address text is appended as the q parameter and opened with ACTION_VIEW, so any app
	 * handling that URL can show it.
	 */
	public void lunchMap(String address) {
		Global.logInfo(TAG + "lunchMap - ");
		
		final Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q="+ address));
		startActivity(navigation);
	}

	/**
	 * Confirmation dialog built on getParent(), the hosting activity, rather than this. The call
	 * and email buttons of the shared popup layout are relabelled yes and no with their icons
	 * removed. Yes deletes the job and, when at least one row went, restarts JobGroup; the dialog
	 * is dismissed in every case.
	 */
	public void deleteProject(final String id, String prjName)
	{
		final Dialog trainDialog = new Dialog(getParent());
		trainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		trainDialog.setCancelable(true);
		trainDialog.setContentView(R.layout.train_popup_layout);
		TextView line1 = (TextView) trainDialog.findViewById(R.id.tvLine1);
		line1.setText(String.format(getString(R.string.youarenowdeletingthejob),prjName));
		TextView line2 = (TextView) trainDialog.findViewById(R.id.tvLine2);
		line2.setText(getString(R.string.areyousureyouwanttodeletethisjob));
		ImageView closeButton = (ImageView) trainDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trainDialog.dismiss();
			}
		});
		Button dialogCallButton = (Button) trainDialog.findViewById(R.id.btnCall);
		dialogCallButton.setCompoundDrawables(null, null, null, null);
		dialogCallButton.setText(getString(R.string.yes));
		dialogCallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				int no=mds.deleteProject(id);
				if (no > 0) {
					Intent intent = new Intent(JobDetailActivity.this, JobGroup.class);
					startActivity(intent);
					JobGroup.group.finish();
				}
				trainDialog.dismiss();
					
			}
		});

		Button dialogEmailButton = (Button) trainDialog.findViewById(R.id.btnEmail);
		dialogEmailButton.setCompoundDrawables(null, null, null, null);
		dialogEmailButton.setText(getString(R.string.no));
		dialogEmailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trainDialog.dismiss();
			}
		});
		trainDialog.show();
	}

	@Override
	public void onClick(View v) {
		Global.logInfo(TAG + "onClick - ");
		
		switch (v.getId()) {
		case R.id.btnEdit:
			
			// The listener updates the header while the dialog is open; the dismiss handler below
			// reloads the list and reopens this screen.
			JobEditDialog jobedit = new JobEditDialog(this, currentProjectInfo);
			jobedit.setActivityListener(editListener);
			jobedit.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					loadRightList();
					setRightListView(JobDetailActivity.this);
					
					// After editing, the project list is reloaded and the current project is found
					// by id. The detail screen is then reopened with the fresh copy; an archived
					// project is not in that list and reopens with the current copy.
					int myidx=-1;
					// projects is the list reloaded just above; an id match ignoring case selects
					// the fresh copy.
					for(int p=0;p<projects.size();p++){
						if(projects.get(p).id.equalsIgnoreCase(currentProjectInfo.id)){
							myidx= p;
							break;
						}
					}
					Intent i = new Intent(JobDetailActivity.this,JobDetailActivity.class);
					i.putExtra("project", myidx == -1 ? currentProjectInfo : projects.get(myidx));
			   		View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			   		JobGroup.group.replaceView(view);	
					
					
				}
			});
			jobedit.show();
			break;
		case R.id.btnBack:
			// Back restarts JobGroup, whereas home only finishes the group.
			Intent intent = new Intent(this,JobGroup.class);
			startActivity(intent);
			JobGroup.group.finish();
			break;
		case R.id.imgHome:
			JobGroup.group.finish();
			break;
		case R.id.imgDel:
			deleteProject(currentProjectInfo.id,currentProjectInfo.projectName);
			break;
		case R.id.btnMap:
			lunchMap(currentProjectInfo.projectAddress+","+ currentProjectInfo.projectCity );
			break;
		case R.id.btnEmail:
			// The email is built only after LoadMail's background loading finishes.
			new LoadMail().execute();
			
			break;
			
			
		}
	}
	/**
	 * onPreExecute shows the progress dialog, doInBackground runs the six loaders off the UI
	 * thread, and onPostExecute dismisses the dialog and calls sendEmail on the UI thread.
	 * loadHourNotes must run before sendEmail because it also sets totalHours.
	 */
	class LoadMail extends AsyncTask<Void, Void, Void> { 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Global.logInfo(TAG + "onPreExecute - ");
			progress = new ProgressDialog(JobDetailActivity.this);
	        progress.setMessage("Generating...");
	        progress.show();
		}

		
		protected Void doInBackground(Void... params) {
			Global.logInfo(TAG + "doInBackground - ");
			loadNotes();
			loadAudioNotes();
			loadColorNotes();
			loadHourNotes();
			loadPictureNotes();
			loadProductsNotes();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Global.logInfo(TAG + "onPostExecute - ");
	        progress.dismiss();	  
	        sendEmail();
		}
		
	};

	/**
	 * Adapter form of the rows that setListNote builds: getCount is the category count, getItem
	 * returns null and getItemId returns 0, so rows are identified by position alone.
	 */
	public class NoteListAdapter extends BaseAdapter{
	       
	public NoteListAdapter(){
			
		 }
		   
		  public int getCount() {
			  Global.logInfo(TAG + "getCount - ");
			  return projectCategories.length;
		  }
		 
		  public Object getItem(int position) {
			  Global.logInfo(TAG + "getItem - ");
			  return null;
		  }
		 
		  public long getItemId(int position) {
			  Global.logInfo(TAG + "getItemId - ");
			  return 0;
		  }
		 
		  public View getView(int position, View convertView, ViewGroup parent) {
			Global.logInfo(TAG + "getView - ");
		   // convertView is ignored, so every call inflates a new row and runs a fresh count
		   // query.
		   RelativeLayout cell = (RelativeLayout) inflater.inflate(R.layout.job_list_item_layout, null);
	
		   TextView txtName =(TextView) cell.findViewById(R.id.txtName);
		   
		   int noteCount=0;
			switch(position){
			case Global.TEXTNOTE:
				try {
					noteCount = mds.getNoteCount(currentProjectInfo.id);
				} catch (Exception e) {
					Global.logError(TAG + "getView - Exception - "+e.getMessage());
					e.printStackTrace();
				}				break;
			case Global.AUDIONOTE:
				try {
					noteCount = mds.getAudioNoteCount(currentProjectInfo.id);
				} catch (Exception e) {
					Global.logError(TAG + "getView - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				break;
			case Global.HOURNOTE:
				try {
					noteCount = mds.getHoursCount(currentProjectInfo.id);
				} catch (Exception e) {
					Global.logError(TAG + "getView - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				break;
			case Global.PICTURENOTE:
				try {
					noteCount = mds.getPicturesCount(currentProjectInfo.id);
				} catch (Exception e) {
					Global.logError(TAG + "getView - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				break;
			case Global.COLOURNOTE:
				try {
				    noteCount = mds.getColourCodeCount(currentProjectInfo.id);
				} catch (Exception e) {
					Global.logError(TAG + "getView - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				break;
			case Global.PRODUCTNOTE:
				try {
				    noteCount = mds.getProductNoteCount(currentProjectInfo.id);
				} catch (Exception e) {
					Global.logError(TAG + "getView - Exception - "+e.getMessage());
					e.printStackTrace();
				}
				break;
				
			}
	
		
		   // Same label format as setListNote, for example a category with 3 notes reads "name
		   // (3)".
		   txtName.setText(projectCategories[position]+" ("+noteCount+")");
	
			final int noteCate=position;
			
			cell.setClickable(true);
			cell.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent i = new Intent(JobDetailActivity.this,NoteActivity.class);
					// The category index and the current job go to NoteActivity as extras, and it
					// is started in the group just as in setListNote.
					i.putExtra("noteCate", noteCate);
					i.putExtra("project", currentProjectInfo);
					View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			   		JobGroup.group.replaceView(view);	
			    }
			});
			
			return cell;
	  }
	
	}
	}
