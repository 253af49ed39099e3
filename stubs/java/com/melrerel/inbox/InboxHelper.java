// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's inbox store: one table of messages, keyed by the push service's message id.
 */
public class InboxHelper extends SQLiteOpenHelper {

	static final String DATABASE = "melrerel_inbox.db";
	static final String TABLE = "messages";
	static final String ID = "_id";
	static final String TITLE = "title";
	static final String DESCRIPTION = "description";
	static final String POST_DATE = "post_date";
	static final String LINK = "link";
	static final String GROUP_ID = "group_id";
	static final String READ = "read";
	static final String DELETED = "deleted";

	private final MessageDao messageDao = new MessageDao(this);

	public InboxHelper(Context context) {
		super(context, DATABASE, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + TITLE + " TEXT, "
				+ DESCRIPTION + " TEXT, " + POST_DATE + " INTEGER, " + LINK + " TEXT, " + GROUP_ID
				+ " TEXT, " + READ + " INTEGER NOT NULL DEFAULT 0, " + DELETED
				+ " INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public MessageDao getMessageDao() {
		return messageDao;
	}

	/**
	 * The messages not deleted, newest first, with the columns _id, title, description,
	 * post_date (ms), link and read.
	 */
	public Cursor queryInbox() {
		return getReadableDatabase().query(TABLE,
				new String[] { ID, TITLE, DESCRIPTION, POST_DATE, LINK, READ },
				DELETED + " = 0", null, null, null, POST_DATE + " DESC, " + ID + " DESC");
	}

	public int countUnread() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE,
				READ + " = 0 AND " + DELETED + " = 0");
	}

	int countInbox() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, DELETED + " = 0");
	}

	long highestId() {
		Cursor c = getReadableDatabase().rawQuery("SELECT MAX(" + ID + ") FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Stores a new message, unread and not deleted; false when its id is already stored. */
	boolean insert(long id, String title, String description, long postDate, String link,
			String groupId) {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(TITLE, title);
		values.put(DESCRIPTION, description);
		values.put(POST_DATE, postDate);
		values.put(LINK, link);
		values.put(GROUP_ID, groupId);
		values.put(READ, 0);
		values.put(DELETED, 0);
		return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}
}
