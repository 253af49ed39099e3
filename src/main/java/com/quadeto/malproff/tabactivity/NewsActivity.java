/*
 * Lists inbox messages in a pull-to-refresh list backed by a cursor loader, and opens a detail
 * screen for a tapped row. onCreate builds the list, attaches an adapter with no cursor yet and
 * starts loader 0; onLoadFinished then swaps each new cursor into the adapter, which looks up each
 * row's Message by _id to fill and color the row. Two receivers, registered only between onResume
 * and onPause, drive later changes: an inbox-update broadcast restarts the loader, and a status
 * broadcast carrying a count shows or hides the empty view. Pull-to-refresh and each resume start
 * an Update run.
 */
package com.quadeto.malproff.tabactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.Inbox;
import com.melrerel.inbox.Message;
import com.melrerel.inbox.Update;
import com.melrerel.utils.Utils;
import com.melrerel.widgets.PullToRefreshListView;
import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.NewsGroup;
import com.quadeto.malproff.library.Global;

import java.sql.SQLException;
import java.util.Date;

public class NewsActivity extends CustomTabActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = "NewsActivity - ";

	LinearLayout newsList;

	/**
	 * Created in code rather than from the layout and added to the layout_list container, so the
	 * layout itself holds no list.
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Starts with a null cursor; onLoadFinished and onLoaderReset are the only places its cursor
	 * changes, and openInboxItem reads rows straight from it.
	 */
	private InboxCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.news_layout);

		// bindComponents must run first, because init and SetOnClickListener both use
		// mPullRefreshListView, which it creates.
		bindComponents();
		init();
		SetOnClickListener();
	}

	private void bindComponents() {
		newsList = (LinearLayout) findViewById(R.id.layout_list);

		mPullRefreshListView = new PullToRefreshListView(this);
		newsList.addView(mPullRefreshListView);
	}

	private void init() {

		Global.logInfo(TAG + "init - is ready - "
				+ String.valueOf(Melrerel.isReady()));

		setNews();

		// With autoRequery true, CursorAdapter asks for requeries on content changes; the cursor
		// stays null until the loader delivers one.
		mAdapter = new InboxCursorAdapter(this, null, true);
		mPullRefreshListView.setAdapter(mAdapter);

		// Loader id 0 is the same id the inbox-update receiver restarts, and initLoader reuses an
		// existing loader with that id instead of creating another.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onBackPressed() {
		// Back navigation goes to the NewsGroup host instead of finishing this activity.
		NewsGroup.group.back();
	}

	public void SetOnClickListener() {

		findViewById(R.id.btnBack)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NewsGroup.group.back();
					}
				});

		findViewById(R.id.imgHome)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NewsGroup.group.finish();
					}
				});

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Do work to refresh the list here.
						new GetDataTask().execute();
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter,
							View listview, int position, long id) {

						// Gives the tapped row the pressed colors at once; bindView sets the read
						// or unread colors again the next time this row is bound.
						listview.setBackgroundResource(MelrerelManager
								.getResourceId("inbox_message_pressed_backgound_color"));
						TextView title = (TextView) listview
								.findViewById(MelrerelManager
										.getResourceId("inbox_message_title"));
						TextView description = (TextView) listview
								.findViewById(MelrerelManager
										.getResourceId("inbox_message_description"));
						TextView date = (TextView) listview
								.findViewById(MelrerelManager
										.getResourceId("inbox_message_date"));

						title.setTextColor(getResources().getColor(
								MelrerelManager
										.getResourceId("inbox_message_pressed_color")));
						description
								.setTextColor(getResources()
										.getColor(
												MelrerelManager
														.getResourceId("inbox_message_content_pressed_color")));
						date.setTextColor(getResources()
								.getColor(
										MelrerelManager
												.getResourceId("inbox_message_content_pressed_color")));

						// The list's first row is the pull-to-refresh header
						NewsActivity.this.openInboxItem(position - 1);
					}
				});
	}

	/**
	 * Runs an Update from a worker thread, then waits one second before onPostExecute ends the
	 * refresh indicator; an interrupt only cuts the wait short.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			new Update().execute("Regular");

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// This only redraws the current cursor. New rows arrive when MELREREL_INBOX_UPDATE
			// restarts the loader.
			mAdapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		/*
		 * *IMPORTANT*
		 * You will need to register this receiver to get events about inbox changes
		 */
		registerReceiver(broadcastReceiver, new IntentFilter("MELREREL_INBOX_UPDATE"));
		
		/*
		 * *IMPORTANT*
		 * You will need to register this receiver to get events about inbox updates
		 */
		registerReceiver(loaderBroadcast, new IntentFilter("MELREREL_INBOX_STATUS"));

		// Replays the current row count as a status broadcast, so the empty view matches the
		// loaded data as soon as the status receiver is registered; this is skipped before the
		// first cursor arrives.
		if (mAdapter != null && mAdapter.getCursor() != null) {
			//Let our receiver know of the state.
			Intent intent = new Intent("MELREREL_INBOX_STATUS");
			intent.putExtra("count", mAdapter.getCursor().getCount());
			MelrerelManager.getContext().sendBroadcast(intent);
		}

		new Update().execute("Regular");
	}

	@Override
	public void onPause() {

		super.onPause();

		// Unregisters both receivers, matching the registrations in onResume; unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(loaderBroadcast);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		// The loader reads inbox rows through the MelrerelManager database helper; the id and the
		// arguments are not used.
		return new Inbox.InboxCursorLoader(this, MelrerelManager.getHelper());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {
		// swapCursor does not close the old cursor, so closing it is left to the loader that
		// produced it.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		mAdapter.swapCursor(null);
	}

	/**
	 * Fills each row by loading its Message from the DAO by the row's _id column, so the shown
	 * fields come from that object and not from the cursor's other columns. newView stores the
	 * row's child views in a ViewHolder tag that bindView reads back.
	 */
	public final class InboxCursorAdapter extends CursorAdapter {

		private Context mContext;

		public class ViewHolder {
			TextView messageDate;
			TextView messageTitle;
			TextView messageDescription;
			RelativeLayout messageLayout;
		}

		public InboxCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mContext = context;
		}

		public InboxCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mContext = context;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// The row layout and every child id are resolved by name through MelrerelManager at
			// run time; passing false inflates with the list's layout params without attaching the
			// row.
			View view = LayoutInflater.from(mContext).inflate(
					MelrerelManager.getInboxListItemView(), parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.messageDate = (TextView) view
					.findViewById(MelrerelManager
							.getResourceId("inbox_message_date"));
			viewHolder.messageTitle = (TextView) view
					.findViewById(MelrerelManager
							.getResourceId("inbox_message_title"));
			viewHolder.messageDescription = (TextView) view
					.findViewById(MelrerelManager
							.getResourceId("inbox_message_description"));
			viewHolder.messageLayout = (RelativeLayout) view
					.findViewById(MelrerelManager
							.getResourceId("inbox_message_layout"));

			view.setTag(viewHolder);

			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			ViewHolder viewHolder = (ViewHolder) view.getTag();
			long messageId = cursor.getLong(cursor
					.getColumnIndex("_id"));
			Message message;
			try {
				// One DAO query per bound row; if it throws SQLException, a recycled row keeps the
				// text and colors it showed before.
				message = (Message) MelrerelManager.getHelper().getMessageDao()
						.queryForId(messageId);
				Date date = message.getPostDate();
				String dateText = getDateText(date);
				viewHolder.messageDate.setText(dateText);
				viewHolder.messageTitle.setText(message.getTitle());
				viewHolder.messageDescription.setText(message.getDescription());

				// Read messages get the normal typeface and read colors, unread ones bold type and
				// unread colors. Both branches set the same properties, so a recycled row takes no
				// styling from the row it showed before.
				if (message.isRead()) {
					viewHolder.messageTitle.setTextColor(getResources()
							.getColor(
									MelrerelManager
											.getResourceId("inbox_message_read_color")));
					viewHolder.messageTitle.setTypeface(null, Typeface.NORMAL);

					viewHolder.messageDescription
							.setTextColor(getResources()
									.getColor(
											MelrerelManager
													.getResourceId("inbox_message_content_read_color")));
					viewHolder.messageDescription.setTypeface(null,
							Typeface.NORMAL);

					viewHolder.messageDate
							.setTextColor(getResources()
									.getColor(
											MelrerelManager
													.getResourceId("inbox_message_read_color")));

					viewHolder.messageLayout
							.setBackgroundResource(MelrerelManager
									.getResourceId("inbox_message_read_backgound_color"));

				} else {
					viewHolder.messageTitle.setTextColor(getResources()
							.getColor(
									MelrerelManager
											.getResourceId("inbox_message_unread_color")));
					viewHolder.messageTitle.setTypeface(null, Typeface.BOLD);

					viewHolder.messageDescription
							.setTextColor(getResources()
									.getColor(
											MelrerelManager
													.getResourceId("inbox_message_unread_color")));
					viewHolder.messageDescription.setTypeface(null,
							Typeface.BOLD);

					viewHolder.messageDate
							.setTextColor(getResources()
									.getColor(
											MelrerelManager
													.getResourceId("inbox_message_unread_color")));

					viewHolder.messageLayout
							.setBackgroundResource(MelrerelManager
									.getResourceId("inbox_message_unread_backgound_color"));
				}

			} catch (SQLException e) {
				Utils.Debug("Inbox failure, failed to load message with ID "
						+ messageId);
				Utils.DebugException(e);
			}
		}

		// Shows the time for messages posted today, otherwise the date
		private String getDateText(Date date) {
			DateFormat.getDateFormat(MelrerelManager.getContext());
			Date deviceNow = new Date();
			String dateText;
			// Same-day test compares dd/MM/yy strings of the post time and now; a message posted
			// at 09:05 earlier today shows "9:05AM", while one from any other day shows its
			// dd/MM/yy string.
			if (DateFormat
					.format("dd/MM/yy", date)
					.toString()
					.compareTo(
							DateFormat.format("dd/MM/yy", deviceNow)
									.toString()) == 0) {
				dateText = DateFormat.format("h:mmaa", date).toString();
			} else {
				dateText = DateFormat.format("dd/MM/yy", date).toString();
			}
			return dateText;
		}

	}

	/**
	 * Takes a zero-based cursor position, reads that row's link and _id, and passes them to
	 * NewsDetailActivity with hasMessage set, which makes that screen wait for an inbox update
	 * before loading the link. CLEAR_TOP removes any activities above an existing
	 * NewsDetailActivity in the task.
	 */
	public void openInboxItem(int position) {
		Cursor cursor = mAdapter.getCursor();

		cursor.moveToPosition(position);

		Intent intent = new Intent(NewsActivity.this,
				NewsDetailActivity.class);
		intent.putExtra("url", cursor.getString(cursor
				.getColumnIndex("link")));
		intent.putExtra("messageId", cursor.getLong(cursor
				.getColumnIndex("_id")));
		intent.putExtra("hasMessage", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		NewsActivity.this.startActivity(intent);
	}

	/**
	 * Restarts loader 0 so that a fresh cursor reflects the changed inbox; any exception is logged
	 * rather than thrown.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				NewsActivity.this.getSupportLoaderManager().restartLoader(0,
						null, NewsActivity.this);
			} catch (Exception e) {
				Utils.DebugException(e);
			}
		}
	};
	/**
	 * Reads the "count" extra, which is 0 when absent, and shows empty_inbox at zero or hides it
	 * above zero, changing visibility only when it differs. A broadcast with no extras throws
	 * NullPointerException, which the catch logs.
	 */
	private BroadcastReceiver loaderBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				int count = intent.getExtras().getInt("count");

				RelativeLayout emptyView = (RelativeLayout) findViewById(MelrerelManager
						.getResourceId("empty_inbox"));

				if (emptyView != null) {

					if (count == 0 && emptyView.getVisibility() != View.VISIBLE) {

						emptyView.setVisibility(View.VISIBLE);

					} else if (count > 0
							&& emptyView.getVisibility() != View.GONE) {

						emptyView.setVisibility(View.GONE);
					}
				}

			} catch (Exception e) {
				Utils.DebugException(e);
			}
		}
	};

}
