/*
 * Sets up process-wide state when the app starts, tears it down when it ends, and keeps the app's
 * language fixed to a stored preference. onCreate copies and opens the database, hands it to
 * Utils, and starts push notifications. It also broadcasts a sync request when no sync is recorded
 * or the last one predates the server update time. Finally it loads the new-customer plist from
 * the network or, offline, from assets; both sources feed newcustomerListener, which parses the
 * XML and stores its string values in PreferenceData. onConfigurationChanged and setLocale apply
 * the locale chosen from preferences, and onTerminate reverses the start-up steps.
 */
package com.quadeto.malproff.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.melrerel.Melrerel;
import com.quadeto.malproff.R;
import com.quadeto.malproff.melrerel.MelrerelConfiguration;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.web.HttpGET;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MalProffApplication extends Application {

	private static final String TAG = "MalProffApplication - ";
	private static final String TESTFLIGHT_APP_TOKEN = "YOUR_TESTFLIGHT_APP_TOKEN";
	/**
	 * Static handle to the application, set in the constructor and again in onCreate, and returned
	 * by getContext for code that has no Context of its own.
	 */
	public static Context mContext;
	
	public MalProffApplication() {
		mContext = this;
	}
	
	@Override
    public void onCreate() { 
    	super.onCreate();
    	
    	Global.logInfo(TAG + "onCreate - ");
    	
    	mContext = this;
    	
    	// The database is copied and opened before anything else so that later code can reach it
    	// through Utils.getDataSource. onTerminate closes this same instance with closeOnce.
    	MalProffDataSource ds = new MalProffDataSource(this);
		ds.copyDatabase();
		ds.openOnce();
		Utils.setDataSource(ds);
		
		/** Melrerel - Push notification */
		Melrerel.Setup(this, new MelrerelConfiguration());
		Melrerel.onStart();
    	
		long lastSyncedTimeStamp = PreferenceData.getLastSyncedTimeStamp(mContext);
    	// Sync starts if the stored timestamp is 0, or if the last sync is before the server's
    	// fixed update time and that time has already passed. With an update time of 1000 and now
    	// at 2000, a last sync of 500 triggers it and 1500 does not. An update time later than now
    	// also prevents it unless the timestamp is 0.
    	if((lastSyncedTimeStamp == 0) || !((lastSyncedTimeStamp >= PreferenceData.serverUpdateFixedTime()) || (PreferenceData.serverUpdateFixedTime() >= Calendar.getInstance().getTimeInMillis()))){
	    	Intent intent = new Intent().setAction("com.quadeto.malproff.sync.start");
	        sendBroadcast(intent);
    	}else{
    		System.out.println("Synced : from MalProffApplication : "+getString(R.string.will_update_tomorrow));
    	}    	
    	
    	if(Utils.isNetworkConnected(MalProffApplication.this)){
			
			// The downloaded text reaches newcustomerListener.getObject, the same handler the
			// offline branch calls directly.
			HttpGET get = new HttpGET(mContext);
			get.setWebListener(newcustomerListener);
			get.setProgressDialog("Please wait...", false);
			get.execute(Global.newCustomerPList);
			
		}else{
			
			// offline: fall back to the bundled copy of the plist
			try {
			    // Lines are joined without their line breaks before being handed to the parser.
			    BufferedReader is = new BufferedReader(new InputStreamReader(getAssets().open("newcustomer.plist")));
			    StringBuffer sb = new StringBuffer("");
			    String l;
			    
			    while ((l = is.readLine()) != null) {
			        sb.append(l);
			    }
			    is.close();
			    String data = sb.toString();
			    newcustomerListener.getObject(data);
			    
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		Locale locale = getLocaleFromPref();
		// The stored language is forced onto the new configuration before super runs, so a system
		// change does not replace the app's chosen locale.
		overwriteConfigurationLocale(newConfig, locale);
		
		super.onConfigurationChanged(newConfig);
	}
    
    public void loadLanguage(Context con) {
		// Starts from the device default, which a stored language code replaces. Only the part
		// before "_" becomes the locale, so "nb_NO" gives "nb" and "en_GB" gives "en".
		String language_code = Locale.getDefault().toString();

		
		int langcode = PreferenceData.getCurrentLanguage(this);
		
		if(langcode == Global.LAG_CODE_NORWEGIAN)
			language_code = "nb_NO";
		else if(langcode == Global.LAG_CODE_ENGLISH)
			language_code = "en_GB";
		else if(langcode == Global.LAG_CODE_POLISH)
			language_code = "pl_PL";
		else
			Utils.setLanguageLocale(Locale.getDefault().toString(), this);
		
		Resources res = con.getResources();
	    // Change locale settings in the app.
	    DisplayMetrics dm = res.getDisplayMetrics();
	    android.content.res.Configuration conf = res.getConfiguration();
	    conf.locale = new Locale(language_code.split("_")[0]);
	    res.updateConfiguration(conf, dm);
	}
    
    public void setLocale(){
    	
    	Locale locale = getLocaleFromPref();
    	Configuration config = getBaseContext().getResources().getConfiguration();
    	
    	overwriteConfigurationLocale(config, locale);
    }
    
    private void overwriteConfigurationLocale(Configuration config, Locale locale){
    	
    	config.locale = locale;
    	getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
    
    /**
     * Maps the stored language code to a locale, falling back to the device default. As a side
     * effect it also makes that locale the JVM default, so later Locale.getDefault calls return
     * it.
     */
    private Locale getLocaleFromPref(){
    	
    	Locale locale = Locale.getDefault();
    	
		int langCode = PreferenceData.getCurrentLanguage(this);
		
		if(langCode == Global.LAG_CODE_NORWEGIAN){
			locale = new Locale("nb", "NO");
		}
		else if(langCode == Global.LAG_CODE_ENGLISH){
			locale = new Locale("en", "GB");
		}
		else if(langCode == Global.LAG_CODE_POLISH){
			new Locale("pl_PL");
			locale = new Locale("pl", "PL");
		}
		else{
			Utils.setLanguageLocale(Locale.getDefault().toString(), this);
		}
    	
		Locale.setDefault(locale);
		
		return locale;
    }
    
    @Override
    public void onTerminate() {
    	super.onTerminate();
    	
    	Global.logInfo(TAG + "onTerminate - ");
    	
    	// Broadcasts the sync stop action, stops push notifications and closes the database opened
    	// in onCreate.
    	Intent stopSyncIntent = new Intent();
     	stopSyncIntent.setAction("com.quadeto.malproff.sync.stop");
     	sendBroadcast(stopSyncIntent);
     	
     	/** Melrerel - Push notification */
     	Melrerel.onStop();
     	
     	/** DB connection...its was opened by openOnce() method */
     	Utils.getDataSource().closeOnce();
    }
    
    /**
     * Parses the plist text with external entity expansion turned off; if parsing fails, the error
     * is logged and nothing is stored. Every dict element, nested ones included, is visited in
     * document order. The first five string descendants of each are saved as URL, field 1, field
     * 2, field 3 and field 3 content, so a later dict overwrites an earlier one.
     */
    WebListener newcustomerListener = new WebListener() {
		
		@Override
		public void getObject(Object obj) {
			if(obj != null && obj instanceof String){
				String response = (String)obj;
				
				Global.logInfo(TAG + "newcustomerListener - getObject - response - " + response);
				Document doc = null;
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// do not resolve external entities in downloaded XML
				dbf.setExpandEntityReferences(false);
				try {
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// parser does not support these features
				}
				
				try {
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					
					is.setCharacterStream(new StringReader(response));
			        doc = db.parse(is); 
				} catch (ParserConfigurationException e) {
					Global.logError(TAG + "Error occured while parsing configuration. Message: " + e.getMessage());
					e.printStackTrace();
				} catch (SAXException e) {
					Global.logError(TAG + "Error occured while sax. Message: " + e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					Global.logError(TAG + "Error occured while io. Message: " + e.getMessage());
					e.printStackTrace();
				}
				
				if (doc == null) {
					return;
				}
				
				NodeList nodelist = doc.getElementsByTagName("dict");
				Global.logInfo(TAG + "newcustomerListener - getObject - length - " + nodelist.getLength());
				
				for (int i = 0; i < nodelist.getLength(); i++) {
					
					Node node = nodelist.item(i);
					
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) nodelist.item(i);
						NodeList nodekey = e.getElementsByTagName("key");
						
						NodeList nodestring = e.getElementsByTagName("string");
						
						Global.logInfo(TAG + "newcustomerListener - getObject - nodestring - length - " + nodestring.getLength());
						
						// A missing string gives null from item, which getElementValue turns into
						// "". A dict with three strings therefore stores "" for field 3 and for
						// its content.
						PreferenceData.setNewCustomerURL(getApplicationContext(), getElementValue(nodestring.item(0)));
						PreferenceData.setNewCustomerField1(getApplicationContext(), getElementValue(nodestring.item(1)));
						PreferenceData.setNewCustomerField2(getApplicationContext(), getElementValue(nodestring.item(2)));
						PreferenceData.setNewCustomerField3(getApplicationContext(), getElementValue(nodestring.item(3)));
						PreferenceData.setNewCustomerField3Content(getApplicationContext(), getElementValue(nodestring.item(4)));
					}
				}
			}
		}
	};
	
	/**
	 * Returns the value of the first text child, or "" for a null node or one without text
	 * children, so <string>abc</string> gives "abc".
	 */
	private String getElementValue( Node elem ) 
	{
		Node kid;
		if( elem != null){
			if (elem.hasChildNodes()){
				for( kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling() ){
					if( kid.getNodeType() == Node.TEXT_NODE  ){
						return kid.getNodeValue();
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Reads the text of the first element named str under item, or "" when there is none.
	 */
	private String getValue( Element item, String str )
	{   
		Global.logInfo(TAG + "getValue - Element - " + item+" String - "+str);
	    NodeList n = item.getElementsByTagName(str);
	    Global.logInfo(TAG + "getValue - n length - " + n.getLength());
	    
	    return this.getElementValue( n.item(0) );
	}
	
	public static Context getContext(){
		return mContext;
	}
}
