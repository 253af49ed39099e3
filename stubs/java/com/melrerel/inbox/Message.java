// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel.inbox;

import android.database.Cursor;

import java.util.Date;

/**
 * One inbox message as stored.
 */
public class Message {

	final long id;
	final String title;
	final String description;
	final Date postDate;
	final String link;
	final String groupId;
	boolean read;
	final boolean deleted;

	Message(Cursor c) {
		id = c.getLong(c.getColumnIndexOrThrow(InboxHelper.ID));
		title = c.getString(c.getColumnIndexOrThrow(InboxHelper.TITLE));
		description = c.getString(c.getColumnIndexOrThrow(InboxHelper.DESCRIPTION));
		postDate = new Date(c.getLong(c.getColumnIndexOrThrow(InboxHelper.POST_DATE)));
		link = c.getString(c.getColumnIndexOrThrow(InboxHelper.LINK));
		groupId = c.getString(c.getColumnIndexOrThrow(InboxHelper.GROUP_ID));
		read = c.getInt(c.getColumnIndexOrThrow(InboxHelper.READ)) != 0;
		deleted = c.getInt(c.getColumnIndexOrThrow(InboxHelper.DELETED)) != 0;
	}

	public Date getPostDate() {
		return postDate;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getLink() {
		return link;
	}

	public String getGroupId() {
		return groupId;
	}
}
