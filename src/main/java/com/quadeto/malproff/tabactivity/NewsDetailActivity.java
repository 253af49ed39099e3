/*
 * Reads messageId, hasMessage and the notification flag from the launch intent, then adds the
 * library's message layout to the container and sets up its WebView only when hasMessage is true.
 * onResume registers the update receiver and posts a fallback that sends an update with
 * numberOfMessage 0 if no broadcast has arrived by the library timeout. The receiver then loads
 * the message, waiting and retrying while it is missing, and finishes the activity if there is
 * nothing to show. Opening a message marks it read and cancels its notification in the background.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melrerel.MelrerelClientException;
import com.melrerel.MelrerelManager;
import com.melrerel.inbox.Message;
import com.melrerel.inbox.Update;
import com.melrerel.utils.Utils;
import com.quadeto.malproff.R;

import java.sql.SQLException;

import org.json.JSONException;

/**
 * Shows one inbox message's link in a WebView. The message opens only after an
 * MELREREL_INBOX_UPDATE broadcast, real or sent by the timeout. Without hasMessage it reports a
 * push open and finishes.
 */
public class NewsDetailActivity extends Activity {
	LinearLayout layoutContainer;

	/**
	 * URLs with this prefix are handed to an external VIEW intent instead of the WebView, and load
	 * errors on them do not show the error panel.
	 */
	protected static final String MARKET_URL = "market://";

	WebView webView = null;
	ProgressBar progressBar = null;
	RelativeLayout errorMessage = null;

	private boolean hasMessage = false;

	private long messageId;
	private Message message;
	private boolean mOpenedFromNotification = false;
	/**
	 * Set by the receiver and read by the delayed runnable in onResume to decide whether to send
	 * the fallback broadcast. It is never reset, so once a broadcast has arrived, later resumes
	 * send no fallback.
	 */
	protected boolean broadcastReceived = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsitem);

		bindComponents();
		init();
		addListeners();
	}

	private void bindComponents() {
		layoutContainer = (LinearLayout) findViewById(R.id.layout_container);
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			mOpenedFromNotification = bundle
					.getBoolean("OPENED_FROM_NOTIFICATION");
			// getLong and getBoolean return 0 and false for missing keys, so a launch without
			// these extras takes the no-message path in onResume.
			messageId = bundle.getLong("messageId");
			hasMessage = bundle.getBoolean("hasMessage");

		}

		LayoutInflater mInflater = this.getLayoutInflater();
		RelativeLayout inboxLayout = (RelativeLayout) mInflater.inflate(
				MelrerelManager.getResourceId("inbox_message"), null);

		if (inboxLayout != null) {
			webView = (WebView) inboxLayout.findViewById(MelrerelManager
					.getResourceId("inbox_message_webview"));
		}

		// Without hasMessage the inflated layout is never added, so nothing but the base layout
		// shows before onResume closes the activity.
		if (webView != null && hasMessage) {
			
			progressBar = (ProgressBar) inboxLayout.findViewById(MelrerelManager
					.getResourceId("inbox_message_progress_bar"));
			errorMessage = (RelativeLayout) inboxLayout.findViewById(MelrerelManager
					.getResourceId("inbox_message_error_message"));
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			webView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					WebView mWebView = (WebView) v;

					// Back on key-down steps through WebView history and finishes only at its
					// start; returning true consumes the key event.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (mWebView.canGoBack()) {
								mWebView.goBack();
							} else {
								NewsDetailActivity.this.finish();
							}
							return true;
						}
					}

					return false;
				}
			});

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean processed = false;

					if (url.startsWith(MARKET_URL)) {
						loadMarketUrl(url);
						processed = true;
					} else {
						view.loadUrl(url);
					}

					return processed;
				}

				private void loadMarketUrl(String url) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						NewsDetailActivity.this.startActivity(intent);
					} catch (Exception e) {
						Utils.DebugException(e);
					}
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					
					super.onPageFinished(view, url);
					
					if(progressBar != null)
						progressBar.setVisibility(View.GONE);
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if(!failingUrl.startsWith(MARKET_URL)) {
						Utils.Debug("InboxMessage error, error code:"+errorCode);
						super.onReceivedError(view, errorCode, description, failingUrl);
						showErrorMessage();
					}
				}

			});
			
			if(mOpenedFromNotification) {
				Utils.Debug("Launch message data load for push inbox messasge");
				new Update().execute("Regular");
			}
			
			layoutContainer.addView(inboxLayout);
		}
	}
	
	private void addListeners() {
	}
	
	private void showErrorMessage() {
		Utils.Debug("showErrorMessage: launched");
		
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorMessage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		try {
			if (hasMessage)
				unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Utils.DebugException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (hasMessage) {
			try {
				// Registration here and unregistration in onPause are both conditioned on
				// hasMessage, so the two calls stay paired.
				registerReceiver(broadcastReceiver, new IntentFilter(
						"MELREREL_INBOX_UPDATE"));
				
				//Protect against a missing broadcast event by starting a timer to close the activity if the broadcast is not received in the timeout
				Handler handler = new Handler();
				// The Handler made on the main thread runs this after the library timeout; the
				// synthetic update still makes the receiver run, which then opens the message if
				// it is stored or closes the screen.
				handler.postDelayed(new Runnable() {
				       @Override
				       public void run() {
				    	   if(!broadcastReceived) {
				    		   Intent intent = new Intent("MELREREL_INBOX_UPDATE");
				    		   intent.putExtra("numberOfMessage", 0);
				    		   MelrerelManager.getContext().sendBroadcast(intent);
				    	   }
				       }
				}, MelrerelManager.getAppInboxMessageTimeout());
				
			} catch (Exception e) {
				Utils.DebugException(e);
			}
		} else {
			try {
				Utils.Debug("onResume: message not opened id=" + messageId
						+ " hasMessage=" + hasMessage);
				// Starts the push-open report on a background task, and the finally block closes
				// the screen whether or not reporting could be started.
				reportDevicePushOpen(messageId);
			} catch (Exception e) {
				Utils.DebugException(e);
			} finally {
				close(null);
			}
		}
	}
	
	/**
	 * Queries the message, and while it is null sleeps getMessageLoadWait ms and queries again, up
	 * to getMessageLoadTries times; with 3 tries and 500 ms, a missing message delays the result
	 * by up to 1.5 s. It returns true only when a non-deleted message with a non-empty link was
	 * loaded. A found, non-deleted message is marked read even when its link is empty.
	 */
	private boolean openInboxMessage() {
		boolean retVal = false;
		int try_cnt = 0;

		Utils.Debug("InboxMessage: openning using message ID "+ messageId);
		try {
			message = (Message) MelrerelManager.getHelper().getMessageDao()
					.queryForId(messageId);
			// Without a WebView nothing is retried or loaded and false is returned, so the
			// receiver closes the activity.
			if(webView != null) {
				while(message == null && try_cnt < MelrerelManager.getMessageLoadTries()) {
					try {
						Thread.sleep(MelrerelManager.getMessageLoadWait());
					} catch (InterruptedException e) {
						Utils.Debug("openInboxMessage error: failed to sleep while waiting to isReady()");
						Utils.DebugException(e);
					}
					try_cnt++;
					Utils.Debug("openInboxMessage: retrieving message "+try_cnt);
					message = (Message) MelrerelManager.getHelper().getMessageDao().queryForId(messageId);
				}
				
				if(message != null && !message.isDeleted()) {
					String url = message.getLink();
					Utils.Debug("openInboxMessage: open url = "+url);
					markMessageAsReadWrap();
					if(url != null && url.length() > 0) {
						retVal = true;
						webView.loadUrl(url);
					}
				} else {
					if(message == null)
						Utils.Debug("openInboxMessage: message "+messageId+" not opened because it is null");
					else
						Utils.Debug("openInboxMessage: message "+messageId+" not opened because it is deleted");
				}
				
			}
		} catch (SQLException e) {
			Utils.DebugException(e);
		}
		
		return retVal;
	}
	
	private void reportDevicePushOpen(final long messageId) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					MelrerelManager.getClient().reportDevicePushOpen(messageId);
				} catch (MelrerelClientException e) {
					Utils.Debug("reportDevicePushOpen: error reporting message " + messageId);
					Utils.DebugException(e);
				} catch (JSONException e) {
					Utils.Debug("reportDevicePushOpen: error reporting message " + messageId);
					Utils.DebugException(e);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * The View parameter is ignored; every caller here passes null.
	 */
	public void close(View view) {
		this.finish();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceived = true;
			
			// A zero messageId, the default when the extra is missing, closes the screen without
			// opening anything, as does a false result from openInboxMessage.
			if(NewsDetailActivity.this.hasMessage && NewsDetailActivity.this.messageId != 0) {
				if(!openInboxMessage()) {
					try {
						close(null);
					} catch (Exception e) {
						Utils.DebugException(e);
					}
				}
			} else {
				Utils.Debug("onReceive: message not opened because id="+messageId+" hasMessage="+hasMessage);
				try {
					close(null);
				} catch (Exception e) {
					Utils.DebugException(e);
				}
			}
		}
	};

	/**
	 * Marking the message read and cancelling its notification run off the main thread; the
	 * notification id cancelled is messageId narrowed to int.
	 */
	private void markMessageAsReadWrap() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				markMessageAsRead();
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) NewsDetailActivity.this.getSystemService(ns);
				mNotificationManager.cancel((int)messageId);
				return null;
			}
		}.execute();
	}
	
	/**
	 * Loads the message again and changes only an unread one, so reopening a read message sends no
	 * second action report for its group id. Any failure, including a null message, is caught and
	 * logged.
	 */
	private void markMessageAsRead() {
		if(messageId <= 0) {
			Utils.Debug("markMessageAsRead: invalid messageID "+messageId);
		} else {
			
			try {
				Message message = (Message) MelrerelManager.getHelper().getMessageDao().queryForId(messageId);
				
				if(!message.isRead()) {
					message.setRead(true);
					MelrerelManager.getHelper().getMessageDao().update(message);
					MelrerelManager.getClient().reportDeviceMessageActionOpen(message.getGroupId());
				}
			} catch (Exception e) {
				Utils.Debug("markMessageAsRead: problem marking message as read "+messageId);
				Utils.DebugException(e);
			} 
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back always finishes and skips WebView history; the WebView's key listener handles
		// history when it gets the key.
		try {
			close(null);
		} catch (Exception e) {
			Utils.DebugException(e);
		}
	}
}
