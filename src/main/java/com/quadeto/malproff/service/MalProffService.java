/*
 * Keeps the app's local catalogue database in step with a server through a background service that
 * runs a chain of versioned HTTP requests. A runnable posted on a main-thread handler starts each
 * pass. Each web listener hands its response to an AsyncTask, which parses it and upserts rows in
 * one database transaction, and then sends the next request. Each request carries a per-table
 * version kept in the "MalProff" shared preferences, and each sync task raises that version to the
 * highest row version it wrote, so the next request asks from there. Static counters written by
 * the sync tasks let the runnable skip a pass, and a stored last-synced time compared with a
 * server update time decides whether the product and store step runs; store images are downloaded
 * and written as JPEG files under Global.STORE_IMAGE_PATH.
 */
package com.quadeto.malproff.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.quadeto.malproff.R;
import com.quadeto.malproff.library.DeleteDataInfo;
import com.quadeto.malproff.library.DeleteDataList;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.MainCatInfo;
import com.quadeto.malproff.library.MainCatList;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.PreferenceData;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.ProductList;
import com.quadeto.malproff.library.StoreInfo;
import com.quadeto.malproff.library.StoreList;
import com.quadeto.malproff.library.SubCatInfo;
import com.quadeto.malproff.library.SubCatList;
import com.quadeto.malproff.library.SubSubInfo;
import com.quadeto.malproff.library.SubSubList;
import com.quadeto.malproff.library.SupplierInfo;
import com.quadeto.malproff.library.SupplierList;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.listener.WebListener;
import com.quadeto.malproff.log.Logger;
import com.quadeto.malproff.web.HttpGET;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class MalProffService extends Service {

	/**
	 * Created while the service is constructed on the main thread, so the runnable it posts runs
	 * there. It carries the hourly wait, the one-second offline retries and the first pass.
	 */
	Handler productHandler = new Handler();
	private static final String TAG = "MalProffService - ";
	private final IBinder mBinder = new MalProffBinder();
	/**
	 * These counters are static, so every instance shares them, and only the sync tasks write
	 * them. supplierCount starts at -1, so the first run of the runnable can never see all three
	 * as zero and always makes requests.
	 */
	static int productCount = 0;
	static int storeCount = 0;
	static int supplierCount = -1;
	static int deleteCount = -1;
	Context mContext;
	public static final String APP_FOLDER = "Mall Proff";

	/**
	 * Holds every version key. The sync tasks open the same "MalProff" file by name into a local
	 * variable, and getSharedPreferences returns the same instance for the same name within a
	 * process.
	 */
	SharedPreferences preferences;

	@Override
	public void onCreate() {

		Global.logInfo(TAG + "onCreate - ");
		mContext = this;
		preferences = getSharedPreferences("MalProff", MODE_PRIVATE);

		// Seeds the product, store and supplier versions with 1 only when they are absent, so a
		// saved version survives restarts. The category, partner-store and delete keys are never
		// seeded and fall back to the default passed to getInt wherever they are read.
		if (!preferences.contains("productcurrentversion")) {
			Editor editor = preferences.edit();
			editor.putInt("productcurrentversion", 1);
			editor.commit();
		}

		if (!preferences.contains("storecurrentversion")) {
			Editor editor = preferences.edit();
			editor.putInt("storecurrentversion", 1);
			editor.commit();
		}

		if (!preferences.contains("suppliercurrentversion")) {
			Editor editor = preferences.edit();
			editor.putInt("suppliercurrentversion", 1);
			editor.commit();
		}
		// Must stay paired with the unregisterReceiver call in onDestroy. The receiver runs only
		// for broadcasts whose action matches this filter.
		registerReceiver(syncProductReceiver, new IntentFilter(Global.ACTION_SYNC_PRODUCT_TABLE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Global.logInfo(TAG + "onStartCommand - ");
		// The first pass runs one second after start. Later passes are scheduled by the runnable
		// itself, by the listeners, or by the delete task that ends each pass.
		productHandler.postDelayed(runnable, 1 * 1000);
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// this method again and posts a fresh first pass. Each call posts another copy of the
		// runnable, so repeated start commands queue more than one pass.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		Global.logInfo(TAG + "onDestroy - ");
		// Removes every pending post of the runnable, both the hourly wait and the one-second
		// retries. Requests already handed to HttpGET are not affected by this call.
		productHandler.removeCallbacks(runnable);
		unregisterReceiver(syncProductReceiver);
	}

	@Override
	public IBinder onBind(Intent arg0) {

		Global.logInfo(TAG + "onBine - ");
		return mBinder;
	}

	public class MalProffBinder extends Binder {
		/**
		 * Lets a client bound in the same process reach this instance directly. The method is
		 * package-private, so only code in this package can call it.
		 */
		MalProffService getService() {
			return MalProffService.this;
		}
	}
	
	/* wait one hour and check for update once again */
	Runnable runnable = new Runnable() {

		// Example: after a pass where the supplier, product and store responses each held zero
		// rows, all three counts are 0, and this run only waits another hour. The counts change
		// only inside the sync tasks, so while they stay at 0 no request is made from here.
		@Override
		public void run() {

			Global.logInfo(TAG + "runnable - product count - " + productCount
					+ " - store count - " + storeCount + " - supplier count - "
					+ supplierCount);

			if (productCount == 0 && storeCount == 0 && supplierCount == 0) {
				productHandler.postDelayed(runnable, 1000 * 60 * 60);	//for every 1 hour check if there is any update  

			} else {
				if (Utils.isNetworkConnected(getApplicationContext())) {
					String CURVER = "";
					String lang = "";
					// The language picks both the preference key of the stored version and the
					// code placed in the URL; anything other than Norwegian or Polish falls back
					// to English. Each language keeps its own version, read as 1 if that language
					// was never synced.
					int languageCode = PreferenceData
							.getCurrentLanguage(mContext);
					if (languageCode == Global.LAG_CODE_NORWEGIAN) {
						CURVER = "maincatcurverNW";
						lang = "no";
					} else if (languageCode == Global.LAG_CODE_POLISH) {
						CURVER = "maincatcurverPL";
						lang = "pl";
					} else {
						CURVER = "maincatcurverEN";
						lang = "en";
					}

					com.quadeto.malproff.log.Logger.info(TAG
							+ " Maincategory Name" + CURVER + " Number "
							+ preferences.getInt(CURVER, 1));

					// Example: with Polish selected and maincatcurverPL stored as 7, the URL is
					// Global.mainCat1 + "pl" + Global.mainCat2 + "7".
					String url = Global.mainCat1 + lang + Global.mainCat2
							+ preferences.getInt(CURVER, 1);
					System.out.println("My Log : " + url);
					HttpGET httpGet = new HttpGET(getApplicationContext());
					httpGet.setWebListener(mainCatListener);
					httpGet.execute(url);
				} else
					productHandler.postDelayed(runnable, 1 * 1000);
			}
		}
	};

	/**
	 * The chain runs main categories, then sub categories, then sub-sub categories, then
	 * suppliers, then deletes; the delete task's broadcast then runs products, stores and partner
	 * stores. Each listener starts the next request. When the network is down, it hands back to the
	 * runnable and retries after one second. The delete task posts the runnable again an hour later.
	 */
	WebListener mainCatListener = new WebListener() {

		// The sync task is started and the next request is sent at once, without waiting for the
		// task to finish. A non-String result skips the sync but still moves on to sub categories.
		@Override
		public void getObject(Object object) {

			if (object instanceof String) {
				try {
					String response = (String) object;
					Global.logInfo(TAG + "Response - " + response);
					new SyncMainCat().execute(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (Utils.isNetworkConnected(getApplicationContext())) {
				String CURVER = "";
				String lang = "";
				int languageCode = PreferenceData.getCurrentLanguage(mContext);
				if (languageCode == Global.LAG_CODE_NORWEGIAN) {
					CURVER = "subcatcurverNW";
					lang = "no";
				} else if (languageCode == Global.LAG_CODE_POLISH) {
					CURVER = "subcatcurverPL";
					lang = "pl";
				} else {
					CURVER = "subcatcurverEN";
					lang = "en";
				}

				// Built the same way as the main-category URL, but using the language's
				// subcatcurver entry as the version.
				String url = Global.subCat1 + lang + Global.subCat2
						+ preferences.getInt(CURVER, 1);

				HttpGET httpGet = new HttpGET(getApplicationContext());
				httpGet.setWebListener(subCatListener);
				httpGet.execute(url);
			} else
				productHandler.postDelayed(runnable, 1 * 1000);
		}
	};

	/**
	 * Stores sub categories and requests sub-sub categories. As with main categories, a non-String
	 * result still continues the chain.
	 */
	WebListener subCatListener = new WebListener() {

		@Override
		public void getObject(Object object) {

			if (object instanceof String) {
				String response = (String) object;
				Global.logInfo(TAG + "Response - " + response);
				new SyncSubCat().execute(response);
			}

			if (Utils.isNetworkConnected(getApplicationContext())) {
				String CURVER = "";
				String lang = "";
				int languageCode = PreferenceData.getCurrentLanguage(mContext);
				if (languageCode == Global.LAG_CODE_NORWEGIAN) {
					CURVER = "subsubcurverNW";
					lang = "no";
				} else if (languageCode == Global.LAG_CODE_POLISH) {
					CURVER = "subsubcurverPL";
					lang = "pl";
				} else {
					CURVER = "subsubcurverEN";
					lang = "en";
				}

				String url = Global.subSub1 + lang + Global.subSub2
						+ preferences.getInt(CURVER, 1);

				HttpGET httpGet = new HttpGET(getApplicationContext());
				httpGet.setWebListener(subSubCatListener);
				httpGet.execute(url);
			} else
				productHandler.postDelayed(runnable, 1 * 1000);
		}

	};

	/**
	 * Stores sub-sub categories and requests suppliers. The supplier version is one number shared
	 * by all languages, unlike the per-language category versions.
	 */
	WebListener subSubCatListener = new WebListener() {

		@Override
		public void getObject(Object object) {

			if (object instanceof String) {
				String response = (String) object;
				Global.logInfo(TAG + "Response - " + response);
				new SyncSubSub().execute(response);
			}

			if (Utils.isNetworkConnected(getApplicationContext())) {

				String url = Global.supplierByLatestVersionURL
						+ preferences.getInt("suppliercurrentversion", 1);

				HttpGET httpGet = new HttpGET(getApplicationContext());
				httpGet.setWebListener(supplierListener);
				httpGet.execute(url);
			} else
				productHandler.postDelayed(runnable, 1 * 1000);
		}
	};

	/**
	 * Runs store sync, then partner stores, which end the chain.
	 */
	WebListener storeListener = new WebListener() {

		// Partner stores use their own version key, prtnrstrcurrentversion, which defaults to 1
		// and is raised only by SyncPartner.
		@Override
		public void getObject(Object object) {

			if (object instanceof String) {
				String response = (String) object;
				Global.logInfo(TAG + "Response - " + response);
				new SyncStore().execute(response);
			}

			if (Utils.isNetworkConnected(getApplicationContext())) {

				String url = Global.partnerStoreList
						+ preferences.getInt("prtnrstrcurrentversion", 1);

				HttpGET httpGet = new HttpGET(getApplicationContext());
				httpGet.setWebListener(partnerStoreListener);
				httpGet.execute(url);

			} else
				productHandler.postDelayed(runnable, 1 * 1000);
		}
	};

	/**
	 * Starts no further request and posts no runnable. The next pass comes from the hourly post
	 * that the delete task made earlier in the same pass.
	 */
	WebListener partnerStoreListener = new WebListener() {

		@Override
		public void getObject(Object object) {

			if (object instanceof String) {
				String response = (String) object;
				Global.logInfo(TAG + "Response - " + response);
				new SyncPartner().execute(response);
			}
		}
	};

	/**
	 * Stores suppliers and requests the delete list from deletedatacurrentversion, which defaults
	 * to 0 rather than 1. Both the delete request and the offline retry sit inside the String
	 * check, so a non-String result ends the chain here with no retry posted.
	 */
	WebListener supplierListener = new WebListener() {

		@Override
		public void getObject(Object object) {

			if (object instanceof String) {
				String response = (String) object;
				Global.logInfo(TAG + "Response - " + response);
				new SyncSupplier().execute(response);

				if (Utils.isNetworkConnected(getApplicationContext())) {
					String url = Global.deleteAPI
							+ preferences.getInt("deletedatacurrentversion", 0);

					HttpGET httpGet = new HttpGET(getApplicationContext());
					httpGet.setWebListener(deleteProductListener);
					httpGet.execute(url);

				} else
					productHandler.postDelayed(runnable, 1 * 1000);
			}
		}
	};

	/**
	 * Checks the network before the result type. While online, a non-String result starts no
	 * delete task, so onPostExecute never runs, and neither the products broadcast nor the hourly
	 * post happens from this path.
	 */
	WebListener deleteProductListener = new WebListener() {

		@Override
		public void getObject(Object object) {

			if (Utils.isNetworkConnected(getApplicationContext())) {
				if (object instanceof String) {
					String response = (String) object;
					Global.logInfo(TAG + "Delete Response - " + response);
					new DeleteProductAsyncTask().execute(response);
				}
			} else
				productHandler.postDelayed(runnable, 1 * 1000);
		}

	};

	/**
	 * Receives the broadcast DeleteProductAsyncTask sends and runs products, then the stores. The
	 * time stamp it records keeps later passes on the same day from sending that broadcast again.
	 */
	BroadcastReceiver syncProductReceiver = new BroadcastReceiver() {

		// The time stamp is written before the product request is sent. It therefore records when
		// this step started, not whether it succeeded.
		@Override
		public void onReceive(Context context, Intent intent) {

			PreferenceData.setLastSyncedTimeStamp(mContext, Calendar.getInstance().getTimeInMillis());
			HttpGET httpGet = new HttpGET(getApplicationContext());
			httpGet.setWebListener(productListener);
			httpGet.execute(Global.productListByVersion + preferences.getInt("productcurrentversion", 1));
		}
	};

	/**
	 * Sends the store request without a network check and without a String check, so stores are
	 * requested even when the product response failed. Example: storecurrentversion 12 gives
	 * Global.newStoreApi + "?version_no=12".
	 */
	WebListener productListener = new WebListener() {

		@Override
		public void getObject(Object object) {

			if (object instanceof String) {
				String response = (String) object;
				Global.logInfo(TAG + "Response - " + response);
				new SyncProduct().execute(response);
			}

			HttpGET httpGet = new HttpGET(getApplicationContext());
			httpGet.setWebListener(storeListener);
			httpGet.execute(Global.newStoreApi + "?version_no=" + preferences.getInt("storecurrentversion", 1));
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the main thread it is created on. Messages
	 * sent from background sync tasks are therefore handled there, and each DownloadImage task is
	 * executed from the main thread, which is where AsyncTask expects execute to be called.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String url = msg.getData().getString("storeimage");
			new DownloadImage().execute(url);
		}
	};

	/**
	 * Deletes the local rows the server lists as removed. Then, on the main thread, it decides
	 * whether to run the product and store step and schedules the next pass.
	 */
	class DeleteProductAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {
			long lastUpdtedTimeStamp = PreferenceData
					.getLastSyncedTimeStamp(mContext);

			// Example with server update time T = 1000, last sync 900 and now 1200: 900 < 1000 and
			// 1000 < 1200, so the broadcast is sent. The receiver then stores 1200, and a later
			// pass sees 1200 >= 1000 and skips. A stored 0 means never synced, and it always
			// broadcasts.
			if (lastUpdtedTimeStamp != 0) {
				if ((lastUpdtedTimeStamp >= PreferenceData
						.serverUpdateFixedTime())
						|| (PreferenceData.serverUpdateFixedTime() >= Calendar
								.getInstance().getTimeInMillis())) {
					System.out.println("Synced : from MalProffService : "
							+ "ProductTable : "
							+ getString(R.string.will_update_tomorrow));
				} else {
					Intent intent = new Intent();
					// This action string must match the filter registered in onCreate, or
					// syncProductReceiver never runs.
					intent.setAction("com.quadeto.malproff.syncproducttable");
					sendBroadcast(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setAction("com.quadeto.malproff.syncproducttable");
				sendBroadcast(intent);
			}
			// The pass is over: wait one hour and check for update once again.
			productHandler.postDelayed(runnable, 1000 * 60 * 60);
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// params[0] is never null, since the listener only passes a String. Gson returns null
			// for an empty response, and then nothing is deleted and the version stays.
			String response = (String) params[0];
			Gson gson = new Gson();
			DeleteDataList deleteDataList = gson.fromJson(response,
					DeleteDataList.class);
			DeleteDataInfo info;
			String tableName;
			String id;
			String deletedId;

			if (deleteDataList != null) {
				SharedPreferences preferences = getSharedPreferences(
						"MalProff", MODE_PRIVATE);
				// Starts from the stored delete version, 0 if absent, and ends as the highest
				// deletedId seen. Example: stored 40 with rows whose deletedId is 41, 45 and 43
				// saves 45.
				int lastRowVersion = preferences.getInt(
						"deletedatacurrentversion", 0);
				deleteCount = deleteDataList.size();
				Global.logInfo(TAG + "Delete Size - " + deleteCount);
				if (deleteCount > 0) {
					MalProffDataSource ds = Utils.getDataSource();
					// All deletes of the batch share one transaction. They are kept only if
					// setTransactionSuccessful is reached before endTransaction runs in finally.
					ds.beginTransaction();
					try {
						for (int i = 0; i < deleteCount; i++) {
							info = deleteDataList.get(i);
							// Maps the server's type name to a local table and key column,
							// ignoring case; stores and partner_stores both map to storeinfo. An
							// unknown type leaves both names empty and still reaches
							// deleteDataByServer.
							String appTableName = "";
							String appTableColumn = "";
							tableName = info.typeOfData;
							id = info.id;
							if(tableName.equalsIgnoreCase("products")) {
								appTableName = "productinfo";
								appTableColumn = "ITEMNUMBER";
							}
							else if(tableName.equalsIgnoreCase("suppliers")) {
								appTableName = "supplierinfo";
								appTableColumn = "levnr";
							}
							else if(tableName.equalsIgnoreCase("stores") || tableName.equalsIgnoreCase("partner_stores")) {
								appTableName = "storeinfo";
								appTableColumn = "STOREID";
							}
							else if(tableName.equalsIgnoreCase("maincat")) {
								appTableName = "PRODUCTCATEGORY";
								appTableColumn = "CATEGORYKEY";
							}
							else if(tableName.equalsIgnoreCase("subcat")) {
								appTableName = "SUBGROUP";
								appTableColumn = "HG";
							}
							else if(tableName.equalsIgnoreCase("sub_subcat")) {
								appTableName = "SUBSUBGROUP";
								appTableColumn = "sub_subcat_id";
							}
							ds.deleteDataByServer(appTableName, appTableColumn, id);
							deletedId = info.deletedId;
							// A non-numeric deletedId throws here. The catch then skips
							// setTransactionSuccessful, so endTransaction rolls back every delete
							// in this batch and the version is not saved.
							int rvNumber = Integer.parseInt(deletedId);
							if (lastRowVersion < rvNumber) {
								lastRowVersion = rvNumber;
							}
						}
						// Reached only when every row in the loop succeeded. A failed batch
						// therefore keeps the old version and is requested again on the next pass.
						Editor editor = preferences.edit();
						editor.putInt("deletedatacurrentversion", lastRowVersion);
						editor.commit();
						ds.database.setTransactionSuccessful();
					} catch (Exception e) {
						Global.logError(TAG + "Error message: "
								+ e.getMessage());
						e.printStackTrace();
					} finally {
						ds.database.endTransaction();
					}
				}
			}

			return null;
		}

	}

	/**
	 * Upserts the main categories of the current language and raises that language's version. A
	 * response equal to the text "Could not connect: 1045" is skipped entirely, and so is a null
	 * parse result.
	 */
	class SyncMainCat extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String response = (String) params[0];

			if (!response.equals("Could not connect: 1045")) {
				Gson gson = new Gson();
				MainCatList mainCatList = gson.fromJson(response,
						MainCatList.class);
				MainCatInfo info;
				String catName;
				String catKey;
				// Every row is written as level 1. languageId follows the branch below: 2 for
				// Norwegian, 3 for Polish and 1 otherwise.
				int level = 1;
				int languageId = 1;
				String CURVER = "";
				int languageCode;
				if (mainCatList != null) {
					SharedPreferences preferences = getSharedPreferences(
							"MalProff", MODE_PRIVATE);
					// The language is read here at run time. Its key has to be the same one the
					// runnable used for the URL, so that the raised version belongs to the
					// language that was requested.
					languageCode = PreferenceData
							.getCurrentLanguage(mContext);
					if (languageCode == Global.LAG_CODE_NORWEGIAN) {
						CURVER = "maincatcurverNW";
						languageId = 2;
					} else if (languageCode == Global.LAG_CODE_POLISH) {
						CURVER = "maincatcurverPL";
						languageId = 3;
					} else {
						CURVER = "maincatcurverEN";
						languageId = 1;
					}

					// Example: stored 5 with rows at versions 3, 8 and 6 saves 8. The stored
					// version never goes down.
					int lastRowVersion = preferences.getInt(CURVER, 1);
					Global.logInfo(TAG + "Size - " + mainCatList.size());
					if (mainCatList.size() > 0) {
						MalProffDataSource ds = Utils.getDataSource();
						ds.beginTransaction();
						try {
							for (int i = 0; i < mainCatList.size(); i++) {
								info = mainCatList.get(i);
								ContentValues mainCategoryVal = new ContentValues();
								catName = info.catName;
								catKey = info.catKey;
								mainCategoryVal.put(
										"CATEGORYNAME", catName);
								mainCategoryVal.put("CATEGORYKEY",
										catKey);
								mainCategoryVal.put(
										"CATEGORYLEVEL", level);
								mainCategoryVal.put(
										"LANGUAGEID",
										languageId);
								ds.addOrUpdateMainCategory(mainCategoryVal,
										String.valueOf(languageId), catKey);
								String rv = info.row_version_number;
								// A non-numeric row version throws. The catch and finally below
								// then roll back the whole batch and leave the stored version
								// unchanged.
								int rvNumber = Integer.parseInt(rv);
								if (lastRowVersion < rvNumber)
									lastRowVersion = rvNumber;
							}
							Editor editor = preferences.edit();
							editor.putInt(CURVER, lastRowVersion);
							editor.commit();
							ds.database.setTransactionSuccessful();
						} catch (Exception e) {
							Global.logError(TAG + "Malproff Error message: "
									+ e.getMessage());
							e.printStackTrace();
						} finally {
							ds.database.endTransaction();
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Follows the same flow as SyncMainCat for sub categories. Each row carries the main category
	 * id as HG, the sub category id as UG, the name, the language and the raw version string.
	 */
	class SyncSubCat extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String response = (String) params[0];

			if (!response.equals("Could not connect: 1045")) {
				Gson gson = new Gson();
				SubCatList subCatList = gson.fromJson(response,
						SubCatList.class);
				SubCatInfo info;
				String mainCatId;
				String subGroupName;
				String subCatId;
				String rv;
				int languageId = 1;
				String CURVER = "";
				int languageCode;
				if (subCatList != null) {
					SharedPreferences preferences = getSharedPreferences(
							"MalProff", MODE_PRIVATE);
					languageCode = PreferenceData
							.getCurrentLanguage(mContext);
					if (languageCode == Global.LAG_CODE_NORWEGIAN) {
						CURVER = "subcatcurverNW";
						languageId = 2;
					} else if (languageCode == Global.LAG_CODE_POLISH) {
						CURVER = "subcatcurverPL";
						languageId = 3;
					} else {
						CURVER = "subcatcurverEN";
						languageId = 1;
					}

					int lastRowVersion = preferences.getInt(CURVER, 1);
					Global.logInfo(TAG + "Size - " + subCatList.size());
					if (subCatList.size() > 0) {
						MalProffDataSource ds = Utils.getDataSource();
						ds.beginTransaction();
						try {
							for (int i = 0; i < subCatList.size(); i++) {
								info = subCatList.get(i);
								ContentValues subCategoryVal = new ContentValues();
								mainCatId = info.mainCatId;
								subCatId = info.subCatId;
								subGroupName = info.subCatName;
								rv = info.row_version_number;
								subCategoryVal.put("HG", mainCatId);
								subCategoryVal.put("UG", subCatId);
								subCategoryVal.put("NAVN",
										subGroupName);
								subCategoryVal.put(
										"LANGUAGEID",
										languageId);
								subCategoryVal.put("VERSION", rv);
								ds.addOrUpdateSubCategory(subCategoryVal,
										String.valueOf(languageId), mainCatId, subCatId);
								// A non-numeric version here rolls back every sub category of this
								// response, and the stored version is not raised.
								int rvNumber = Integer.parseInt(rv);
								if (lastRowVersion < rvNumber)
									lastRowVersion = rvNumber;
							}
							Editor editor = preferences.edit();
							editor.putInt(CURVER, lastRowVersion);
							editor.commit();
							ds.database.setTransactionSuccessful();
						} catch (Exception e) {
							Global.logError(TAG + "Error message: "
									+ e.getMessage());
							e.printStackTrace();
						} finally {
							ds.database.endTransaction();
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Follows the same flow for sub-sub categories. Each row is identified by its main, sub and
	 * sub-sub ids together with the language id passed to addOrUpdateSubSubCategory.
	 */
	class SyncSubSub extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String response = (String) params[0];

			if (!response.equals("Could not connect: 1045")) {
				Gson gson = new Gson();
				SubSubList subsubCatList = gson.fromJson(response,
						SubSubList.class);
				SubSubInfo info;
				String mainCatId;
				String subGroupName;
				String subCatId;
				String rv;
				String subSubCatId;
				int languageId = 1;
				String CURVER = "";
				int languageCode;
				if (subsubCatList != null) {
					SharedPreferences preferences = getSharedPreferences(
							"MalProff", MODE_PRIVATE);
					languageCode = PreferenceData
							.getCurrentLanguage(mContext);
					if (languageCode == Global.LAG_CODE_NORWEGIAN) {
						CURVER = "subsubcurverNW";
						languageId = 2;
					} else if (languageCode == Global.LAG_CODE_POLISH) {
						CURVER = "subsubcurverPL";
						languageId = 3;
					} else {
						CURVER = "subsubcurverEN";
						languageId = 1;
					}

					int lastRowVersion = preferences.getInt(CURVER, 1);
					Global.logInfo(TAG + "Size - " + subsubCatList.size());
					if (subsubCatList.size() > 0) {
						MalProffDataSource ds = Utils.getDataSource();
						ds.beginTransaction();
						try {
							for (int i = 0; i < subsubCatList.size(); i++) {
								info = subsubCatList.get(i);
								ContentValues subCategoryVal = new ContentValues();
								mainCatId = info.mainCatId;
								subCatId = info.subCatId;
								subSubCatId = info.subSubCatId;
								subGroupName = info.subCatName;
								rv = info.row_version_number;
								subCategoryVal.put("maincat_id",
										mainCatId);
								subCategoryVal.put("subcat_id",
										subCatId);
								subCategoryVal.put("sub_subcat_id",
										subSubCatId);
								subCategoryVal.put("cat_name",
										subGroupName);
								subCategoryVal.put(
										"LANGUAGEID",
										languageId);
								subCategoryVal.put("VERSION", rv);
								ds.addOrUpdateSubSubCategory(subCategoryVal,
										String.valueOf(languageId), mainCatId, subCatId,
										subSubCatId);
								int rvNumber = Integer.parseInt(rv);
								if (lastRowVersion < rvNumber)
									lastRowVersion = rvNumber;
							}
							Editor editor = preferences.edit();
							editor.putInt(CURVER, lastRowVersion);
							editor.commit();
							ds.database.setTransactionSuccessful();
						} catch (Exception e) {
							Global.logError(TAG + "Error message: "
									+ e.getMessage());
							e.printStackTrace();
						} finally {
							ds.database.endTransaction();
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Parses with JSONArray and StoreInfo.parseStoreList instead of Gson. A JSONException is only
	 * printed and leaves storeJsonArray null for the parser.
	 */
	class SyncStore extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			System.out.println("My Test : ===");
			String response = (String) params[0];
			JSONArray storeJsonArray = null;
			try {
				storeJsonArray = new JSONArray(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StoreList storeList = StoreInfo
					.parseStoreList(storeJsonArray, mContext);
			StoreInfo info;
			String city;
			String monThu;
			String fri;
			String address;
			String storeId;
			String phoneNumber;
			String imageUrl;
			String imagePath;
			String postNumber;
			String place;
			String email;
			String showOpeningHoursButton;
			String openingHoursPopupContent;
			String typeName;
			String rv;
			String setAsMyStore;

			if (storeList != null) {
				SharedPreferences preferences = getSharedPreferences(
						"MalProff", MODE_PRIVATE);
				int lastRowVersion = preferences.getInt("storecurrentversion", 1);
				// Set even for an empty list, so a pass with no store rows leaves 0 for the
				// runnable until SyncPartner overwrites it.
				storeCount = storeList.size();
				Global.logInfo(TAG + "Size - " + storeList.size());
				if (storeList.size() > 0) {
					MalProffDataSource ds = Utils.getDataSource();
					ds.beginTransaction();
					try {
						// Clears the store table before writing the new list. This happens inside
						// the transaction, so a list that fails part way keeps the old rows, and
						// only when the list is non-empty, so an empty response keeps them too.
						ds.deleteStoreData();
						for (int i = 0; i < storeList.size(); i++) {
							info = storeList.get(i);
							ContentValues storeVal = new ContentValues();
							storeId = info.storeID;
							city = info.City;
							monThu = info.Mon;
							fri = info.Fri;
							phoneNumber = info.phoneNumber;
							address = info.address;
							postNumber = info.postNumber;
							place = info.place;
							email = info.email;
							showOpeningHoursButton = info.showOpenHoursButton;
							// Concatenating with "" turns a null content into the text "null".
							openingHoursPopupContent = "" + info.openHoursPopupContent;
							imageUrl = info.store_image;
							
							// A download message is sent for every store, even one with a null
							// image URL; DownloadImage skips null or empty URLs. The download runs
							// outside this transaction, so a rolled-back batch can still have
							// written image files.
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("storeimage", info.store_image);
							msg.setData(b);
							downloadHandler.sendMessage(msg);
							imagePath = "";
							// Example: an image URL ending in images/a.jpg gives STORE_IMAGE_PATH
							// + "/a.jpg", the same name saveImage writes. Only null is guarded
							// here: an empty URL, or one without a slash, makes substring(-1)
							// throw, which rolls back the whole store list, including the clear.
							if(info.store_image != null)
								imagePath = Global.STORE_IMAGE_PATH + info.store_image.substring(info.store_image.lastIndexOf("/")); 
							typeName = info.store_type_name;
							rv = info.row_version_number;
							setAsMyStore = info.setMyStore;

							Global.logInfo(TAG + "Store Image - " + imagePath);
							storeVal.put("STOREID", storeId);
							storeVal.put("CITY", city);
							storeVal.put("MONTHU", monThu);
							storeVal.put("FRI", fri);
							storeVal.put("PHONENUMBER",
									phoneNumber);
							storeVal.put("ADDRESS", address);
							storeVal.put("POSTNUMBER", postNumber);
							storeVal.put("PLACE", place);
							storeVal.put("EMAIL", email);
							storeVal.put("SHOWOPENINGHOURSBUTTON",
									showOpeningHoursButton);
							storeVal.put("OPENINGHOURSPOPUPCONTENT",
									openingHoursPopupContent);
							storeVal.put("IMAGEURL", imageUrl);
							storeVal.put("IMAGEPATH", imagePath);
							storeVal.put("TYPENAME",
									typeName);
							storeVal.put("ROWVERSIONNUMBER",
									rv);
							storeVal.put("SETASMYSTORE",
									setAsMyStore);
							// The store id used as the upsert key is the same value the delete
							// task matches in the STOREID column.
							ds.addOrUpdateStore(storeVal, storeId);
							int rvNumber = Integer.parseInt(rv);
							if (lastRowVersion < rvNumber)
								lastRowVersion = rvNumber;
						}
						Editor editor = preferences.edit();
						editor.putInt("storecurrentversion", lastRowVersion);
						editor.commit();
						ds.database.setTransactionSuccessful();
					} catch (Exception e) {
						Global.logError(TAG + "Error message: "
								+ e.getMessage());
						e.printStackTrace();
					} finally {
						ds.database.endTransaction();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Writes partner stores into the store table through addOrUpdateStore without clearing it
	 * first, and uses its own version key. It parses with Gson, not JSONArray.
	 */
	class SyncPartner extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String response = (String) params[0];
			Gson gson = new Gson();
			StoreList partnerList = gson.fromJson(response, StoreList.class);
			StoreInfo info;
			String city;
			String monThu;
			String fri;
			String address;
			String storeId;
			String phoneNumber;
			String imageUrl;
			String imagePath;
			String postNumber;
			String place;
			String email;
			String showOpeningHours;
			String openingHours;
			String typeName;
			String rv;
			String setAsMyStore;

			if (partnerList != null) {
				SharedPreferences preferences = getSharedPreferences(
						"MalProff", MODE_PRIVATE);
				int lastRowVersion = preferences.getInt(
						"prtnrstrcurrentversion", 1);
				// Overwrites the storeCount that SyncStore set earlier in the pass, so the
				// runnable sees the partner list size.
				storeCount = partnerList.size();
				Global.logInfo(TAG + "Size - " + partnerList.size());
				if (partnerList.size() > 0) {
					MalProffDataSource ds = Utils.getDataSource();
					ds.beginTransaction();
					try {
						for (int i = 0; i < partnerList.size(); i++) {
							info = partnerList.get(i);
							ContentValues storeVal = new ContentValues();
							storeId = info.storeID;
							city = info.City;
							monThu = info.Mon;
							fri = info.Fri;
							phoneNumber = info.phoneNumber;
							address = info.address;
							postNumber = info.postNumber;
							place = info.place;
							email = info.email;
							showOpeningHours = info.showOpenHoursButton;
							openingHours = ""
									+ info.openHoursPopupContent;
							imageUrl = info.store_image;
							
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("storeimage", info.store_image);
							msg.setData(b);
							downloadHandler.sendMessage(msg);
							
							// Guards blank URLs as well as null, so a store without an image gets
							// an empty IMAGEPATH instead of throwing.
							if (info.store_image != null && info.store_image.trim().length() > 0) {
								imagePath = Global.STORE_IMAGE_PATH
										+ info.store_image
												.substring(info.store_image
														.lastIndexOf("/"));
								Global.logInfo(TAG + "Store Image - "
										+ imagePath);
								storeVal.put("IMAGEPATH",
										imagePath);
							} else {
								imagePath = "";
								storeVal.put("IMAGEPATH", imagePath);
							}
							typeName = info.store_type_name;
							rv = info.row_version_number;
							setAsMyStore = info.setMyStore;
							storeVal.put("STOREID", storeId);
							storeVal.put("CITY", city);
							storeVal.put("MONTHU", monThu);
							storeVal.put("FRI", fri);
							storeVal.put("PHONENUMBER",
									phoneNumber);
							storeVal.put("ADDRESS", address);
							storeVal.put("POSTNUMBER", postNumber);
							storeVal.put("PLACE", place);
							storeVal.put("EMAIL", email);
							storeVal.put("SHOWOPENINGHOURSBUTTON",
									showOpeningHours);
							storeVal.put("OPENINGHOURSPOPUPCONTENT",
									openingHours);
							storeVal.put("IMAGEURL", imageUrl);
							storeVal.put("TYPENAME",
									typeName);
							storeVal.put("ROWVERSIONNUMBER", rv);
							storeVal.put("SETASMYSTORE",
									setAsMyStore);
							ds.addOrUpdateStore(storeVal, storeId);
							int rvNumber = Integer.parseInt(rv);
							if (lastRowVersion < rvNumber)
								lastRowVersion = rvNumber;
						}
						Editor editor = preferences.edit();
						editor.putInt("prtnrstrcurrentversion", lastRowVersion);
						editor.commit();
						ds.database.setTransactionSuccessful();
					} catch (Exception e) {
						Global.logError(TAG + "Error message: "
								+ e.getMessage());
						e.printStackTrace();
					} finally {
						ds.database.endTransaction();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Upserts suppliers keyed by levnr and raises suppliercurrentversion. The first parsed
	 * response moves supplierCount off its starting -1.
	 */
	class SyncSupplier extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String response = (String) params[0];
			Gson gson = new Gson();
			SupplierList supplierList = gson.fromJson(response,
					SupplierList.class);
			SupplierInfo info;
			String levNumber;
			String vendor;
			String online;
			String mail;
			String rv;
			String phone;

			if (supplierList != null) {
				SharedPreferences preferences = getSharedPreferences(
						"MalProff", MODE_PRIVATE);
				int lastRowVersion = preferences.getInt(
						"suppliercurrentversion", 1);
				// Set even when the list is empty, so a pass with no new suppliers leaves 0 for
				// the runnable's skip check.
				supplierCount = supplierList.size();
				Global.logInfo(TAG + "Size - " + supplierList.size());
				if (supplierList.size() > 0) {
					MalProffDataSource ds = Utils.getDataSource();
					ds.beginTransaction();
					try {
						for (int i = 0; i < supplierList.size(); i++) {
							info = supplierList.get(i);
							ContentValues supplierVal = new ContentValues();

							levNumber = info.levNumber;
							vendor = info.vendor;
							online = info.online;
							mail = info.mail;
							rv = info.row_version_number;
							phone = info.telefon;

							supplierVal
									.put("levnr", levNumber);
							supplierVal.put(
									"leverandorer", vendor);
							supplierVal.put("nett", online);
							supplierVal.put("mail", mail);
							supplierVal.put("telephone", phone);
							// The levnr value passed as the key is what the delete task matches
							// for the suppliers type.
							ds.addOrUpdateSupplierInfo(supplierVal, levNumber);

							int rvNumber = Integer.parseInt(rv);
							if (lastRowVersion < rvNumber)
								lastRowVersion = rvNumber;
						}
						Editor editor = preferences.edit();
						editor.putInt("suppliercurrentversion", lastRowVersion);
						editor.commit();
						ds.database.setTransactionSuccessful();
					} catch (Exception e) {
						Global.logError(TAG + "Error message: "
								+ e.getMessage());
						e.printStackTrace();
					} finally {
						ds.database.endTransaction();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Upserts products keyed by item number and raises productcurrentversion. It runs only from
	 * the broadcast step, not on every pass.
	 */
	class SyncProduct extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String response = (String) params[0];
			Gson gson = new Gson();
			ProductList productList = gson.fromJson(response,
					ProductList.class);
			ProductInfo info;
			String itemNumber;
			String ean;
			String mainGroup;
			String productName;
			String levNumber;
			String online;
			String palletRebate;
			String rv;
			String salePrice;
			String size;
			String subGroup;
			String unit;
			String vendor;
			String offer;
			String mail;

			if (productList != null) {
				SharedPreferences preferences = getSharedPreferences(
						"MalProff", MODE_PRIVATE);
				int lastRowVersion = preferences.getInt("productcurrentversion", 1);
				// Set even when the list is empty, so a pass with no new products leaves 0 for the
				// runnable's skip check.
				productCount = productList.size();
				Global.logInfo(TAG + "Size - " + productList.size());
				if (productList.size() > 0) {
					MalProffDataSource ds = Utils.getDataSource();
					ds.beginTransaction();
					try {
						for (int i = 0; i < productList.size(); i++) {
							info = productList.get(i);
							ContentValues productVal = new ContentValues();
							itemNumber = info.itemNumber;
							ean = info.ean;
							mainGroup = info.mainGroup;
							productName = info.productName;
							levNumber = info.levNumber;
							offer = info.offer;
							online = info.online;
							palletRebate = info.palletRebate;
							rv = info.row_version_number;
							salePrice = info.salePrice;
							size = info.size;
							subGroup = info.subGroup;
							unit = info.unit;
							online = info.online;
							vendor = info.vendor;
							mail = info.mail;

							productVal.put("ITEMNUMBER",
									itemNumber);
							productVal.put("EAN", ean);
							productVal.put("MAINGROUP",
									mainGroup);
							productVal.put("NAME", productName);
							productVal.put("LEVNR", levNumber);
							productVal.put("OFFER", offer);
							productVal.put("ONLINE", online);
							productVal.put("PALLETREBATE",
									palletRebate);
							productVal.put("ROWVERSIONNUMBER", rv);
							productVal.put("WHOLESALEPRICE",
									salePrice);
							productVal.put("SUREFACEAREA", size);
							productVal.put("SUBGROUP", subGroup);
							productVal.put("SUBSUBGROUP", info.sub_subGroup);
							productVal.put("UNIT", unit);
							productVal.put("ONLINE", online);
							productVal.put("VENDORS", vendor);
							productVal.put("MAIL", mail);

							// The item number used as the upsert key is the same value the delete
							// task matches in the ITEMNUMBER column for products.
							ds.addOrUpdateProductInfo(productVal, itemNumber);

							int rvNumber = Integer.parseInt(rv);
							if (lastRowVersion < rvNumber)
								lastRowVersion = rvNumber;
						}
						Editor editor = preferences.edit();
						editor.putInt("productcurrentversion", lastRowVersion);
						editor.commit();
						ds.database.setTransactionSuccessful();

					} catch (Exception e) {
						Global.logError(TAG + "Error message: "
								+ e.getMessage());
						e.printStackTrace();
					} finally {
						ds.database.endTransaction();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 into STORE_IMAGE_PATH, replacing any file with the
	 * same name. A null bitmap makes compress throw after FileOutputStream has already created the
	 * file, so a failed download leaves an empty file; the exception is only printed.
	 */
	private void saveImage(Bitmap finalBitmap, String fileName) {

		File myDir = new File(Global.STORE_IMAGE_PATH);
		// mkdirs creates any missing parent folders and does nothing when the folder already
		// exists.
		myDir.mkdirs();
		Random generator = new Random();
		int n = 10000;
		n = generator.nextInt(n);
		File file = new File(myDir, fileName);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one image URL, decodes it with BitmapFactory and saves it under the URL's last path
	 * segment, leading slash included. On a malformed URL, an I/O error or data that does not
	 * decode, bmImg stays null and saveImage is still called.
	 */
	class DownloadImage extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String url = (String) params[0];
			Bitmap bmImg = null;
			// Together with the null check, these tests reject the empty string, so stores without
			// an image make no request and write no file.
			if (url != null && !url.equalsIgnoreCase("") && url.length() > 0) {
				try {
					URL myFileUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileUrl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					bmImg = BitmapFactory.decodeStream(is);

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				Logger.info(TAG + "Store Image Url " + url);
				
				saveImage(bmImg, url.substring(url.lastIndexOf("/")));
			}
			return bmImg;
		}

		@Override
		public void onPostExecute(Object result) {
			if (result != null && result instanceof Bitmap) {
			}
		}
	}
}
