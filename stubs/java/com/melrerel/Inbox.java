// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melrerel.inbox.InboxHelper;
import com.melrerel.resources.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The SDK's own inbox screen: the stored messages, newest first, with title and date.
 */
public class Inbox extends Activity {

	private SimpleCursorAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.melrerel_default_inbox_layout);

		ListView list = (ListView) findViewById(R.id.melrerel_default_inbox_list);
		list.setEmptyView(findViewById(R.id.melrerel_default_empty_inbox));
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
				new String[] { "title", "post_date" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (!"post_date".equals(cursor.getColumnName(columnIndex)))
					return false;
				((TextView) view).setText(dateFormat.format(new Date(cursor.getLong(columnIndex))));
				return true;
			}
		});
		list.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.changeCursor(MelrerelManager.getHelper().queryInbox());
	}

	@Override
	protected void onDestroy() {
		adapter.changeCursor(null);
		super.onDestroy();
	}

	/**
	 * Loads the inbox cursor (see InboxHelper.queryInbox) off the main thread for a support
	 * LoaderManager.
	 */
	public static class InboxCursorLoader extends AsyncTaskLoader<Cursor> {

		private final InboxHelper helper;
		private Cursor cursor;

		public InboxCursorLoader(Context context, InboxHelper helper) {
			super(context);
			this.helper = helper;
		}

		@Override
		public Cursor loadInBackground() {
			Cursor c = helper.queryInbox();
			// Fills the cursor window here rather than on the main thread.
			c.getCount();
			return c;
		}

		@Override
		public void deliverResult(Cursor data) {
			if (isReset()) {
				if (data != null)
					data.close();
				return;
			}
			Cursor old = cursor;
			cursor = data;
			if (isStarted())
				super.deliverResult(data);
			if (old != null && old != data && !old.isClosed())
				old.close();
		}

		@Override
		protected void onStartLoading() {
			if (cursor != null)
				deliverResult(cursor);
			if (takeContentChanged() || cursor == null)
				forceLoad();
		}

		@Override
		protected void onStopLoading() {
			cancelLoad();
		}

		@Override
		public void onCanceled(Cursor data) {
			if (data != null && !data.isClosed())
				data.close();
		}

		@Override
		protected void onReset() {
			super.onReset();
			onStopLoading();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			cursor = null;
		}
	}
}
