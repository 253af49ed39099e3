/*
 * Lets the user attach a titled picture to the current project, either as a new picture note or by
 * editing an existing one. init reads the intent extras (TYPE, project_photo, PATH, project) to
 * choose edit or new mode and to preview any starting image. Tapping the image opens a dialog that
 * starts a gallery pick or a camera capture, and onActivityResult turns the result into a file
 * path stored in the shared path field and shows it. Saving writes the title, path and project id
 * through the data source and then steps back in JobGroup.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.PictureNoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddPhotoNote extends CustomTabActivity implements OnClickListener {

	private ImageView imgPhoto;
	private EditText etTitle;

	MalProffDataSource mds = null;
	NoteInfo noteinfo = new NoteInfo();

	/**
	 * init fills isEdit, id and path, and the save branch of onClick reads them; each successful
	 * pick or capture also replaces path.
	 */
	private boolean isEdit;
	private String id;
	private String path;
	/**
	 * Request codes for startActivityForResult: this screen launches 0 and 1, while 12 and 13 are
	 * only matched in onActivityResult, which reads NoteActivity's URI for 12.
	 */
	public static final int PICK_FROM_CAMERA_ADD_PHOTO_NOTE = 1;
	public static final int PICK_FROM_GALLERY_ADD_PHOTO_NOTE = 0, PICK_FROM_GALLERY_NOTE_ACTIVITY = 13,
			PICK_FROM_CAMERA_NOTE_ACTIVITY = 12;
	/**
	 * Set just before the camera starts; the camera result handler reads the image from this URI
	 * rather than from the returned intent.
	 */
	private Uri fileUri;

	private String mImagePath;
	ProjectInfo currentProject = null;
	private TextView tvTitle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.addphoto_note_layout);
		init();
	}
	@Override
	public void onBackPressed() {
		// Both Back and a finished Save come through here, so leaving either way empties the
		// chosen path.
		path="";
		JobGroup.group.back();
	}
	private void init() {
		setJobs();
		showhideBottom(View.GONE);
		mds = Utils.getDataSource();
		tvTitle=(TextView)findViewById(R.id.txtTitle);
		tvTitle.setText(getString(R.string.pictures));
		tvTitle.setBackgroundDrawable(null);
		etTitle = (EditText) findViewById(R.id.etTitle);
		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.imgHome).setOnClickListener(this);
		findViewById(R.id.imgPhoto).setOnClickListener(this);
		Bundle data = getIntent().getExtras();
		String type = "";
		if (data != null) {
			if (data.containsKey("TYPE")) {
				type = data.getString("TYPE");
			}
			
			if (data.containsKey("project_photo")) {
				noteinfo = (NoteInfo) data.getSerializable("project_photo");
			}

			if (data.containsKey("PATH")) {
				path = data.getString("PATH");
			}
			if(data.containsKey("project")){
				currentProject=(ProjectInfo)data.getSerializable("project");
			}
		}
		Logger.info("malproffImage path " + path);
		// type stays empty when no TYPE extra is given, so only an explicit edit request enters
		// edit mode, and there the note's stored path overrides any PATH extra.
		if (type != null && type.equalsIgnoreCase("edit")) {
			isEdit = true;

			String title = noteinfo.noteName;
			path = noteinfo.path;
			id = noteinfo.id;
			if (title != null && title.length() > 0) {
				etTitle.setText(title);
			}
			
			if(path!=null && path.length()>0){
				setOptimizedBitMap(imgPhoto, path);
			}
		}else{
			// New notes preview a PATH extra, such as the one the code 12 and 13 branches of
			// onActivityResult pass in; a blank or all-space path shows nothing.
			if (path != null && path.trim().length() > 0) {
				setOptimizedBitMap(imgPhoto, path);
			}
		}
	}
	BitmapFactory.Options bmOptions;

	/**
	 * Decodes the file twice: first only its bounds, then a subsampled bitmap so a large photo
	 * shrinks toward 500 pixels per side. For a 3000x2000 photo, min(6, 4) = 4, so the decoder
	 * keeps about one pixel in four per axis and gives 750x500. Images under 500 pixels on a side
	 * give 0, which BitmapFactory treats as 1.
	 */
	private void setOptimizedBitMap(ImageView imgView, String path) {
		// Get the dimensions of the bitmap
		bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / 500, photoH / 500);

		// Decode the scaled-down image into a Bitmap
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
		imgView.setImageBitmap(bitmap);

	}

	/**
	 * Shows a cancelable chooser dialog with no title; each button dismisses it after starting its
	 * activity, and the close icon only dismisses it.
	 */
	public void PhotoNote() {
		final Dialog noteDialog = new Dialog(this);
		noteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		noteDialog.setCancelable(true);
		noteDialog.setContentView(R.layout.photoselecterdialog);

		final ImageView imgClose = (ImageView) noteDialog.findViewById(R.id.imgClose);
		final Button btnGallery = (Button) noteDialog.findViewById(R.id.btnGallery);
		final Button btnCamera = (Button) noteDialog.findViewById(R.id.btnCamera);
		btnGallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picked image comes back as a URI in the result intent and is handled under
				// PICK_FROM_GALLERY_ADD_PHOTO_NOTE.
				Intent galleryIntent = new Intent(Intent.ACTION_PICK);
				galleryIntent.setType("image/*");
				startActivityForResult(Intent.createChooser(galleryIntent, "Albums"),
						PICK_FROM_GALLERY_ADD_PHOTO_NOTE);
				noteDialog.dismiss();
			}
		});

		btnCamera.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The capture target must be set before launching the camera, because the camera
				// case of onActivityResult reads the picture back from fileUri.
				File output = getOutputMediaFile();
				// Without mounted storage there is no file for the camera to write to.
				if (output == null) {
					noteDialog.dismiss();
					return;
				}
				fileUri = Uri.fromFile(output);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(cameraIntent, PICK_FROM_CAMERA_ADD_PHOTO_NOTE);
				noteDialog.dismiss();
			}
		});

		imgClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				noteDialog.dismiss();
			}
		});

		noteDialog.show();
	}

	/**
	 * Resolves a content URI to a file path by querying its MediaStore DATA column and reading the
	 * first row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Returns null when external storage is not mounted.
	 */
	private File getOutputMediaFile() {

		String sdState = android.os.Environment.getExternalStorageState();
		File imageFileFolder = null;
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = android.os.Environment.getExternalStorageDirectory();

			// Pictures go into the folder named by Logger.logDir at the root of external storage,
			// which is created on first use.
			imageFileFolder = new File(sdDir, Logger.logDir);
		}
		if (imageFileFolder == null) {
			return null;
		}
		if (!imageFileFolder.exists()) {
			imageFileFolder.mkdirs();
		}
		
		// The timestamp has one-second resolution, so names take the form yyyyMMdd_HHmmss_.png and
		// two captures within the same second share a file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		File imageFileName = new File(imageFileFolder, timeStamp + "_" + ".png");

		return imageFileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, leaving path and the preview unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case PICK_FROM_GALLERY_ADD_PHOTO_NOTE:

				try {
					Uri selectedMediaUri = data.getData();
					if (selectedMediaUri.toString().startsWith("file:///")) {
						mImagePath = selectedMediaUri.getPath();
					} else {
						mImagePath = getPath(selectedMediaUri);
					}
					path = mImagePath;

					// This full-size decode is shown first and then replaced at once by the
					// subsampled one from setOptimizedBitMap.
					Bitmap bi = BitmapFactory.decodeFile(mImagePath);
					imgPhoto.setImageBitmap(bi);
					setOptimizedBitMap(imgPhoto, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case PICK_FROM_CAMERA_ADD_PHOTO_NOTE:

				try {
					Uri selectedMediaUri = fileUri;
					if (selectedMediaUri.toString().startsWith("file:///")) {
						mImagePath = selectedMediaUri.toString();
					} else {
						mImagePath = getPath(selectedMediaUri);
					}
					// The saved path is the plain file path from fileUri.getPath(), while
					// mImagePath keeps the full URI string.
					path = fileUri.getPath();

					Bitmap bit = BitmapFactory.decodeFile(path);
					imgPhoto.setImageBitmap(bit);
					setOptimizedBitMap(imgPhoto, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case PICK_FROM_CAMERA_NOTE_ACTIVITY:
				
				try {
					// Results for codes 12 and 13 open a new AddPhotoNote in the JobGroup's local
					// activity manager with the picture path and the current project. Starting it
					// under the id JobberActivity with FLAG_ACTIVITY_CLEAR_TOP and then replacing
					// the group's view swaps the screen that is shown.
					Intent intent= new Intent(getApplicationContext(), AddPhotoNote.class);
					// The capture location is read from NoteActivity's static fileUri rather than
					// from this screen's own fileUri.
					intent.putExtra("PATH", NoteActivity.fileUri.getPath());
					intent.putExtra("project", currentProject);
					LocalActivityManager mLocalActivityManager = JobGroup.group.getLocalActivityManager();
					Window window = mLocalActivityManager.startActivity("JobberActivity",
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					View view = window.getDecorView();
					JobGroup.group.replaceView(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case PICK_FROM_GALLERY_NOTE_ACTIVITY:
				{
				Uri selectedMediaUri = data.getData();
				String path;
				if (selectedMediaUri.toString().startsWith("file:///")) {
					path = selectedMediaUri.getPath();
				} else {
					path = getPath(selectedMediaUri);
				}
				mImagePath = path;

				Intent intent = new Intent(getApplicationContext(), AddPhotoNote.class);
				intent.putExtra("PATH", mImagePath);
				intent.putExtra("project", currentProject);
				LocalActivityManager mLocalActivityManager = JobGroup.group.getLocalActivityManager();
				Window window = mLocalActivityManager.startActivity("JobberActivity",
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View view = window.getDecorView();
				JobGroup.group.replaceView(view);
				}
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgPhoto:
			PhotoNote();
			break;

		case R.id.btnSave:
			// Failures in hideKeyboard are printed so that they cannot stop the save.
			try{
				hideKeyboard();
			}catch(Exception e){
				e.printStackTrace();
			}
			String strTitle = etTitle.getText().toString();
			// A title of only spaces is rejected with a toast; otherwise the note is stored with
			// the untrimmed text.
			if (strTitle != null && strTitle.trim().length() <= 0) {
				
				Toast.makeText(getApplicationContext(), "Please enter title.",
						Toast.LENGTH_LONG).show();
				
			} else {
				PictureNoteInfo noteInfo = new PictureNoteInfo();
				noteInfo.pic_title = strTitle;
				noteInfo.pic_picturepath = path;
				// currentProject comes from the project extra. Editing calls update with the id
				// saved by init, and a new note calls add.
				noteInfo.pic_projectrowid = currentProject.id;
				try {
					if (isEdit) {
						noteInfo.pic_id = id;
						mds.updatePictureNote(noteInfo);
					} else {
						mds.addPictureNote(noteInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Storage exceptions are only printed, so the screen navigates back whether or not
				// the write succeeded.
				onBackPressed();
			}
			break;

		case R.id.btnBack:

			onBackPressed();
			break;

		case R.id.imgHome:
			// Home finishes the whole JobGroup instead of stepping back one screen.
			JobGroup.group.finish();
			break;
		}
	}

}
