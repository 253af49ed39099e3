/*
 * Lists the notes of one category for one project and lets the user add, open, delete and mail
 * them. onCreate reads the project and an integer category from the launching intent, and onResume
 * calls init, which reloads the shared notes list for that category and attaches a fresh adapter.
 * The notes list is the one piece of state read by the adapter rows, the delete handlers and the
 * mail builders, so every change reloads it before the list redraws. Add and edit screens run
 * inside JobGroup's activity group, and picture capture returns through onActivityResult or
 * handleActivityResult depending on which activity started it.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.dialog.HourLogDialog;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.ImageLibrary;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One onClick, switching on view id, handles the four header controls. The inner adapter reads
 * this activity's fields directly, so it always draws the latest notes list and category.
 */
public class NoteActivity extends CustomTabActivity implements OnClickListener {
	/**
	 * Replaced as a whole by the load methods. When the project id is null or blank, they leave it
	 * as it was, so the previous contents stay on screen.
	 */
	ArrayList<NoteInfo> notes = new ArrayList<NoteInfo>();
	ListView noteList;
	NoteListAdapter noteAdapter;
	ProjectInfo currentProject;
	/**
	 * Static, so a value set by one launch is kept by later instances whose intent has no noteCate
	 * extra. It indexes projectCategories and selects the branch in every category switch.
	 */
	static int noteCate = 0;
	/**
	 * Request codes for the picture-note chooser in PhotoNote. This activity starts those requests
	 * itself, and onActivityResult matches them.
	 */
	final static public int PICK_FROM_CAMERA_NOTE_ACTIVITY = 12;
	final static public int PICK_FROM_GALLERY_NOTE_ACTIVITY = 13;
	/**
	 * Set by the camera button just before the camera starts. onActivityResult reads it back,
	 * because the camera result intent is never read for the picture's location.
	 */
	static public Uri fileUri;
	private String mImagePath;
	/**
	 * Path of the picture chosen in the photo dialog. startCameraActivity and the gallery branch
	 * of handleActivityResult set it, and the dialog's add button saves it as the note value.
	 */
	String strPicture;
	/**
	 * Created by AddPhotoNote. handleActivityResult looks up its preview image, so the dialog must
	 * exist before a result with request code 116 or 117 arrives.
	 */
	Dialog photoDialog;

	private Button btnBack;
	private Button btnAdd;
	private Button btnEmail;
	private ImageView imgHome;
	private TextView tvTitle;
	LayoutInflater inflater;
	/**
	 * Working value for the product quantity dialog. It is static, so every row's dialog shares
	 * it, and each dialog resets it from its own note when it opens.
	 */
	static int productQuantity = 1;
	/**
	 * Request codes for requests started through getParent(). In the code here, only
	 * handleActivityResult checks these two codes.
	 */
	private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 116;
	private final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 117;
	Handler mHandler = new Handler();
	/**
	 * Total of the hour notes as HH:MM, written by printTotalHours and read by sendHourEmail. It
	 * stays "00:00" until the first load of hour notes.
	 */
	String totalHours = "00:00";
	/**
	 * Preview thumbnail shown in photoDialog. mTempUri names the file the camera is asked to write
	 * in startCameraActivity.
	 */
	private Bitmap mTempBitmap;
	private Uri mTempUri;
	/**
	 * Set in onCreate. It must be set before onResume, because every load, add and delete goes
	 * through it.
	 */
	MalProffDataSource mds = null;
	/**
	 * Category names from resources, indexed by noteCate for the title and the add button text. A
	 * noteCate outside the array's range throws in onCreate.
	 */
	String projectCategories[] = {};
	static final String TAG = "NoteActivity - ";

	/**
	 * The content view must be set before any findViewById call. The "project" extra is required,
	 * because its projectName is read without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.note_list_layout);
		Global.logInfo(TAG + "onCreate - ");
		mds = Utils.getDataSource();
		setJobs();
		imgHome = (ImageView) findViewById(R.id.imgHome);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnEmail = (Button) findViewById(R.id.btnEmail);
		tvTitle = (TextView) findViewById(R.id.txtTitle);
		tvTitle.setText(getString(R.string.notes));
		tvTitle.setBackgroundDrawable(null);

		// If the noteCate key is absent, the static noteCate keeps its earlier value, starting at
		// 0.
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			if (data.containsKey("project")) {
				currentProject = (ProjectInfo) data.getSerializable("project");
			}
			if (data.containsKey("noteCate")) {
				noteCate = data.getInt("noteCate");
			}
		}
		projectCategories = this.getResources().getStringArray(R.array.project_category);
		((TextView) findViewById(R.id.txtTitle)).setText(projectCategories[noteCate]);

		((TextView) findViewById(R.id.txtProjectName)).setText(currentProject.projectName);

		// Both branches give the add label, a space and the category name in lower case; for
		// example, "Add" and "Pictures" give "Add pictures".
		if (PreferenceData.getCurrentLanguage(this) == Global.LAG_CODE_ENGLISH) {
			btnAdd.setText(String.format("%s %s", getString(R.string.add), projectCategories[noteCate].substring(0, projectCategories[noteCate].length()).toLowerCase()));
		} else {
			btnAdd.setText(String.format("%s %s", getString(R.string.add), projectCategories[noteCate].toLowerCase()));
		}

		noteList = (ListView) findViewById(R.id.noteListView);

		// The hour category relabels the email button, because its mail is built by HourLogDialog
		// rather than by a send method here.
		if (noteCate == Global.HOURNOTE) {
			btnEmail.setText(this.getResources().getString(R.string.send_hour_logs));
		}

	}

	/**
	 * Reloading on every resume lets notes added or edited on the sub-screens appear when the user
	 * comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Global.logInfo(TAG + "onResume - ");
		init();
	}

	/**
	 * Back is passed to the activity group, so the group, not this activity, decides which view
	 * comes back.
	 */
	@Override
	public void onBackPressed() {
		JobGroup.group.back();
	}

	/**
	 * Handles results of requests started through the parent activity. For the camera, it rebuilds
	 * the preview from the file at mTempUri; for the gallery, it previews the picked image and
	 * then resolves its file path through MediaStore. Failures are logged, and the preview or
	 * strPicture keeps its earlier value.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Global.logInfo(TAG + "handleActivityResult - ");

		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				try {

					// The old thumbnail is recycled to free its pixels before it is replaced. It
					// is set to null first, so a failing getThumbnail leaves no recycled bitmap in
					// the field.
					if (mTempBitmap != null) {
						mTempBitmap.recycle();
						mTempBitmap = null;

					}
					mTempBitmap = ImageLibrary.getThumbnail(this, mTempUri, 80);

					// This is the path startCameraActivity built, so the note stores the same file
					// the camera was asked to write.
					strPicture = mTempUri.getPath();
					ImageView imgPicture = (ImageView) photoDialog.findViewById(R.id.imgPhoto);
					Drawable tempDrawable = new BitmapDrawable(mTempBitmap);
					// The drawable is given the bitmap's own size as its bounds, so the preview is
					// not scaled by the bounds.
					tempDrawable.setBounds(0, 0, mTempBitmap.getWidth(), mTempBitmap.getHeight());
					imgPicture.setImageDrawable(tempDrawable);

				} catch (FileNotFoundException e) {
					Global.logError(TAG + "handleActivityResult - FileNotFoundException - " + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Global.logError(TAG + "handleActivityResult - IOException - " + e.getMessage());
					e.printStackTrace();
				}

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();

			}
		} else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) {
			try {
				Uri selectedImage = data.getData();
				mTempBitmap = ImageLibrary.getThumbnail(this, selectedImage, 80);

				ImageView imgPicture = (ImageView) photoDialog.findViewById(R.id.imgPhoto);
				Drawable tempDrawable = new BitmapDrawable(mTempBitmap);
				tempDrawable.setBounds(0, 0, mTempBitmap.getWidth(), mTempBitmap.getHeight());
				imgPicture.setImageDrawable(tempDrawable);

				// Reads the DATA column of the first row for the picked Uri to get a file path
				// that the note can store.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				strPicture = cursor.getString(columnIndex);
				cursor.close();

			} catch (Exception e) {
				Global.logError(TAG + "handleActivityResult - Exception - " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the notes for the current category, then builds a new adapter and sets it on the list.
	 * An unknown category skips loading and keeps the old list.
	 */
	public void init() {
		Global.logInfo(TAG + "init - ");
		switch (noteCate) {
		case Global.TEXTNOTE:
			loadNotes();
			break;
		
		case Global.AUDIONOTE:
			loadAudioNotes();
			break;
		case Global.HOURNOTE:
			loadHourNotes();
			break;
		case Global.PICTURENOTE:
			loadPictureNotes();
			break;
		case Global.COLOURNOTE:
			loadColorNotes();
			break;
		case Global.PRODUCTNOTE:
			loadProductsNotes();
		}
		// The inflater must exist before the adapter draws rows, because getView uses it.
		inflater = LayoutInflater.from(this);
		noteAdapter = new NoteListAdapter();
		noteList.setAdapter(noteAdapter);
		SetOnClickListener();
	}

	/**
	 * All four header controls go to this activity's onClick, which tells them apart by view id.
	 */
	public void SetOnClickListener() {
		Global.logInfo(TAG + "SetOnClickListener - ");
		btnBack.setOnClickListener(this);
		imgHome.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
	}

	/**
	 * The query filters by project only and reads the NOTES table directly, unlike the other
	 * loads, which go through category-specific data source methods.
	 */
	public void loadNotes() {
		Global.logInfo(TAG + "loadNotes - ");
		if (currentProject.id != null && currentProject.id.trim().length() > 0) {
			// quotes are doubled so the id stays inside the SQL string literal
			notes = mds.getNotes("SELECT * FROM NOTES WHERE PROJECTROWID='" + currentProject.id.replace("'", "''") + "'");
		}
	}

	/**
	 * Product rows come back as NoteInfo objects: the name, price, quantity and the product's item
	 * number are carried in NoteInfo fields.
	 */
	public void loadProductsNotes() {
		Global.logInfo(TAG + "loadProductsNotes - ");
		if (currentProject.id != null && currentProject.id.trim().length() > 0) {
			notes = mds.getProductNotes(currentProject.id);
			Logger.info(TAG+" malproff Size " + notes.size());
		}
	}

	/**
	 * Loads the audio notes of the current project, or keeps the old list when the id is null or
	 * blank.
	 */
	public void loadAudioNotes() {
		Global.logInfo(TAG + "loadAudioNotes - ");
		if (currentProject.id != null && currentProject.id.trim().length() > 0) {
			notes = mds.getAudioNotes(currentProject.id);
		}
	}

	/**
	 * Loads the colour notes of the current project, or keeps the old list when the id is null or
	 * blank.
	 */
	public void loadColorNotes() {
		Global.logInfo(TAG + "loadAudioNotes - ");
		if (currentProject.id != null && currentProject.id.trim().length() > 0) {
			notes = mds.getColourNotes(currentProject.id);
		}
	}

	/**
	 * The total is recomputed even when the id is blank, so it always matches whatever notes
	 * holds.
	 */
	public void loadHourNotes() {
		Global.logInfo(TAG + "loadHourNotes - ");
		if (currentProject.id != null && currentProject.id.trim().length() > 0) {
			notes = mds.getHourNotes(currentProject.id);
		}
		printTotalHours();
	}

	/**
	 * Loads the picture notes of the current project, or keeps the old list when the id is null or
	 * blank.
	 */
	public void loadPictureNotes() {
		Global.logInfo(TAG + "loadPictureNotes - ");
		if (currentProject.id != null && currentProject.id.trim().length() > 0) {
			notes = mds.getPictureNotes(currentProject.id);
		}
	}

	/**
	 * Each hour note's path must hold two integers split by a colon; a missing part or a
	 * non-number throws before the total is set. Hours are not capped, so 6000 minutes prints as
	 * "100:00".
	 */
	public void printTotalHours() {
		Global.logInfo(TAG + "printTotalHours - ");
		int hr, min, tot = 0;
		if (notes != null && notes.size() > 0) {
			for (int i = 0; i < notes.size(); i++) {
				hr = Integer.parseInt(notes.get(i).path.split(":")[0]);
				min = Integer.parseInt(notes.get(i).path.split(":")[1]);
				hr = hr * 60;
				tot = tot + min + hr;
			}
		}
		// Example: "1:45" and "0:30" give 105 + 30 = 135 minutes, printed as "02:15"; no hours
		// print as "00:00".
		hr = tot / 60;
		min = tot % 60;
		// Only hours below 10 get a leading zero; 10 and above print as they are, for example 12
		// prints as "12".
		String h = (hr < 10 ? "0" + hr : hr) + "";
		totalHours = h + ":" + (min < 10 ? "0" + min : min);

		// Only loadHourNotes reaches this method, so the total label and value are shown only for
		// the hour category.
		TextView tvT = (TextView) findViewById(R.id.txtTotal);
		TextView tvTHr = (TextView) findViewById(R.id.txtTotalHr);
		tvT.setVisibility(View.VISIBLE);
		tvTHr.setVisibility(View.VISIBLE);

		tvTHr.setText(totalHours);
	}

	/**
	 * Offers gallery or camera for a new picture note. Both requests go through this activity's
	 * own startActivityForResult, so their results come to onActivityResult, which then opens
	 * AddPhotoNote.
	 */
	private void PhotoNote() {

		Global.logInfo(TAG + "PhotoNote - ");
		final Dialog noteDialog = new Dialog(this);
		noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noteDialog.setCancelable(true);
		noteDialog.setContentView(R.layout.photoselecterdialog);

		final ImageView imgClose = (ImageView) noteDialog.findViewById(R.id.imgClose);
		Button btnGallery = (Button) noteDialog.findViewById(R.id.btnGallery);
		Button btnCamera = (Button) noteDialog.findViewById(R.id.btnCamera);

		btnGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A pick of any image type, wrapped in a chooser titled "Albums".
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");
				startActivityForResult(Intent.createChooser(galleryIntent, "Albums"), PICK_FROM_GALLERY_NOTE_ACTIVITY);
				noteDialog.dismiss();
			}
		});

		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The file is named first, and its Uri is stored in fileUri before the camera
				// starts, because onActivityResult reads the location only from that field.
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				File output = getOutputMediaFile();
				// Without mounted storage there is no file for the camera to write to.
				if (output == null) {
					noteDialog.dismiss();
					return;
				}
				fileUri = Uri.fromFile(output);

				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(cameraIntent, PICK_FROM_CAMERA_NOTE_ACTIVITY);

				noteDialog.dismiss();
			}
		});

		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDialog.dismiss();

			}
		});

		noteDialog.show();
	}

	/**
	 * Acts only on RESULT_OK. Both branches open AddPhotoNote inside JobGroup with the picture
	 * path and the project.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Global.logInfo(TAG + "onActivityResult - ");

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case PICK_FROM_CAMERA_NOTE_ACTIVITY: {
				// AddPhotoNote is given fileUri's plain path; mImagePath is computed here but is
				// not put into this intent.
				if (fileUri.toString().startsWith("file:///")) {
					mImagePath = fileUri.toString();

				} else {
					mImagePath = getPath(fileUri);
				}
				Intent iP = new Intent(getApplicationContext(), AddPhotoNote.class);
				iP.putExtra("PATH", fileUri.getPath());
				iP.putExtra("project", currentProject);
				// The sub-screen is started under the id "JobberActivity" with CLEAR_TOP, and its
				// decor view is swapped into the group. Every sub-screen opened here uses that
				// same id.
				View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iP.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				JobGroup.group.replaceView(view);
				break;
			}

			case PICK_FROM_GALLERY_NOTE_ACTIVITY:
				Uri selectedMediaUri = data.getData();
				if (selectedMediaUri.toString().startsWith("file:///")) {
					mImagePath = selectedMediaUri.getPath();
				} else {
					mImagePath = getPath(selectedMediaUri);
				}
				Intent i = new Intent(getApplicationContext(), AddPhotoNote.class);
				i.putExtra("PATH", mImagePath);
				i.putExtra("project", currentProject);
				View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				JobGroup.group.replaceView(view);
				break;
			}
		}
	}

	/**
	 * Returns the DATA column of the first row the content resolver gives for the Uri.
	 * getColumnIndexOrThrow throws IllegalArgumentException when that column is absent.
	 */
	public String getPath(Uri uri) {
		Global.logInfo(TAG + "getPath - ");
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * The file is not created here, only named. The camera app writes it through EXTRA_OUTPUT.
	 * Returns null when external storage is not mounted.
	 */
	private File getOutputMediaFile() {
		Global.logInfo(TAG + "getOutputMediaFile - ");
		String sdState = android.os.Environment.getExternalStorageState();
		File imageFileFolder = null;
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = android.os.Environment.getExternalStorageDirectory();

			// The folder is Logger.logDir under the external storage root, the same folder the
			// product CSV uses.
			imageFileFolder = new File(sdDir, Logger.logDir);
		}
		if (imageFileFolder == null) {
			return null;
		}

		// Create a directory for your image if doesn't exist already
		if (!imageFileFolder.exists()) {
			imageFileFolder.mkdirs();
		}
		// The name has one-second resolution, so two captures in the same second get the same
		// name, ending in "_.png".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

		String timeStamp = dateFormat.format(new Date());

		File imageFileName = new File(imageFileFolder, timeStamp + "_" + ".png");
		return imageFileName;
	}

	/**
	 * The parameter shadows the static noteCate, so the saved category is the one passed in. Add
	 * dismisses the dialog, saves a note with that category, the project id, the title and the
	 * body, then reloads and redraws.
	 */
	public void AddTextNote(final int noteCate) {
		Global.logInfo(TAG + "AddTextNote - ");
		final Dialog noteDialog = new Dialog(this);
		noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noteDialog.setCancelable(true);
		noteDialog.setContentView(R.layout.add_text_note_layout);
		final EditText editTitle = (EditText) noteDialog.findViewById(R.id.editTitle);
		final EditText editBody = (EditText) noteDialog.findViewById(R.id.editBody);
		final int tempNoteCate = noteCate;
		Button addButton = (Button) noteDialog.findViewById(R.id.btnAdd);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's EditTexts can still be read after dismiss, so the order of these
				// steps does not lose input.
				noteDialog.dismiss();
				NoteInfo temp = new NoteInfo();
				temp.noteCate = tempNoteCate + "";
				temp.projectID = currentProject.id;

				temp.noteName = editTitle.getText().toString();
				temp.noteValue = editBody.getText().toString();

				mds.addNote(temp);
				loadNotes();
				noteAdapter.notifyDataSetChanged();

			}
		});

		Button closeButton = (Button) noteDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDialog.dismiss();

			}
		});

		noteDialog.show();
	}

	/**
	 * Same flow as AddTextNote, but the category is the static noteCate as it was when the dialog
	 * opened, taken by tempNoteCate. It reloads with loadNotes.
	 */
	public void AddTimerNote() {
		Global.logInfo(TAG + "AddTimerNote - ");
		final Dialog noteDialog = new Dialog(this);
		noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noteDialog.setCancelable(true);
		noteDialog.setContentView(R.layout.add_text_note_layout);
		final EditText editTitle = (EditText) noteDialog.findViewById(R.id.editTitle);
		final EditText editBody = (EditText) noteDialog.findViewById(R.id.editBody);
		final int tempNoteCate = noteCate;
		Button addButton = (Button) noteDialog.findViewById(R.id.btnAdd);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDialog.dismiss();
				NoteInfo temp = new NoteInfo();
				temp.noteCate = tempNoteCate + "";
				temp.projectID = currentProject.id;

				temp.noteName = editTitle.getText().toString();
				temp.noteValue = editBody.getText().toString();

				mds.addNote(temp);
				loadNotes();
				noteAdapter.notifyDataSetChanged();

			}
		});

		Button closeButton = (Button) noteDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDialog.dismiss();

			}
		});

		noteDialog.show();
	}

	/**
	 * Same flow as AddTimerNote: it saves with the category held when the dialog opened and
	 * reloads with loadNotes.
	 */
	public void AddColorNote() {

		Global.logInfo(TAG + "AddColorNote - ");
		final Dialog noteDialog = new Dialog(this);
		noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noteDialog.setCancelable(true);
		noteDialog.setContentView(R.layout.add_text_note_layout);
		final EditText editTitle = (EditText) noteDialog.findViewById(R.id.editTitle);
		final EditText editBody = (EditText) noteDialog.findViewById(R.id.editBody);
		final int tempNoteCate = noteCate;
		Button addButton = (Button) noteDialog.findViewById(R.id.btnAdd);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDialog.dismiss();
				NoteInfo temp = new NoteInfo();
				temp.noteCate = tempNoteCate + "";
				temp.projectID = currentProject.id;

				temp.noteName = editTitle.getText().toString();
				temp.noteValue = editBody.getText().toString();

				mds.addNote(temp);
				loadNotes();
				noteAdapter.notifyDataSetChanged();

			}
		});

		Button closeButton = (Button) noteDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				noteDialog.dismiss();

			}
		});

		noteDialog.show();
	}
	/**
	 * Sets Global.noteViewFlag before ProductGroup starts as a full activity, outside JobGroup,
	 * with the iscomefromjob extra and a slide animation.
	 */
	public void AddProductNote() {
		Global.logInfo(TAG + "AddProductNote - ");
		Global.noteViewFlag = true;
		Intent intent = new Intent(NoteActivity.this, ProductGroup.class);
		intent.putExtra("iscomefromjob", true);

		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	/**
	 * The dialogs use the parent activity as their context. The photo button starts camera or
	 * gallery requests through the parent, whose results reach handleActivityResult, which fills
	 * the preview and strPicture. Add then saves strPicture as the note value, even if no picture
	 * was picked in this dialog.
	 */
	public void AddPhotoNote() {
		Global.logInfo(TAG + "AddPhotoNote - ");
		photoDialog = new Dialog(getParent());
		photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		photoDialog.setCancelable(true);
		photoDialog.setContentView(R.layout.add_photo_note_layout);
		final int tempNoteCate = noteCate;
		Button addButton = (Button) photoDialog.findViewById(R.id.btnAdd);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
				NoteInfo temp = new NoteInfo();
				temp.noteCate = tempNoteCate + "";
				temp.projectID = currentProject.id;

				// The keyboard is hidden before the title is read and the note is saved.
				final EditText editTitle = (EditText) photoDialog.findViewById(R.id.editTitle);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);

				temp.noteName = editTitle.getText().toString();
				temp.noteValue = strPicture;

				mds.addNote(temp);
				loadNotes();
				noteAdapter.notifyDataSetChanged();

			}
		});

		// Opens a second dialog over the first: camera calls startCameraActivity and gallery calls
		// startGalleryActivity. Each one dismisses the second dialog first.
		Button photoButton = (Button) photoDialog.findViewById(R.id.btnPhoto);
		photoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final EditText editTitle = (EditText) photoDialog.findViewById(R.id.editTitle);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
				final Dialog newDialog = new Dialog(getParent());
				newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				newDialog.setCancelable(true);
				newDialog.setContentView(R.layout.cameragallery);

				final Button btnCamera = (Button) newDialog.findViewById(R.id.btnCamera);
				btnCamera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						newDialog.dismiss();
						startCameraActivity();
					}
				});

				final Button btnGallery = (Button) newDialog.findViewById(R.id.btnGallery);
				btnGallery.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						newDialog.dismiss();

						startGalleryActivity();
					}
				});

				final Button closeButton = (Button) newDialog.findViewById(R.id.btnClose);
				closeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						newDialog.dismiss();

					}
				});
				newDialog.show();
			}
		});

		Button closeButton = (Button) photoDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				photoDialog.dismiss();
			}
		});

		photoDialog.show();
	}

	/**
	 * Asks for confirmation. Yes deletes the note by id, reloads, and sets the same adapter on the
	 * list again to force a redraw; close only dismisses.
	 */
	public void DeleteNote(final String noteID) {
		Global.logInfo(TAG + "DeleteNote - ");
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.areyousureyouwanttodeletethisnote));

		ImageView closeButton = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button yesButton = (Button) feedbackDialog.findViewById(R.id.btnYes);

		yesButton.setText(getString(R.string.ok));
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mds.deleteNote(noteID);
				loadNotes();
				noteList.setAdapter(noteAdapter);
				feedbackDialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});
		feedbackDialog.show();
	}

	/**
	 * Same confirmation flow as DeleteNote, with the hour delete. Reloading through loadHourNotes
	 * also refreshes the shown total.
	 */
	public void DeleteHourNote(final String noteID) {
		Global.logInfo(TAG + "DeleteHourNote - ");
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.areyousureyouwanttodeletethisloggedhour));

		ImageView closeButton = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button yesButton = (Button) feedbackDialog.findViewById(R.id.btnYes);

		yesButton.setText(getString(R.string.ok));
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mds.deleteHourNote(noteID);
				loadHourNotes();
				noteList.setAdapter(noteAdapter);
				feedbackDialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});
		feedbackDialog.show();
	}

	/**
	 * Same confirmation flow as DeleteNote, with the audio delete and audio reload.
	 */
	public void DeleteAudioNote(final String noteID) {
		Global.logInfo(TAG + "DeleteAudioNote - ");
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.areyousureyouwanttodeletethisaudionote));

		ImageView closeButton = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button yesButton = (Button) feedbackDialog.findViewById(R.id.btnYes);

		yesButton.setText(getString(R.string.ok));
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mds.deleteAudioNote(noteID);
				loadAudioNotes();
				noteList.setAdapter(noteAdapter);
				feedbackDialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});
		feedbackDialog.show();
	}

	/**
	 * Same confirmation flow as DeleteNote, with the picture delete and picture reload.
	 */
	public void DeletePictureNote(final String noteID) {
		Global.logInfo(TAG + "DeletePictureNote - ");
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.areyousureyouwanttodeletethispicturenote));

		ImageView closeButton = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button yesButton = (Button) feedbackDialog.findViewById(R.id.btnYes);

		yesButton.setText(getString(R.string.ok));
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mds.deletePictureNote(noteID);
				loadPictureNotes();
				noteList.setAdapter(noteAdapter);
				feedbackDialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});
		feedbackDialog.show();
	}

	/**
	 * Same confirmation flow as DeleteNote, but the data source is opened before the delete and
	 * closed after it.
	 */
	public void DeleteColourNote(final String noteID) {
		Global.logInfo(TAG + "DeleteColourNote - ");
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.areyousureyouwanttodeletethiscolournote));

		ImageView closeButton = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button yesButton = (Button) feedbackDialog.findViewById(R.id.btnYes);

		yesButton.setText(getString(R.string.ok));
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mds.open();
				mds.deleteColourNote(noteID);
				mds.close();
				loadColorNotes();
				noteList.setAdapter(noteAdapter);
				feedbackDialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});
		feedbackDialog.show();
	}
	/**
	 * productId is the item number that product rows keep in NoteInfo.projectID. Both ids go to
	 * deleteProductNote, so only that product's link to this project is targeted.
	 */
	public void DeleteProductNote(final String productId,
			final String projectId) {
		Global.logInfo(TAG + "DeleteProductNote - ");
		final Dialog feedbackDialog = new Dialog(this);
		feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		feedbackDialog.setCancelable(true);
		feedbackDialog.setContentView(R.layout.custom_dialog_view);

		TextView line1 = (TextView) feedbackDialog.findViewById(R.id.tvLine1);
		line1.setText(getResources().getString(R.string.areyousureyouwanttodeletethisproduct));

		ImageView closeButton = (ImageView) feedbackDialog.findViewById(R.id.btnClose);

		Button yesButton = (Button) feedbackDialog.findViewById(R.id.btnYes);

		yesButton.setText(getString(R.string.ok));
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mds.deleteProductNote(productId,projectId);
				loadProductsNotes();
				noteList.setAdapter(noteAdapter);
				feedbackDialog.dismiss();
			}
		});
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedbackDialog.dismiss();
			}
		});
		feedbackDialog.show();
	}
	/**
	 * Does nothing when external storage is not mounted. The file name is built from the project
	 * name and a one-second timestamp, and it is kept in strPicture and mTempUri before the parent
	 * starts the camera. The result therefore goes to the parent, and code 116 is matched in
	 * handleActivityResult.
	 */
	private void startCameraActivity() {
		Global.logInfo(TAG + "startCameraActivity - ");
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			File mediaDir = new File(Environment.getExternalStorageDirectory() + "/malProff/images/");
			if (!mediaDir.exists()) {
				mediaDir.mkdir();
			}
			String filePath = Environment.getExternalStorageDirectory() + "/malProff/images/";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String currentDateandTime = sdf.format(new Date());
			strPicture = filePath + "MalProff_" + currentProject.projectName + "_" + "photo_" + currentDateandTime + ".jpg";

			File file = new File(strPicture);
			mTempUri = Uri.fromFile(file);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
			getParent().startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/**
	 * The parent starts the pick, so the result arrives with code 117 and is handled in
	 * handleActivityResult.
	 */
	public void startGalleryActivity() {
		Global.logInfo(TAG + "startGalleryActivity - ");
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		getParent().startActivityForResult(photoPickerIntent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Builds an HTML summary: a heading with the project name, then one paragraph per note with
	 * its date, title and content, then the supplier footer. Html.fromHtml converts it before the
	 * mail chooser opens; errors are logged and no chooser is shown.
	 */
	public void sendMPEmail(String mailid)

	{
		Global.logInfo(TAG + "sendMPEmail - ");
		try {

			Intent emIntent = new Intent(Intent.ACTION_SEND);
			String line1 = "";

			emIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.notes));

			line1 += "<html><body>"
					+ getString(R.string.hereisyoursummaryofthenotesinjob);
			line1 += " " + currentProject.projectName + ": <br/> <br/>";
			String line2;
			for (int i = 0; i < notes.size(); i++) {
				String fDate = "";
				try {

					SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM yyyy");
					// createAt is read as epoch milliseconds. A value that does not parse is
					// logged and leaves the date blank, but the note is still listed.
					long ld = Long.parseLong(notes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendMPEmail - Exception - " + e.getMessage());
					e.printStackTrace();
				}

				line2 = "<b>" + getString(R.string.sumDate) + "</b> " + fDate
						+ " <b>" + getString(R.string.sumTitle) + "</b> "
						+ notes.get(i).noteName + " <b>"
						+ getString(R.string.sumNoteContent) + "</b> "
						+ notes.get(i).noteValue + "<br/><br/>";
				line1 += line2;
			}

			String line3 = getString(R.string.emailcontentsupplier);
			emIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(line1 + line3 + "<br/><br/></body></html>"));
			emIntent.setType("plain/text");
			startActivity(Intent.createChooser(emIntent, "Send mail..."));

		} catch (Exception e) {
			Global.logError(TAG + "sendMPEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Writes a semicolon-separated CSV with a total row, a header and one row per product, builds
	 * an HTML summary with the same data, and attaches the CSV to the mail. If the file cannot be
	 * created, the method returns before any mail is built.
	 */
	public void sendProductsEmail() {
		Global.logInfo(TAG + "sendProductsEmail - ");
		CSVWriter csvwriter = null;
		File file = null;
		try {

			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + Logger.logDir);
			dir.mkdirs();
			SimpleDateFormat format = new SimpleDateFormat("MM_dd_yyyy_hh_mm");
			Date currentdate = new Date();
			// The name has minute resolution and 12-hour hours, so a second export in the same
			// minute overwrites the first one.
			file = new File(dir, "/" + format.format(currentdate) + ".csv");
			FileWriter writer = new FileWriter(file);
			csvwriter = new CSVWriter(writer, ';');
		} catch (IOException e) {
			// Without the CSV file there is nothing to attach, so no mail is made.
			e.printStackTrace();
			return;
		}

		// Each price may use a comma decimal, so it is turned into a dot before parsing. For
		// example, "12,50" times 3 gives 37.5.
		Double totalProductSum = 0.0;
		DecimalFormat dFormat = new DecimalFormat(".##");

		for (int i = 0; i < notes.size(); i++) {

			Double totalPrice = Double.parseDouble(notes.get(i).noteValue.replace(",", "."))
					* notes.get(i).productQuantity;

			totalProductSum += totalPrice;
		}
		// Rounds the total to at most two decimals. The format's output may use a comma in some
		// locales, so it is turned back to a dot before parsing; for example, 37.456 becomes
		// "37.46" and then 37.46.
		totalProductSum = Double.parseDouble((dFormat.format(totalProductSum) + "").replace(",", "."));

		// Shown with a comma decimal. Splitting on ";" gives two cells: the label and the amount.
		String totalSumRow = "TOTALSUM FOR ALLE PRODUKTER;" + (totalProductSum + "").replace(".", ",");

		csvwriter.writeNext(totalSumRow.split(";"));

		// The labels are joined with ";" and then split, so a label that contains ";" would add
		// columns.
		String[] header = (getString(R.string.pcsv_product_name) + ";" +
				getString(R.string.pcsv_size) + ";" +
				getString(R.string.pcsv_type) + ";" +
				getString(R.string.pcsv_product_id) + ";" +
				getString(R.string.pcsv_price) + ";" +
				getString(R.string.pcsv_num_of_products) + ";" +
				getString(R.string.pcsv_supplier_id) + ";" +
				getString(R.string.pcsv_supplier) + ";" +
				getString(R.string.pcsv_total_price) + ";" +
				getString(R.string.pcsv_job_name)).split(";");

		for (int i = 0; i < header.length; i++) {
			Logger.info("Header[" + i + "]  " + header[i]);

		}
		csvwriter.writeNext(header);

		try {

			Intent emIntent = new Intent(Intent.ACTION_SEND);
			String line1 = "";

			emIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.products));

			line1 += "<html><body>"
					+ getString(R.string.hereisyoursummaryoftheproductsinjob);
			line1 += " " + currentProject.projectName + ": <br/> <br/>";
			String line2;
			for (int i = 0; i < notes.size(); i++) {
				// The price is shown with a comma decimal, and the line total is rounded the same
				// way as the grand total.
				String price = notes.get(i).noteValue.replace(".", ",");

				Double totalPrice = Double.parseDouble(notes.get(i).noteValue.replace(",", "."))
						* notes.get(i).productQuantity;

				totalPrice = Double.parseDouble((dFormat.format(totalPrice) + "").replace(",", "."));
				Logger.info(TAG+" TotalPrice " + totalPrice);
				// Column order follows the header: the size column takes noteCate and the product
				// id column takes projectID. A ";" in any field shifts the columns after it.
				String row = notes.get(i).noteName + ";"
						+ notes.get(i).noteCate + ";" + notes.get(i).noteType + ";"
						+ notes.get(i).projectID + ";" + price + ";"
						+ notes.get(i).productQuantity + ";" + notes.get(i).levnr + ";"
						+ notes.get(i).leverandorer + ";"
						+ (totalPrice + "").replace(".", ",") + ";"
						+ currentProject.projectName;

				String[] rowarray = row.split(";");
				csvwriter.writeNext(rowarray);
			}
			// The HTML body puts the grand total before the list of products.
			line2 = "<b>TOTALSUM FOR ALLE PRODUKTER: </b>" + (totalProductSum + "").replace(".", ",")

					+ " <br/><br/>";

			line1 += line2;
			// One labelled paragraph per product, with the same fields as its CSV row except the
			// line total and the job name.
			for (int i = 0; i < notes.size(); i++) {
				String price = notes.get(i).noteValue.replace(".", ",");

				Double totalPrice = Double.parseDouble(notes.get(i).noteValue.replace(",", "."))
						* notes.get(i).productQuantity;

				totalPrice = Double.parseDouble((dFormat.format(totalPrice) + "").replace(",", "."));
				Logger.info(TAG+" TotalPrice " + totalPrice);
				String line3 = " <b>" + getString(R.string.pcsv_product_name) + ":" + "</b> "
						+ notes.get(i).noteName + " <b>"
						+ getString(R.string.pcsv_size) + ":" + "</b> "
						+ notes.get(i).noteCate + " <b>"
						+ getString(R.string.pcsv_type) + ":" + "</b> "
						+ notes.get(i).noteType + " <b>"
						+ getString(R.string.pcsv_product_id) + ":" + "</b> "
						+ notes.get(i).projectID + " <b>"
						+ getString(R.string.pcsv_price) + ":" + "</b> " + price
						+ " <b>"
						+ getString(R.string.pcsv_num_of_products) + ":" + "</b> "
						+ notes.get(i).productQuantity + " <b>"
						+ getString(R.string.pcsv_supplier_id) + ":" + "</b> "
						+ notes.get(i).levnr + " <b>"
						+ getString(R.string.pcsv_supplier) + ":" + "</b> "
						+ notes.get(i).leverandorer + "<br/><br/>";

				line1 += line3;
			}

			String line4 = getString(R.string.emailcontentsupplier);

			line1 += line4 + "<br/><br/></body></html>";

			Logger.info("Full html:" + line1);
			emIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(line1));
			emIntent.setType("text/html");
			// The writer is closed before the chooser starts, so every row is written to the file
			// before a mail app reads the attachment.
			emIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			csvwriter.close();
			startActivity(Intent.createChooser(emIntent, "Send mail..."));

		} catch (Exception e) {
			Global.logError(TAG + "sendProductsEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Like sendMPEmail, but dates include hh:mm, the colour code comes from path and the
	 * description from noteValue.
	 */
	public void sendColorEmail() {
		Global.logInfo(TAG + "sendColorEmail - ");
		try {

			Intent emIntent = new Intent(Intent.ACTION_SEND);
			String line1 = "";

			emIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.colourcode));

			line1 += "<html><body>"
					+ getString(R.string.hereisyoursummaryofthecolourcodeinjob);
			line1 += " " + currentProject.projectName + ": <br/> <br/>";
			String line2;
			for (int i = 0; i < notes.size(); i++) {
				String fDate = "";
				try {

					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd.MMM yyyy hh:mm");
					long ld = Long.parseLong(notes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendColorEmail - Exception - " + e.getMessage());
					e.printStackTrace();
				}

				line2 = "<b>" + getString(R.string.sumDate) + "</b> " + fDate
						+ " <b>" + getString(R.string.sumTitle) + "</b> "
						+ notes.get(i).noteName + "<b> "
						+ getString(R.string.sumColorCode) + "</b> "
						+ notes.get(i).path + " <b> "
						+ getString(R.string.sumDesc) + "</b> "
						+ notes.get(i).noteValue + "<br/><br/>";

				line1 += line2;
			}
			String line3 = getString(R.string.emailcontentsupplier);
			emIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(line1 + line3 + "<br/><br/></body></html>"));
			emIntent.setType("plain/text");

			startActivity(Intent.createChooser(emIntent, "Send mail..."));

		} catch (Exception e) {
			Global.logError(TAG + "sendColorEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sends one mail with every picture file attached. The body lists each note's date, title and
	 * file name. A null path makes new File throw, and the outer catch then drops the whole mail.
	 */
	public void sendPictureEmail() {
		Global.logInfo(TAG + "sendPictureEmail - ");
		try {

			Intent emIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String line1 = "";

			emIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.pictures));

			line1 += "<html><body>" + getString(R.string.hereisyoursummaryofthepicturesinjob);
			line1 += " " + currentProject.projectName + ": <br/> <br/>";
			String line2;
			ArrayList<Uri> uris = new ArrayList<Uri>();

			for (int i = 0; i < notes.size(); i++) {
				String fDate = "";
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM yyyy");
					long ld = Long.parseLong(notes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendPictureEmail - Exception - " + e.getMessage());
					e.printStackTrace();
				}

				File f = new File(notes.get(i).path);
				String fileName = f.getName();
				line2 = "<b>" + getString(R.string.sumDate) + "</b> " + fDate
						+ " <b>" + getString(R.string.sumTitle) + "</b> "
						+ notes.get(i).noteName + " <b>Note "
						+ getString(R.string.sumFileName) + "</b> " + fileName
						+ "<br/><br/>";
				Uri u = Uri.fromFile(f);
				uris.add(u);
				line1 += line2;
			}
			String line3 = getString(R.string.emailcontentsupplier);
			emIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(line1 + line3 + "<br/><br/></body></html>"));
			emIntent.setType("plain/text");
			emIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(emIntent, "Send mail..."));

		} catch (Exception e) {
			Global.logError(TAG + "sendPictureEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Like sendPictureEmail, with the audio files attached and the audio help text placed before
	 * the supplier footer.
	 */
	private void sendAudioMPEmail() {
		Global.logInfo(TAG + "sendAudioMPEmail - ");
		try {

			Intent emIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String line1 = "";

			emIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.audionote));

			line1 += "<html><body>"
					+ getString(R.string.hereisyoursummaryoftheaudionotesinjob);
			line1 += " " + currentProject.projectName + ": <br/> <br/>";
			String line2;
			ArrayList<Uri> uris = new ArrayList<Uri>();

			for (int i = 0; i < notes.size(); i++) {

				String fDate = "";
				try {

					SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM yyyy");
					long ld = Long.parseLong(notes.get(i).createAt);
					Date d = new Date(ld);
					fDate = sdf.format(d);
				} catch (Exception e) {
					Global.logError(TAG + "sendAudioMPEmail - Exception - " + e.getMessage());
					e.printStackTrace();
				}

				File f = new File(notes.get(i).path);
				String fileName = f.getName();
				line2 = "<b>" + getString(R.string.sumDate) + "</b> " + fDate
						+ " <b>" + getString(R.string.sumTitle) + "</b> "
						+ notes.get(i).noteName + "<b>"
						+ getString(R.string.sumFileName) + " </b>" + fileName
						+ "<br/><br/>";
				Uri u = Uri.fromFile(f);
				uris.add(u);

				line1 += line2;
			}
			String line3 = getString(R.string.sumAudioHelp) + "<br/><br/>"
					+ getString(R.string.emailcontentsupplier);
			emIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(line1 + line3 + "<br/><br/></body></html>"));
			emIntent.setType("text/html");
			emIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivity(Intent.createChooser(emIntent, "Send mail..."));

		} catch (Exception e) {
			Global.logError(TAG + "sendAudioMPEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Lists each hour note's date as stored, its interval from path, its title and its
	 * description. It ends with totalHours from the last printTotalHours run.
	 */
	public void sendHourEmail() {
		Global.logInfo(TAG + "sendHourEmail - ");
		try {

			Intent emIntent = new Intent(Intent.ACTION_SEND);
			String line1 = "";

			emIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.notes));

			line1 += "<html><body>"
					+ getString(R.string.hereisyoursummaryofthenotesinjob);
			line1 += " " + currentProject.projectName + ": <br/> <br/>";
			String line2;
			for (int i = 0; i < notes.size(); i++) {

				line2 = "<b>" + getString(R.string.sumDate) + "</b> "
						+ notes.get(i).createAt + " <b> "
						+ getString(R.string.sumHours) + " </b> "
						+ notes.get(i).path + " <b> "
						+ getString(R.string.sumTitle) + " </b> "
						+ notes.get(i).noteName + "<b> "
						+ getString(R.string.sumDesc) + "</b>"
						+ notes.get(i).noteValue + "<br/><br/>";
				line1 += line2;
			}

			String line3 = "";
			line3 += " <br/><br/>" + getString(R.string.totalhours)
					+ totalHours;
			line3 += " <b/r><br/>" + getString(R.string.emailcontentsupplier);
			line3 += " <b/r><br/>";
			emIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(line1 + line3 + "<br/><br/></body></html>"));

			emIntent.setType("plain/text");
			startActivity(Intent.createChooser(emIntent, "Send mail..."));

		} catch (Exception e) {
			Global.logError(TAG + "sendHourEmail - Exception - " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * The add button dispatches on the category: most categories open an add screen inside
	 * JobGroup, pictures open PhotoNote, and products start ProductGroup as a full activity. Home
	 * finishes the whole group, and the email button picks the sender for the category.
	 */
	@Override
	public void onClick(View v) {
		Global.logInfo(TAG + "onClick - ");

		switch (v.getId()) {
		case R.id.btnAdd:

			Logger.info("malproffcall id "+noteCate);
			switch (noteCate) {
			case Global.TEXTNOTE:
				Intent iT = new Intent(getApplicationContext(), AddTextNote.class);
				iT.putExtra("project", currentProject);
				View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				JobGroup.group.replaceView(view);
				break;

			case Global.AUDIONOTE:
				Intent iA = new Intent(getApplicationContext(), AddAudioNote.class);
				iA.putExtra("project", currentProject);

				View viewA = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				JobGroup.group.replaceView(viewA);
				break;
			case Global.HOURNOTE:
				Intent iH = new Intent(getApplicationContext(), AddHourNote.class);
				iH.putExtra("project", currentProject);

				View viewH = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iH.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				JobGroup.group.replaceView(viewH);
				break;

			case Global.PICTURENOTE:

				PhotoNote();
				break;
			case Global.COLOURNOTE:
				Intent iC = new Intent(getApplicationContext(), AddColourNote.class);
				iC.putExtra("project", currentProject);

				View viewC = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				JobGroup.group.replaceView(viewC);
				break;
			case Global.PRODUCTNOTE:

				Intent intent = new Intent(NoteActivity.this, ProductGroup.class);
				intent.putExtra("iscomefromjob", true);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				break;
			}
			break;

		case R.id.btnBack:
			JobGroup.group.back();
			break;

		case R.id.imgHome:
			JobGroup.group.finish();
			break;

		case R.id.btnEmail:
			switch (noteCate) {
			case Global.TEXTNOTE:
				sendMPEmail("");
				break;

			case Global.AUDIONOTE:
				sendAudioMPEmail();
				break;
			case Global.HOURNOTE:
				
				// The hour mail is built by HourLogDialog, which hands it back through
				// hourLogListener.
				HourLogDialog hourLogDialog=new HourLogDialog(this,currentProject);
				hourLogDialog.setListener(hourLogListener);
				hourLogDialog.show();
						
				break;
			case Global.PICTURENOTE:
				
				sendPictureEmail();
				break;
			case Global.COLOURNOTE:

				sendColorEmail();
				break;
			case Global.PRODUCTNOTE:
				sendProductsEmail();
				break;
			}
			break;
		}
	}
	/**
	 * The object must be an Intent; any other type throws ClassCastException when it is cast.
	 */
	WebListener hourLogListener=new WebListener() {
		
		@Override
		public void getObject(Object object) {
			
			startActivity(Intent.createChooser((Intent)object, "Send mail..."));
		}
	};
	/**
	 * Rows are drawn from the outer notes list and category. getItem returns null and getItemId
	 * returns 0, so taps are handled only by the listeners set on each row.
	 */
	public class NoteListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			Global.logInfo(TAG + "getCount - ");
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			Global.logInfo(TAG + "getItem - ");
			return null;
		}

		@Override
		public long getItemId(int position) {
			Global.logInfo(TAG + "getItemId - ");
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so each row's
			// listeners hold only its own position.
			final LinearLayout cell = (LinearLayout) inflater.inflate(R.layout.note_list_item_layout, null);
			ImageView imgIcon = (ImageView) cell.findViewById(R.id.imgIcon);
			final TextView txtNoteName = (TextView) cell.findViewById(R.id.txtName);
			final TextView txtNoteDate = (TextView) cell.findViewById(R.id.txtDate);
			final TextView txtProdQty = (TextView) cell.findViewById(R.id.txtProdQty);
			final ImageView imgEdit = (ImageView) cell.findViewById(R.id.imgEdit);

			final ImageView imgDel = (ImageView) cell.findViewById(R.id.imgDelete);

			try {

				// If parsing fails, the date view keeps its layout text, and the rest of the row
				// is still filled.
				String fDate = notes.get(position).createAt;
				// Hour notes keep the date the user picked, products have none; the others store
				// epoch milliseconds.
				if (noteCate != Global.HOURNOTE && noteCate != Global.PRODUCTNOTE) {
					fDate = new SimpleDateFormat("dd.MM yyyy HH:mm").format(new Date(Long.parseLong(fDate)));
				}
				txtNoteDate.setText(fDate);
			} catch (Exception e) {
				Global.logError(TAG + "getItemId - Exception - " + e.getMessage());
				e.printStackTrace();
			}

			// Each category sets its icon and adjusts fields. Hour rows show the interval and the
			// raw date and hide edit. Colour rows show the colour code in the date view. Product
			// rows show the quantity in place of the date.
			switch (noteCate) {
			case Global.TEXTNOTE:
				imgIcon.setImageDrawable(getResources().getDrawable(R.drawable.text));
				break;

			case Global.AUDIONOTE:
				imgIcon.setImageResource(R.drawable.audio);
				break;
			case Global.HOURNOTE:
				imgEdit.setVisibility(View.GONE);
				final TextView txtInterval = (TextView) cell.findViewById(R.id.txtInterval);
				txtInterval.setVisibility(View.VISIBLE);
				txtInterval.setText(notes.get(position).path);
				txtNoteDate.setText(notes.get(position).createAt);
				imgIcon.setImageResource(R.drawable.stopwatch);
				break;
			case Global.PICTURENOTE:

				imgIcon.setImageResource(R.drawable.landscape);
				break;

			case Global.COLOURNOTE:
				imgIcon.setImageResource(R.drawable.contrast);
				txtNoteDate.setText(notes.get(position).path);
				break;
			case Global.PRODUCTNOTE:
			
				imgIcon.setImageResource(R.drawable.paint_roller);
				txtProdQty.setTextColor(getResources().getColor(R.color.darkGray));
				txtNoteDate.setVisibility(View.GONE);
				imgEdit.setVisibility(View.GONE);
				txtProdQty.setVisibility(View.VISIBLE);
				// A stored quantity of 0 is shown as "1"; the stored value itself is not changed
				// here.
				txtProdQty.setText(""+notes.get(position).productQuantity);
				if(notes.get(position).productQuantity==0)
				{
					txtProdQty.setText("1");
				}
				

				break;
			}
			txtNoteName.setText(notes.get(position).noteName);
			Logger.info(TAG + " malproff Note name "+notes.get(position).noteName);
			// The position is fixed for this row's listeners; after a reload it indexes the new
			// list.
			final int noteIndex = position;
			cell.setClickable(true);
			cell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (noteCate) {
					case Global.TEXTNOTE:

						Intent iT = new Intent(getApplicationContext(), AddTextNote.class);
						iT.putExtra("TYPE", "edit");
						iT.putExtra("project_text", notes.get(noteIndex));
						iT.putExtra("project", currentProject);
						View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(view);
						break;

				
					case Global.AUDIONOTE:
						Intent iA = new Intent(getApplicationContext(), AddAudioNote.class);
						iA.putExtra("TYPE", "edit");
						iA.putExtra("project_audio", notes.get(noteIndex));
						iA.putExtra("project", currentProject);
						View viewA = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewA);
						break;
					case Global.HOURNOTE:
						Intent iH = new Intent(getApplicationContext(), AddHourNote.class);
						iH.putExtra("TYPE", "edit");
						iH.putExtra("project_hour", notes.get(noteIndex));
						iH.putExtra("project", currentProject);
						View viewH = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iH.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewH);
						break;
					case Global.PICTURENOTE:

						Intent iP = new Intent(getApplicationContext(), AddPhotoNote.class);
						iP.putExtra("TYPE", "edit");
						iP.putExtra("project_photo", notes.get(noteIndex));
						iP.putExtra("project", currentProject);
						View viewP = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iP.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewP);
						break;

					case Global.COLOURNOTE:
						Intent iC = new Intent(getApplicationContext(), AddColourNote.class);
						iC.putExtra("TYPE", "edit");
						iC.putExtra("project_color", notes.get(noteIndex));
						iC.putExtra("project", currentProject);
						View viewC = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewC);
						break;
					case Global.PRODUCTNOTE:

						// The product is looked up by the item number kept in the note's projectID
						// field, then opened in ProductActivity inside JobGroup.
						ProductInfo product = mds.getProductByItemNumber(notes.get(noteIndex).projectID);
						Intent iN = new Intent(NoteActivity.this,
								ProductActivity.class);
						iN.putExtra("iscomefromjob", true);
						iN.putExtra("product", product);
						iN.putExtra("project", currentProject);
						View viewN = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iN.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewN);
						break;

					}

				}
			});

			// Each category calls its own delete method. Products pass the item number and the
			// current project id, not the note id.
			imgDel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (noteCate) {
					case Global.TEXTNOTE:
						DeleteNote(notes.get(noteIndex).id);
						break;

					case Global.AUDIONOTE:
						DeleteAudioNote(notes.get(noteIndex).id);

						break;
					case Global.HOURNOTE:
						DeleteHourNote(notes.get(noteIndex).id);
						break;
					case Global.PICTURENOTE:
						DeletePictureNote(notes.get(noteIndex).id);
						break;

					case Global.COLOURNOTE:
						DeleteColourNote(notes.get(noteIndex).id);
						break;
					case Global.PRODUCTNOTE:
						Logger.info("malproffProd id "+notes.get(noteIndex).id);
						DeleteProductNote(notes.get(noteIndex).projectID,
								currentProject.id);
						
						break;

					}

				}
			});

			// There are no hour or product cases, because those rows hide the edit icon.
			imgEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (noteCate) {
					case Global.TEXTNOTE:

						Intent iT = new Intent(getApplicationContext(), AddTextNote.class);
						iT.putExtra("TYPE", "edit");
						iT.putExtra("project_text", notes.get(noteIndex));
						iT.putExtra("project", currentProject);
						View view = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iT.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(view);
						break;

					case Global.AUDIONOTE:
						Intent iA = new Intent(getApplicationContext(), AddAudioNote.class);
						iA.putExtra("TYPE", "edit");
						iA.putExtra("project_audio", notes.get(noteIndex));
						iA.putExtra("project", currentProject);
						View viewA = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iA.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewA);
						break;
					case Global.PICTURENOTE:

						Intent iP = new Intent(getApplicationContext(), AddPhotoNote.class);
						iP.putExtra("TYPE", "edit");
						iP.putExtra("project_photo", notes.get(noteIndex));
						iP.putExtra("project", currentProject);
						View viewP = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iP.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewP);
						break;

					case Global.COLOURNOTE:
						Intent iC = new Intent(getApplicationContext(), AddColourNote.class);
						iC.putExtra("TYPE", "edit");
						iC.putExtra("project_color", notes.get(noteIndex));
						iC.putExtra("project", currentProject);
						View viewC = JobGroup.group.getLocalActivityManager().startActivity("JobberActivity", iC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						JobGroup.group.replaceView(viewC);
						break;

					}

				}
			});

			// The quantity view is visible only on product rows, so only they open this dialog.
			txtProdQty.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					productQuantity = 1;
					final Dialog addProductQuantityDialog = new Dialog(NoteActivity.this);
					addProductQuantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					addProductQuantityDialog.setCancelable(true);
					addProductQuantityDialog.setContentView(R.layout.add_prod_quantity_to_job_dialog_view);

					final EditText edtQuantity = (EditText) addProductQuantityDialog.findViewById(R.id.edtQuantity);
					productQuantity = notes.get(noteIndex).productQuantity;
					Logger.info(TAG+" productQuantity "+productQuantity
							+ " productQuantity " + productQuantity);

					TextView tvLine1 = (TextView) addProductQuantityDialog.findViewById(R.id.tvLine1);
					Button btnIncrease = (Button) addProductQuantityDialog.findViewById(R.id.btnIncrease);
					Button btnDecrease = (Button) addProductQuantityDialog.findViewById(R.id.btnDecrease);
					ImageView closeButton = (ImageView) addProductQuantityDialog.findViewById(R.id.btnClose);
					Button btnAddToJob = (Button) addProductQuantityDialog.findViewById(R.id.btnAddToJob);

					OnClickListener addProdQtyListener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btnClose:
								addProductQuantityDialog.dismiss();
								break;

							// Decrease stops at 1 and increase stops at 999; for example, pressing
							// + at 999 leaves 999. A typed value is not limited this way when
							// saved.
							case R.id.btnDecrease:
								if (productQuantity > 1) {
									productQuantity--;
								} else {
									productQuantity = 1;
								}

								break;
							case R.id.btnIncrease:

								if (productQuantity < 999) {
									productQuantity++;
								} else {
									productQuantity = 999;
								}
								break;

							case R.id.btnAddToJob:
								String value = edtQuantity.getText().toString();
								// An empty or zero entry shows a warning, and the break leaves the
								// switch with nothing saved. The field is then rewritten below
								// with the current working quantity.
								if (value.length() == 0 || Integer.valueOf(value) == 0
										|| Integer.valueOf(value) == 0 || Integer.valueOf(value) == 0) {
									final Dialog alreadyExistsDialog = new Dialog(NoteActivity.this);
									alreadyExistsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									alreadyExistsDialog.setCancelable(true);
									alreadyExistsDialog.setContentView(R.layout.custom_dialog_view);

									TextView line1 = (TextView) alreadyExistsDialog.findViewById(R.id.tvLine1);
									line1.setText(getResources().getString(R.string.product_quantity));

									ImageView closeButton = (ImageView) alreadyExistsDialog.findViewById(R.id.btnClose);

									Button yesButton = (Button) alreadyExistsDialog.findViewById(R.id.btnYes);

									yesButton.setVisibility(Button.GONE);
									closeButton.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											edtQuantity.requestFocus();
											alreadyExistsDialog.dismiss();
										}
									});
									alreadyExistsDialog.show();

									break;
								} else {
									productQuantity = Integer.parseInt(value);
								}

								// The quantity is saved to the database, then the in-memory note
								// is updated, so the row redraws without a reload.
								mds.updateProductNote(currentProject.id, notes.get(noteIndex).projectID, productQuantity);

								notes.get(noteIndex).productQuantity = productQuantity;
								noteAdapter.notifyDataSetChanged();
								addProductQuantityDialog.dismiss();
								break;
							}
							// After any button, the field shows productQuantity with the cursor at
							// the end. The +/- buttons therefore change the working value, not the
							// typed text: typing 7 with a working 3 and pressing + shows 4.
							edtQuantity.setText(Integer.toString(productQuantity));
							edtQuantity.setSelection(edtQuantity.getText().length());

						}
					};

					btnAddToJob.setOnClickListener(addProdQtyListener);

					closeButton.setOnClickListener(addProdQtyListener);

					btnDecrease.setOnClickListener(addProdQtyListener);

					btnIncrease.setOnClickListener(addProdQtyListener);
					tvLine1.setText(getString(R.string.already_exists));

					// The dialog opens showing the note's stored quantity, with the cursor placed
					// after it.
					edtQuantity.setText(Integer.toString(productQuantity));
					edtQuantity.setSelection(edtQuantity.getText().length());

					addProductQuantityDialog.show();

				}

			});

			// The row is returned with its listeners bound to this position.
			return cell;
		}
	}

}
