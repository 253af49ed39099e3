package com.quadeto.malproff;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrerel.Melrerel;
import com.melrerel.Inbox;
import com.quadeto.malproff.app.MalProffApplication;
import com.quadeto.malproff.dialog.CustomDialog;
import com.quadeto.malproff.dialog.ExistingCustomerDialog;
import com.quadeto.malproff.dialog.FeedbackDialog;
import com.quadeto.malproff.dialog.NewCustomerDialog;
import com.quadeto.malproff.dialog.ShowCustomerCardDialog;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.userguide.UserGuideActivity;

import net.simonvt.widget.MenuDrawer;

/**
 * @FileName : MainActivity.java
 * @Description : This activity represents the menu of the application.
 * 					
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity - ";
	
	/**
	 * This will be used to set the islastfilterfromcategory variable i.e. when user searches the from
	 * category then this value. When we search a product by barcode etc from home screen then we will set DB_FILTER_UNKOWN.
	 */
	public static final int DB_FILTER_CATEGORY = 1000;
	public static final int DB_FILTER_UNKOWN = 2000;
	
	private ImageView btnEng,btnNor,btnPol,btnNews; 
	
	private Button btnNewCustomer,btnExstCustomer,btnScanProduct,btnProducter,
					btnStores,btnProjecter,btnFeedback,btnUserGuide,btnShowCustomerCard;

	Bitmap qrCodeBitmap = null;
	LinearLayout layoutNewCustomer ;
	int dimension;
	ImageView imageInbox;
	TextView labelMessageCount ;
	Handler messagecount = new Handler();
	Dialog customerDialog ;
	
	MalProffDataSource mds = null;
	String path = "";
	
	/**
	 * This method is used to initialize the activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.main_layout_new);
	    
	    // initialize the data source object
	    mds = Utils.getDataSource();
	    
	    // initialize the button listener.
		initControls();
		// init the controls and other objects.
		init();
		 
		animateButton();
	}
		
	private void animateButton(){
		
		// One pass fades in over 1000 ms. REVERSE with 3 repeats gives four passes (in, out, in,
		// out), about 4.02 s in all with the 20 ms offset.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
	    anim.setDuration(1000); //You can manage the time of the blink with this parameter
	    anim.setStartOffset(20);
	    anim.setRepeatMode(Animation.REVERSE);
	    anim.setRepeatCount(3);//repeat 3 times
	    findViewById(R.id.btnMenuDrawer).startAnimation(anim);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This method is used to initialize the buttons from xml and also Textview, LinearLayout and ImageView controls.
	 * And also added the listener of the buttons to this class.
	 */
	public void initControls(){
		
		btnPol = (ImageView) findViewById(R.id.btnPol);
		btnNor = (ImageView)findViewById(R.id.btnNor);
		btnEng = (ImageView)findViewById(R.id.btnEng);
		btnNews = (ImageView)findViewById(R.id.btnNews);
		
		btnNewCustomer = (Button) findViewById(R.id.btnNewCustomer);
		btnExstCustomer = (Button) findViewById(R.id.btnExstCustomer);
		btnScanProduct = (Button) findViewById(R.id.btnScanProduct);
		btnProducter = (Button) findViewById(R.id.btnProducter);
		btnStores = (Button) findViewById(R.id.btnStores);
		btnProjecter = (Button) findViewById(R.id.btnProjecter);
		btnFeedback = (Button) findViewById(R.id.btnFeedback);
		btnUserGuide = (Button) findViewById(R.id.btnUserGuide);
		btnShowCustomerCard = (Button) findViewById(R.id.btn_showcustomercard);
		layoutNewCustomer = (LinearLayout) findViewById(R.id.layout_newcustomer);
		labelMessageCount = (TextView)findViewById(R.id.label_message_cout);
		imageInbox = (ImageView)findViewById(R.id.btnNews);
		
		btnPol.setOnClickListener(this);
		btnNor.setOnClickListener(this);
		btnEng.setOnClickListener(this);
		btnNews.setOnClickListener(this);
		
		btnNewCustomer.setOnClickListener(this);
		btnExstCustomer.setOnClickListener(this);
		btnScanProduct.setOnClickListener(this);
		btnProducter.setOnClickListener(this);
		btnStores.setOnClickListener(this);
		btnProjecter.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnUserGuide.setOnClickListener(this);
		btnShowCustomerCard.setOnClickListener(this);
		imageInbox.setOnClickListener(this);
		
		// this is from the base class.
		findViewById(R.id.btnMenuDrawer).setOnClickListener(this);
	}

	/**
	 * This method is used to initialize other object and also check is 
	 * there any flag for first time user access or not?
	 * If yes then just start the user guide activity.
	 */
	public void init(){
		
		// set the customer card layout.
		setCustomerCardLayout();
		
		// Multiplies before dividing, so integer division truncates only once: a width of 720
		// gives 2880 / 8 = 360.
		dimension = Utils.getScreenWidth(this)*4/8;
		
		// if application accessed for the first time
		// then start the guide activity for user.
		if (PreferenceData.getFirstTimeAccess(this)) {
			// The guide opens on top of the menu, which stays in the back stack behind it.
			Intent userGuideIntent = new Intent().setClass(this,
					UserGuideActivity.class);
			startActivity(userGuideIntent);
		}
	} 
	
	/**
	 * It will have code for getting unread message count of the inbox.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		// Runs once per resume, one second later. onPause removes it, so it never fires while the
		// activity is paused.
		messagecount.postDelayed(runable, 1000);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause(){
		
		super.onPause();
		
		// If the menu drawers are expanded then close the drawers.
		int state = menuDrawer.getDrawerState();
		int rightstate = rightmenuDrawer.getDrawerState();
		if (state == MenuDrawer.STATE_OPEN
				|| state == MenuDrawer.STATE_OPENING) {
			menuDrawer.closeMenu();
		} else if (rightstate == MenuDrawer.STATE_OPEN
				|| rightstate == MenuDrawer.STATE_OPENING) {
			rightmenuDrawer.closeMenu();
		}	
		messagecount.removeCallbacks(runable);
	}

	/**
	 * This function is used to check whether user has given the details about the customer or not.
	 * If yes then it just change the UI by making New Customer button as Show Customer Card button.
	 */
	private void setCustomerCardLayout(){
		
		// Both card and ID must be stored. An empty string still counts as stored, since only null
		// is checked.
		if (PreferenceData.getCustomerCARD(this) != null
				&& PreferenceData.getCustomerID(this) != null) {
			
			// The card button and the new-customer layout are never visible together.
			btnShowCustomerCard.setVisibility(View.VISIBLE);
			layoutNewCustomer.setVisibility(View.GONE);
		
		} else {
			
			btnShowCustomerCard.setVisibility(View.GONE);
			layoutNewCustomer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On all other button click of the application any operation will get
	 * performed.
	 */
	@Override
	public void onClick(View v) {
		
		// Ids not handled here, such as btnMenuDrawer, fall through to BaseActivity.onClick.
		switch (v.getId()) {
			
			case R.id.btnFeedback:
				
				FeedbackDialog feedbackdialog = new FeedbackDialog(this);
				feedbackdialog.show();
				break;	
				
				
			case R.id.btnGuide:
				
				Intent intent = new Intent(this,UserGuideActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
				break;
				
				
			// Here and in the two cases below, the language preference is written before the user
			// confirms. Closing the dialog leaves it stored; only OK calls setLocale and finishes
			// the menu.
			case R.id.btnNor:
				
				// set the current language in preference for making the language dynamic.
				PreferenceData.setCurrentLanguage(this,Global.LAG_CODE_NORWEGIAN);
				
				// show the dialog for language change.
				showLangChngDialog("nb_NO");
				break;
				
				
			case R.id.btnEng:
				
				// set the current language in preference for making the language dynamic.
				PreferenceData.setCurrentLanguage(this,Global.LAG_CODE_ENGLISH);
				
				// show the dialog for language change.
				showLangChngDialog("en_GB");
				break;
				
				
			case R.id.btnPol:
				
				// set the current language in preference for making the language dynamic.
				PreferenceData.setCurrentLanguage(this,Global.LAG_CODE_POLISH);
				
				// show the dialog for language change.
				showLangChngDialog("pl_PL");
				break;
				
				
			case R.id.btnNewCustomer:
				
				NewCustomerDialog dialog = new NewCustomerDialog(this);
				dialog.setDialogListener(dislogsussess);
				dialog.show();
				break;
			
				
			case R.id.btnExstCustomer:
			
				// show the existing customer dialog.
				ExistingCustomerDialog existingcustomerdialog = new ExistingCustomerDialog(this);
				existingcustomerdialog.setActivityListener(existingDoneListener);
				existingcustomerdialog.show();
				break;			
				
			case R.id.btn_showcustomercard:
				
				// show the customer card details dialog.
				ShowCustomerCardDialog showcustomer = new ShowCustomerCardDialog(this);
				showcustomer.setEditListener(showcustomerlistner);
				showcustomer.show();
				break;
				
				
			case R.id.btnUserGuide:
				
				Intent userguideActivity = new Intent(this, UserGuideActivity.class);
				startActivity(userguideActivity);
				break;
				
				
		     // hadle the other button click from base class.
		     default:
		    	 super.onClick(v);
		  	break;
		}
	}
	
	/**
	 * when new customer succesfully added then this function will get called.
	 * Just show the success message alert.
	 */ 
	WebListener dislogsussess = new WebListener() {
		
		@Override
		public void getObject(Object obj) {
			
			CustomDialog customdialog = new CustomDialog(MainActivity.this,MainActivity.this.getString(R.string.newcustomersuccessmessage));
			customdialog.show();
		}
	};
	
	/**
	 * When existing user has been cuccessfully loaded then this function called.
	 * Which just change the UI display from New customer button to Show customer card button.
	 */
	WebListener existingDoneListener = new WebListener() {
		
		@Override
		public void getObject(Object obj) {
			
			// obj is ignored; the layout is rebuilt from the stored preferences.
			setCustomerCardLayout();
		}
	};
	
	/**
	 * Called from the show customer card dialog; opens the existing customer dialog.
	 */
	WebListener showcustomerlistner = new WebListener() {
		
		@Override
		public void getObject(Object obj) {
			
			// Reuses existingDoneListener, so editing from the card dialog refreshes the menu the
			// same way.
			ExistingCustomerDialog existingcustomerdialog = new ExistingCustomerDialog(MainActivity.this);
			
			// set the done listener for existing customer dialog.
			existingcustomerdialog.setActivityListener(existingDoneListener);
			existingcustomerdialog.show();
		}
	};
	
	/**
	 * This method is used to open a confirm dialog of the language change.
	 * @param langValue : language value to pass new language code.
	 */
	public void showLangChngDialog(final String langValue) {
		
		final Dialog chngLangDialog = new Dialog(this);
		chngLangDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back dismisses it like the close button, and setLocale is not called.
		chngLangDialog.setCancelable(true);
		chngLangDialog.setContentView(R.layout.language_change_dialog);
		ImageView closeButton = (ImageView) chngLangDialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chngLangDialog.dismiss();
			}
		});
		Button btnOk = (Button) chngLangDialog.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((MalProffApplication) getApplication()).setLocale();

				chngLangDialog.dismiss();
				
				// The menu is finished, not restarted, after the new locale is set.
				MainActivity.this.finish();
			}
		});
		chngLangDialog.show();
	}
	
	/**
	 * This method is used to open the inbox(Message Receiving application).
	 * @param view
	 */
	public void openInbox(View view){
		
		Global.logInfo(TAG + "openInbox - ");	
		Intent intent = new Intent(this,Inbox.class);
		// An Inbox already in the task is brought to the top, with the activities above it closed,
		// rather than stacked again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}	
	
	/**
	 * This runnable is posted one second after resume
	 * and gets the number of unread messages of the inbox.
	 * It displays the number on the message count label.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {

			// The Handler is created with this activity on the UI thread, so views can be updated
			// here. A count of zero or less hides the label, but its text is still set.
			int count = Melrerel.getUnreadMessages();
			Global.logInfo("MainActivity - onResume - count - "+count);
			if(count > 0){
				labelMessageCount.setVisibility(View.VISIBLE);
			}
			else{
				labelMessageCount.setVisibility(View.GONE);
			}
			labelMessageCount.setText(String.valueOf(count));
		}
	};
}
