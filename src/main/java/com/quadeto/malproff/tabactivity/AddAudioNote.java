/*
 * Records, plays back and saves an audio note for a project, either new or opened for editing.
 * init reads the intent extras, and in edit mode it takes outputFile and id from the passed note.
 * Record toggles between starting a recording into a fresh timestamped file and dropping it. Stop
 * ends the recorder and its timer, Play plays outputFile with a countdown, and Save stops any
 * recording before storing an AudioNoteInfo through the data source. recorder, outputFile, timer,
 * time and readyToRecord are shared by these handlers, and all UI changes run on the UI thread.
 */
package com.quadeto.malproff.tabactivity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.library.AudioNoteInfo;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.NoteInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AddAudioNote extends CustomTabActivity implements View.OnClickListener{

	/**
	 * Non-null only while a recording runs; Stop and a failed start set it back to null, and the
	 * Record handler reads that to tell whether startRecording worked.
	 */
	private MediaRecorder recorder;

	private Button btnSave,btnRecord, btnPlay, btnStop;
	private TextView tvTitle, tvTime;
	private EditText etTitle;
	/**
	 * Seconds shown in tvTime: counted up while recording and down during playback, changed only
	 * inside Runnables run on the UI thread.
	 */
	private int time = 0;
	/**
	 * Replaced by a new Timer each time recording or playback starts, because a java.util.Timer
	 * cannot schedule tasks once it has been cancelled.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private File outputFile;
	private String id;
	/**
	 * Created with the activity on the main thread, so Runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();
	private boolean isEdit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		super.setContentView(R.layout.audionote);
		init();
	}
	
	@Override
	public void onBackPressed() {
		JobGroup.group.back();
	}
	
	MalProffDataSource mds = null;
	NoteInfo noteinfo = new NoteInfo();
	
	private void init()
	{
		setJobs();
		showhideBottom(View.GONE);
		
		mds = Utils.getDataSource();
		
		tvTitle = (TextView) findViewById(R.id.txtTitle);
		tvTitle.setText(getString(R.string.audionote));
		tvTitle.setBackgroundDrawable(null);
		
		tvTime = (TextView) findViewById(R.id.tvTime);
		btnRecord = (Button) findViewById(R.id.btnRecord);
		btnStop = (Button) findViewById(R.id.btnStop);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnSave = (Button) findViewById(R.id.btnSave);
		etTitle = (EditText) findViewById(R.id.etTitle);
		timer = new Timer();
		String type = "";
		// TYPE "edit" selects edit mode, "project_audio" carries the note to edit and "project"
		// carries the project whose id is saved with the note.
		Bundle data = getIntent().getExtras();
		if (data != null) 
		{
			if (data.containsKey("TYPE")) 
			{
				type = data.getString("TYPE");
			}
			if (data.containsKey("project_audio")) 
			{
				noteinfo = (NoteInfo) data.getSerializable("project_audio");
			}
			if (data.containsKey("project")) 
			{
				currentProject = (ProjectInfo)data.getSerializable("project");
			}
			
		}
		
		// The null check covers a TYPE extra stored as null. In edit mode noteinfo.path is the
		// existing recording, so Play and Save work without recording again.
		if (type != null && type.equalsIgnoreCase("edit")) 
		{
			isEdit = true;
			String title = noteinfo.noteName;
			String noteValue = noteinfo.noteValue;
			outputFile = new File(noteinfo.path);
			id = noteinfo.id;
			if (title != null && title.length() > 0) 
			{
				etTitle.setText(title);
			}
		}
		
		setOnClickListener();
	}
	
	private void setOnClickListener()
	{
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.imgHome).setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	/**
	 * MediaRecorder needs source, then format, then encoder and output file before prepare(), and
	 * start() only after prepare(). On a failure the recorder is released and set to null, and
	 * tvTime and the timer are not touched.
	 */
	private void startRecording() {
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(outputFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			
			tvTime.setVisibility(View.VISIBLE);
			// The count restarts at zero for each recording.
			time = 0;
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							time = time + 1;
							
							// Example: time 75 gives min 1 and sec 15, shown as "01:15"; minutes
							// of 10 or more are not padded, so 600 shows "10:00".
							int sec = time % 60;
							int min = time / 60;
							String timeInMinutes = min < 10 ? "0" + min : min
									+ "";
							timeInMinutes += ":"
									+ (sec < 10 ? "0" + sec : sec + "");
							tvTime.setText(timeInMinutes);
						}
					});
				}
			};

			// The first tick comes after one second, so the display reads 00:01 once a full second
			// has been recorded.
			timer.scheduleAtFixedRate(timerTask, 1000, 1000);
		} catch (RuntimeException e) {
			// start() reports a failure as a RuntimeException ("start failed").
			e.printStackTrace();
			recorder.release();
			recorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}
	/**
	 * Plays outputFile once and counts down in tvTime. The caller disables Record and Stop, and
	 * completion, or a file that cannot be played, enables them again.
	 */
	private void playAudio() 
	{
		// Final so that the anonymous listener and control classes below can use it.
		final MediaPlayer mMediaPlayer = new MediaPlayer();
		
		// Every control method except getAudioSessionId is a no-op, and the controller is never
		// attached to a view or shown in this method.
		MediaController mMediaController = new MediaController(this);

		mMediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void seekTo(int pos) {
				
			}
			
			@Override
			public void pause() {
				
			}
			
			@Override
			public boolean isPlaying() {
				return false;
			}
			
			@Override
			public int getDuration() {
				return 0;
			}
			
			@Override
			public int getCurrentPosition() {
				return 0;
			}
			
			@Override
			public int getBufferPercentage() {
				return 0;
			}
			
			@Override
			public boolean canSeekForward() {
				return false;
			}
			
			@Override
			public boolean canSeekBackward() {
				return false;
			}
			
			@Override
			public boolean canPause() {
				return false;
			}

			@Override
			public int getAudioSessionId() {
				return mMediaPlayer.getAudioSessionId();
			}
		});
		
		String audioFile = outputFile.getAbsolutePath();
		
		try {
			mMediaPlayer.setDataSource(audioFile);
			mMediaPlayer.prepare();
		} catch (IOException e) {
			// A missing or unreadable file plays nothing, so no completion comes.
			mMediaPlayer.release();
			btnRecord.setEnabled(true);
			btnStop.setEnabled(true);
			return;
		}

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Ends the countdown, frees the player and gives back the buttons that the Play
				// handler disabled.
				timer.cancel();
				arg0.release();
				btnRecord.setEnabled(true);
				btnStop.setEnabled(true);
			}
		});

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {
				// Starting the player and the countdown is posted to mHandler so that it runs on
				// the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						mMediaPlayer.start();
						timer = new Timer();
						tvTime.setVisibility(View.VISIBLE);
						// Count down from the clip length in seconds
						time = mMediaPlayer.getDuration() / 1000;
						timerTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										int sec = time % 60;
										int min = time / 60;
										String timeInMinutes = min < 10 ? "0"
												+ min : min + "";
										timeInMinutes += ":"
												+ (sec < 10 ? "0" + sec
														: sec + "");
										// Example: a 75 s clip starts at 75, and since the delay
										// is 0 the first tick shows "01:15" at once. Once time
										// goes below 0, Java's remainder keeps the sign of the
										// dividend (-1 % 60 is -1), so the text stays at "00:00".
										if (sec >= 0) {
											tvTime.setText(timeInMinutes);
										}
										time = time - 1;
									}
								});
							}
						};

						timer.scheduleAtFixedRate(timerTask, 0, 1000);

					}
				});
			}

		});
	}
	
	/**
	 * Returns a new file under Logger.logDir on external storage, or null when it is not mounted.
	 * The name is yyyyMMdd_HHmmss followed by "_.3gp", so two recordings in the same second get
	 * the same name.
	 */
	private static File getOutputMediaFile() {
		File imageFileFolder = null;
		String sdState = android.os.Environment
				.getExternalStorageState();
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			File sdDir = android.os.Environment
					.getExternalStorageDirectory();
			imageFileFolder = new File(sdDir, Logger.logDir);
		}
		if (imageFileFolder == null) {
			return null;
		}
		// Create the storage directory if it does not exist
		if (!imageFileFolder.exists()) {
			imageFileFolder.mkdirs();
		}
	

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		
		
		File imageFileName = new File(imageFileFolder, timeStamp + "_" + ".3gp");
		

		return imageFileName;
	}
	
	/**
	 * Filled from the "project" extra; its id becomes the saved note's projectID.
	 */
	ProjectInfo currentProject = null;
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnSave:
			{
				hideKeyboard();
				String title = etTitle.getText().toString();
				// Only an empty title is refused; a title of spaces passes.
				if (title == null || title.length() == 0) 
				{
					Toast.makeText(getApplicationContext(), "Please enter title.", Toast.LENGTH_LONG).show();
				}
				else if (outputFile == null) 
				{
					Toast.makeText(getApplicationContext(), "Please record audio.", Toast.LENGTH_LONG).show();
				}
				else
				{
					// A recording still running is stopped first, which completes its file.
					onClick(btnStop);
					AudioNoteInfo auNote = new AudioNoteInfo();
					auNote.title = title;
					auNote.filepath = outputFile.getAbsolutePath();
					// Links the note to the project that opened this screen.
					auNote.projectID = currentProject.id;
					if (outputFile != null) 
					{
						// Edit mode updates the row under the original id; otherwise a new row is
						// added.
						if (isEdit) 
						{
							auNote.id = id;
							mds.updateAudioNote(auNote);
						}
						else
						{
							mds.addAudioNote(auNote);
						}
						
					}
					JobGroup.group.back();
				}
			}
			break;
		case R.id.btnRecord:
			{
				String text = btnRecord.getText().toString();
				// readyToRecord true means the next press starts a new recording, and the button
				// then reads Delete. The following press stops the recording and clears
				// outputFile, so Save asks for a new recording.
				if (readyToRecord == true) 
				{
					btnRecord.setText(getString(R.string.delete));
					// Play stays disabled while the file is being written.
					btnPlay.setEnabled(false);
					// A new file for each recording; in edit mode this replaces the note's old
					// path, so Save stores the new recording.
					outputFile = getOutputMediaFile();
					if (outputFile != null) 
					{
						startRecording();
					}
					// Set before the check below so that the nested onClick(btnRecord) takes the
					// Delete branch. That branch stops nothing, since recorder is null, then
					// clears outputFile, restores the Record label and enables Play.
					readyToRecord = false;
					// A recording that did not start is dropped as Delete drops one.
					if (recorder == null) 
					{
						onClick(btnRecord);
					}
				}
				else
				{
					// Ends the recording first, so the recorder and timer are released before
					// outputFile is cleared.
					onClick(btnStop);
					outputFile = null;
					btnRecord.setText(getString(R.string.record));
					btnPlay.setEnabled(true);
					readyToRecord = true;
				}		
			}
			break;

		case R.id.btnStop:
		{
			try {
				// With no recorder, Stop still resets the button label, Play and the time display.
				// The timer is only cancelled when a recording was running, so a playback
				// countdown is not touched here.
				if (recorder != null) {
					recorder.stop();
					recorder.reset();
					recorder.release();
					recorder = null;
					if (timer != null) {
						timer.cancel();
					}
				}

				btnPlay.setEnabled(true);
				btnRecord.setText(getString(R.string.record));
				readyToRecord = true;
				tvTime.setText("00:00");
			} catch (Exception e) {

				Logger.info(TAG + "Double time STOP");
				e.printStackTrace();
			}

		}
			break;
		case R.id.btnPlay:
		{
			if (outputFile != null) 
			{
				// Record and Stop stay disabled during playback; playAudio enables them again on
				// completion or when the file cannot be prepared.
				btnRecord.setEnabled(false);
				btnStop.setEnabled(false);
				playAudio();
			}
		}
			break;
		case R.id.btnBack:
			JobGroup.group.back();
			break;
		case R.id.imgHome:
			// Home finishes the whole JobGroup.group, whereas Back only steps back within it.
			JobGroup.group.finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * True when the next Record press starts a new recording; false while the button reads Delete.
	 */
	boolean readyToRecord = true;

}
