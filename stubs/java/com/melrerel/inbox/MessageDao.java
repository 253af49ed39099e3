// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel.inbox;

import android.content.ContentValues;
import android.database.Cursor;

import java.sql.SQLException;

/**
 * Reads and updates single messages of the inbox store. Store failures come out as
 * java.sql.SQLException.
 */
public class MessageDao {

	private final InboxHelper helper;

	MessageDao(InboxHelper helper) {
		this.helper = helper;
	}

	/** The message with this id, or null. */
	public Message queryForId(Long id) throws SQLException {
		try {
			Cursor c = helper.getReadableDatabase().query(InboxHelper.TABLE, null,
					InboxHelper.ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
			try {
				return c.moveToFirst() ? new Message(c) : null;
			} finally {
				c.close();
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/** Writes the message's fields back; returns the number of rows changed. */
	public int update(Message message) throws SQLException {
		ContentValues values = new ContentValues();
		values.put(InboxHelper.TITLE, message.title);
		values.put(InboxHelper.DESCRIPTION, message.description);
		values.put(InboxHelper.POST_DATE, message.postDate.getTime());
		values.put(InboxHelper.LINK, message.link);
		values.put(InboxHelper.GROUP_ID, message.groupId);
		values.put(InboxHelper.READ, message.read ? 1 : 0);
		values.put(InboxHelper.DELETED, message.deleted ? 1 : 0);
		try {
			return helper.getWritableDatabase().update(InboxHelper.TABLE, values,
					InboxHelper.ID + " = ?", new String[] { String.valueOf(message.id) });
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}
}
