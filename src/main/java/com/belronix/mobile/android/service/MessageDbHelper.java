/*
 * Stores outgoing messages, chat messages and log lines in a local SQLite database, with each row
 * tagged by the current server URL and user name from LoginTask. Outgoing messages form a FIFO
 * queue: enqueueMessage appends, peekQueuedMessage reads the oldest row, and removeQueuedMessage
 * deletes it only while it is still the oldest. Chat messages from the server are stored by
 * insertChatMessages, trimmed per contact, and marked read when getChatMessages returns them. The
 * static lastChatId and unreadChatCount are shared counters that refreshCounters rebuilds from the
 * tables and the chat methods then keep current. Log lines are uploaded one at a time, oldest
 * first, by uploadLogs and deleted once the server answers "ok".
 */
package com.belronix.mobile.android.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;
import com.belronix.mobile.android.util.FileManager;

import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database helper for the message queue, chat messages and log messages
 */
public class MessageDbHelper extends SQLiteOpenHelper {
	/**
	 * Highest chat message Id stored so far; insertChatMessages skips any incoming message whose
	 * id is at or below this value.
	 */
	public static int lastChatId;
	/**
	 * Count of chat rows with Status 0 for the current server and user, decremented by
	 * getChatMessages as it marks rows read.
	 */
	public static int unreadChatCount;
	private final String logTag = "DatabaseHelper";
	private final int defaultFlag = 0, alternateFlag = 1;
	/**
	 * Number of newest messages kept per contact; refreshCounters reads it from the login setting
	 * "maxChatMessageCount".
	 */
	private static int maxChatCount = 100;

	public MessageDbHelper() {
		// Version 7 is the schema level onUpgrade migrates toward; the helper is tied to
		// MainActivity.instance, so that instance must exist before construction.
		super(MainActivity.instance, "v6mobileDb", null, 7);
	}

	/**
	 * Keeps an existing "time" value and otherwise stamps the current epoch milliseconds; "loc" is
	 * added only when requested and a last known location exists.
	 */
	public static void addCommonFields(JSONObject msg, boolean locationNeeded) throws JSONException {
		msg.put("time", msg.has("time") ? msg.get("time") : new Date().getTime());
		msg.put("timezone", DeviceUtils.getTimeZoneId());
		msg.put("deviceId", DeviceUtils.deviceId);
		msg.put("userInfo", LoginTask.getJsonObject("userInfo"));
		if (locationNeeded) {
			Location location = LocationHelper.getLastLocation();
			if (location != null) {
				msg.put("loc", LocationHelper.buildPositionJson(location, -1));
			}
		}
	}

	/**
	 * Finds the oldest log row for this server and user, or one stored with an empty server or
	 * user, and returns {id, text plus CRLF, alternateFlag}, or null when there is none.
	 */
	private Object[] readFirstLogMessage(SQLiteDatabase db, SQLiteStatement stmtGetLogText) {
		final String sqlLogQueue = "select _id from LogMsg where (Server=? or Server='') and (UserId=? or UserId='') order by _id";

		Cursor c = db.rawQuery(sqlLogQueue, new String[]{LoginTask.serverUrl, LoginTask.username});
		// The cursor is closed before the text is read because the text comes from the separately
		// compiled statement keyed by this id.
		if (c.moveToNext()) {
			long idToDelete = c.getLong(0);
			c.close();

			try {
				stmtGetLogText.bindLong(1, idToDelete);
				String txt = stmtGetLogText.simpleQueryForString();
				return new Object[] {idToDelete, txt + "\r\n", alternateFlag};
			} catch (Exception e) {
				// If the text cannot be read, the exception message is uploaded in its place, so
				// the row is still removed once the server accepts it.
				return new Object[] {idToDelete, e.getMessage(), alternateFlag};
			}
		} else
			c.close();

		return null;
	}

	/**
	 * @return 1 - ok; -1 - upload failed; -2 - exception; -3 - empty
	 */
	private int uploadFirstLogMessage(SQLiteDatabase db, SQLiteStatement stmtGetLogText) {
		final String sqlDel = "(Server=? or Server='') and (UserId=? or UserId='') and _id<=?";

		try {
			Object[] dataToUpload = readFirstLogMessage(db, stmtGetLogText);
			if (dataToUpload == null) {

				return -3;
			}
			long idToDelete = (Long)dataToUpload[0];
			String txt = (String)dataToUpload[1];
			// The flag is alternateFlag (1), so a successful upload returns 1, which keeps the
			// loop in uploadLogs going.
			int flag = (Integer)dataToUpload[2];

			String response = CommonUtils.sendRequest(LoginTask.clientLogUrl, txt, null, false);
			// Only a reply starting with "ok" counts as accepted; otherwise the row stays and the
			// next upload attempt starts from the same row.
			if (CommonUtils.isBlank(response) || !response.startsWith("ok")) {
				
				return -1;
			}
			// The "_id<=" condition removes the uploaded row along with any earlier rows that
			// match the same filter.
			db.delete("LogMsg", sqlDel, new String[]{LoginTask.serverUrl, LoginTask.username, CommonUtils.longToString(idToDelete)});
			return flag;
		} catch (Exception e) {
			
			return -2;
		}
	}

	public int insertChatMessages(JSONArray chatMsgList) {
		final String sqlLastContactMsgId = "select Id from ChatMsg where Server=? and UserId=? and ContactId=? order by Id desc limit " + maxChatCount;
		final String sqlDeleteOldMsg = "delete from ChatMsg where Server=? and UserId=? and ContactId=? and Id<?";
		final String sqlUnreadCount = "select count(*) from ChatMsg where Server=? and UserId=? and Status=?";

		SQLiteDatabase db = getWritableDatabase();

		// Snapshot of lastChatId taken before the loop, so every message in this batch is compared
		// against the same threshold even as lastChatId rises inside the loop.
		int chatId = lastChatId;
		Vector<String> updateChatList = new Vector<String>();
		int chatMsgCount = 0;
		for (int i = 0; i < chatMsgList.length(); i++) {
			JSONObject jsonObj = chatMsgList.optJSONObject(i);
			int id = jsonObj.optInt("id");
			
			if (id <= chatId) 
				continue;
			
			lastChatId = Math.max(lastChatId, id);
			ContentValues cv = new ContentValues();
			cv.put("Server", LoginTask.serverUrl);
			cv.put("UserId", LoginTask.username);
			cv.put("Id", id);
			String sender = jsonObj.optString("sender");
			String recipient = jsonObj.optString("recipient");
			// The contact is the other party: the recipient when the current user sent the
			// message, otherwise the sender.
			String contactId = LoginTask.username.equals(sender)? recipient : sender;
			cv.put("ContactId", contactId);
			cv.put("SenderId", sender);
			cv.put("TimeSent", jsonObj.optString("timeSent"));
			cv.put("Status", 0);
			cv.put("Subject", jsonObj.optString("subject"));
			cv.put("Message", jsonObj.optString("message"));
			db.insert("ChatMsg", null, cv);
			chatMsgCount++;
			// Collects each contact that received new rows once, so trimming below runs once per
			// contact.
			if (!CommonUtils.containsString(contactId, updateChatList))
				updateChatList.add(contactId);
		}
		DeviceUtils.writeLog(logTag, "insertChatMsgList total=" + chatMsgCount);

		Cursor c;
		String[] updateChatParamList = {LoginTask.serverUrl, LoginTask.username, ""};
		String[] delChatParamList = {LoginTask.serverUrl, LoginTask.username, "", ""};
		int unreadCount;
		for (String contactId : updateChatList) {
			updateChatParamList[2] = contactId;
			int updateToId = -1;
			int msgCountOfContact = 0;
			// Rows come newest first, limited to maxChatCount; the Id of the maxChatCount-th row
			// becomes the cutoff. For example, with a limit of 100 and Ids 1 to 150, the 100th row
			// has Id 51, and deleting Id<51 leaves the 100 newest rows.
			c = db.rawQuery(sqlLastContactMsgId, updateChatParamList);
			while (c.moveToNext()) {
				msgCountOfContact++;
				if (msgCountOfContact == maxChatCount) {
					updateToId = c.getInt(0);
					break;
				}
			}
			c.close();

			// With fewer than maxChatCount rows the cutoff stays -1 and nothing is deleted.
			if (updateToId > 0) {
				delChatParamList[2] = contactId;
				delChatParamList[3] = CommonUtils.longToString(updateToId);
				db.execSQL(sqlDeleteOldMsg, delChatParamList);
			}
		}

		// The unread total is recounted from the table after the inserts and trims instead of
		// being adjusted step by step.
		c = db.rawQuery(sqlUnreadCount, new String[]{LoginTask.serverUrl, LoginTask.username, CommonUtils.longToString(0)});
		unreadCount = 0;
		if (c.moveToFirst()) 
			unreadCount = c.getInt(0);
		c.close();
		db.close();

		unreadChatCount = unreadCount;
		return chatMsgCount;
	}

	/**
	 * Synchronized with the other queue methods so that appending cannot interleave with peeking
	 * or removing.
	 */
	public synchronized long enqueueMessage(String target, JSONObject data, boolean addLocation) {
		DeviceUtils.writeLog(logTag, "createMessage[" + target + "]" + data.toString());
		try {
			addCommonFields(data, addLocation);
		} catch (JSONException e) {
		}
		// For Job.attachFile requests, FileManager.attachPickedFile receives the message before it
		// is serialized, so whatever it adds to the object is stored in the queue.
		if ("Job".equals(data.optString("reqClass")) && "attachFile".equals(data.optString("reqMethod"))) {
			FileManager.attachPickedFile(data);
		}

		ContentValues cv = new ContentValues();
		cv.put("Server", LoginTask.serverUrl);
		cv.put("UserId", LoginTask.username);
		cv.put("Target", target);
		cv.put("MsgText", data.toString());

		SQLiteDatabase db = getWritableDatabase();
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		long rowId = db.insert("MsgQueue", null, cv);
		db.close();

		return rowId;
	}

	/**
	 * Returns all messages with this contact, oldest first, then marks the unread ones as read;
	 * the returned objects still show the status each row had before marking.
	 */
	public JSONArray getChatMessages(String contactId) throws JSONException {
		final String sqlSelect = "select Id,SenderId,TimeSent,Status,Subject,Message from ChatMsg where Server=? and UserId=? and ContactId=? order by Id";
		final String sqlUpdate = "update ChatMsg set Status=? where Server=? and Id=?";

		SQLiteDatabase db = getWritableDatabase();

		Cursor c = db.rawQuery(sqlSelect, new String[]{LoginTask.serverUrl, LoginTask.username, contactId});
		JSONArray jsonChatMsgArr = new JSONArray();
		while (c.moveToNext()) {
			JSONObject jsonChatMsg = CommonUtils.newJsonObject();
			jsonChatMsg.put("id", c.getInt(0));
			jsonChatMsg.put("sender", c.getString(1));
			jsonChatMsg.put("timeSent", c.getString(2));
			jsonChatMsg.put("status", c.getInt(3));
			jsonChatMsg.put("subject", c.getString(4));
			jsonChatMsg.put("message", c.getString(5));
			jsonChatMsgArr.put(jsonChatMsg);
		}
		c.close();

		// All status updates run in one transaction, so either every unread row is marked or none
		// are.
		db.beginTransaction();
		int totalUpdated = 0;
		try {
			Object[] params = {1, LoginTask.serverUrl, 0};
			for (int i = 0; i < jsonChatMsgArr.length(); i++) {
				JSONObject jsonChatMsg = jsonChatMsgArr.optJSONObject(i);
				int status = jsonChatMsg.optInt("status");
				if (status != 0) 
					continue;
				
				params[2] = jsonChatMsg.optInt("id");
				db.execSQL(sqlUpdate, params);
				totalUpdated++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			DeviceUtils.writeLog(logTag, "update status failed:" + e.getMessage());
		} finally {
			db.endTransaction();
			unreadChatCount -= totalUpdated;
		}
		db.close();

		return jsonChatMsgArr;
	}

	/**
	 * Builds {"waiting": queue size or -1, "sent": MsgQueueService.sentTotal, "list": oldest
	 * topCount entries}.
	 */
	public JSONObject getQueueSummary(int topCount) throws JSONException {
		final String sqlSelectPendingCount = "select count(*) from MsgQueue where Server=? and UserId=?";
		final String sqlSelectPending = "select _id,Target,MsgText from MsgQueue where Server=? and UserId=? order by _id limit ";

		synchronized (this) {
			SQLiteDatabase db = getReadableDatabase();
			JSONObject jsonObj = CommonUtils.newJsonObject();

			Cursor c = db.rawQuery(sqlSelectPendingCount, new String[]{LoginTask.serverUrl, LoginTask.username});
			int queueCount = -1;
			if (c.moveToFirst()) 
				queueCount = c.getInt(0);
			c.close();
			jsonObj.put("waiting", queueCount);
			jsonObj.put("sent", MsgQueueService.sentTotal);

			c = db.rawQuery(sqlSelectPending + topCount, new String[]{LoginTask.serverUrl, LoginTask.username});
			JSONArray jsonArray = new JSONArray();
			jsonObj.put("list", jsonArray);
			int itemCount = 0;
			// The loop guard repeats the SQL limit; with a zero or negative topCount the list
			// stays empty, even though a negative LIMIT in SQLite means no limit.
			while (c.moveToNext() && itemCount < topCount) {
				long id = c.getLong(0);
				String target = c.getString(1);
				String data = c.getString(2);
				JSONObject item = CommonUtils.newJsonObject();
				item.put("id", id);
				item.put("target", target);
				item.put("msg", data);
				jsonArray.put(item);
				itemCount++;
			}
			c.close();
			db.close();
			return jsonObj;
		}
	}

	/**
	 * Deletes the message only when it is still the oldest in the queue for this server and user,
	 * so removal always happens in queue order.
	 */
	public synchronized void removeQueuedMessage(long id) {
		final String sqlSelectFirstId = "select _id from MsgQueue where Server=? and UserId=? order by _id limit 1";
		final String sqlDelMsg = "_id=?";

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery(sqlSelectFirstId, new String[]{LoginTask.serverUrl, LoginTask.username});
		long idToDelete = -1;
		if (c.moveToFirst())
			idToDelete = c.getLong(0);
		c.close();

		if (idToDelete != id)
			return;
		
		db.delete("MsgQueue", sqlDelMsg, new String[]{CommonUtils.longToString(id)});
		db.close();
	}

	/**
	 * Returns {id, true, target, text} for the oldest queued message, or {id, false, error
	 * message, null} when its text cannot be read, or null when the queue is empty.
	 */
	public synchronized Object[] peekQueuedMessage() {
		final String sqlSelectFirst = "select _id,Target from MsgQueue where Server=? and UserId=? order by _id limit 1";

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sqlSelectFirst, new String[]{LoginTask.serverUrl, LoginTask.username});
		if (c.moveToFirst()) {
			long idToDelete = c.getLong(0);
			String target = c.getString(1);
			c.close();
			Object[] retObj = {idToDelete, true, target, null};

			try {
				SQLiteStatement stmtGetPendingData = db.compileStatement("select MsgText from MsgQueue where _id=" + idToDelete);
				retObj[3] = stmtGetPendingData.simpleQueryForString();
			} catch (Exception e) {
				retObj[1] = false;
				retObj[2] = e.getMessage();
			}
			db.close();

			return retObj;
		} else 
			c.close();
		db.close();

		return null;
	}

	/**
	 * @return -1, if error, else > -1
	 */
	public int getQueueCount() {
		final String sqlSelect = "select count(*) from MsgQueue where Server=? and UserId=?";

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sqlSelect, new String[]{LoginTask.serverUrl, LoginTask.username});
		// Stays -1 when the count query returns no row, as the Javadoc states.
		int count = -1;
		if (c.moveToFirst()) {
			count = c.getInt(0);
		}
		c.close();
		db.close();

		return count;
	}

	public long addLogMessage(String txt) {
		ContentValues cv = new ContentValues();
		cv.put("Server", LoginTask.serverUrl);
		cv.put("UserId", LoginTask.username);
		cv.put("MsgText", txt);

		SQLiteDatabase db = getWritableDatabase();
		long id = db.insert("LogMsg", null, cv);
		db.close();

		// Wakes the log upload thread so that the new line can be sent without waiting.
		MsgQueueService.interruptLogThread();
		return id;
	}

	/**
	 * Builds {"total": count, "list": texts}, newest first, with each text cut to its first 500
	 * characters.
	 */
	public JSONObject getLogSummary(int maxItem) throws JSONException {
		final String sqlSelectPendingCount = "select count(*) from LogMsg where (Server=? or Server='') and (UserId=? or UserId='')";
		final String sqlSelectPending = "select _id,substr(MsgText,1,500) from LogMsg where (Server=? or Server='') and (UserId=? or UserId='') order by _id desc";

		SQLiteDatabase db = getReadableDatabase();
		JSONObject jsonObj = CommonUtils.newJsonObject();
		Cursor c = db.rawQuery(sqlSelectPendingCount, new String[]{LoginTask.serverUrl, LoginTask.username});
		int queueCount = 0;
		if (c.moveToNext())
			queueCount = c.getInt(0);
		c.close();
		jsonObj.put("total", queueCount);

		c = db.rawQuery(sqlSelectPending, new String[]{LoginTask.serverUrl, LoginTask.username});
		JSONArray jsonArray = new JSONArray();
		jsonObj.put("list", jsonArray);
		int itemCount = 0;
		// A maxItem below 1 lists every matching row.
		while (c.moveToNext() && (itemCount < maxItem || maxItem < 1)) {
			String txt = c.getString(1);
			jsonArray.put(txt);
			itemCount++;
		}
		c.close();

		db.close();

		return jsonObj;
	}

	/**
	 * Rebuilds the shared counters from the database; lastChatId must be current before
	 * insertChatMessages runs, or incoming messages may be skipped or stored again.
	 */
	public void refreshCounters() {
		maxChatCount = LoginTask.getInt("maxChatMessageCount", 100);
		DeviceUtils.writeLog(logTag, "maxChatCount = " + maxChatCount);

		SQLiteDatabase db = getReadableDatabase();

		Cursor c = db.rawQuery("select max(Id) from ChatMsg where Server=? and UserId=?", 
				new String[]{LoginTask.serverUrl, LoginTask.username});
		lastChatId = 0;
		if (c.moveToFirst()) 
			lastChatId = c.getInt(0);
		c.close();

		c = db.rawQuery("select count(*) from ChatMsg where Server=? and UserId=? and Status=?", 
				new String[]{LoginTask.serverUrl, LoginTask.username, CommonUtils.longToString(0)});
		unreadChatCount = 0;
		if (c.moveToFirst()) 
			unreadChatCount = c.getInt(0);
		c.close();

		db.close();
	}

	/**
	 * Builds one entry per contact with total and unread counts and the fields of the newest
	 * message, ordered by contact id.
	 */
	public JSONArray getChatContacts() throws JSONException {
		final String sqlTotal = "select ContactId,Count(*) as ct from ChatMsg where Server=? and UserId=? group by ContactId order by ContactId";
		final String sqlUnread = "select ContactId,Count(*) as ct from ChatMsg where Server=? and UserId=? and Status=? group by ContactId";
		final String sqlLastMsg = "select SenderId,TimeSent,Subject,Message from ChatMsg where Server=? and UserId=? and ContactId=? order by Id desc limit 1";

		SQLiteDatabase db = getReadableDatabase();
		JSONArray jsonArray = new JSONArray();
		Cursor c = db.rawQuery(sqlTotal, new String[]{LoginTask.serverUrl, LoginTask.username});
		JSONObject jsonChat;
		String contactId;
		while (c.moveToNext()) {
			contactId = c.getString(0);
			jsonChat = CommonUtils.newJsonObject();
			jsonChat.put("contact", contactId);
			// Unread defaults to 0 because the unread query returns only contacts that have unread
			// rows.
			jsonChat.put("unread", 0);
			jsonChat.put("total", c.getInt(1));
			jsonArray.put(jsonChat);
		}
		c.close();

		c = db.rawQuery(sqlUnread, new String[]{LoginTask.serverUrl, LoginTask.username, "0"});
		while (c.moveToNext()) {
			contactId = c.getString(0);
			jsonChat = CommonUtils.findJsonObject(jsonArray, "contact", contactId);
			jsonChat.put("unread", c.getInt(1));
		}
		c.close();

		// One array is reused for each contact, and only the third parameter changes between
		// queries.
		String[] params = {LoginTask.serverUrl, LoginTask.username, null};
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonChat = jsonArray.optJSONObject(i);
			contactId = jsonChat.optString("contact");
			params[2] = contactId;
			c = db.rawQuery(sqlLastMsg, params);
			if (c.moveToFirst()) {
				jsonChat.put("sender", c.getString(0));
				jsonChat.put("timeSent", c.getString(1));
				jsonChat.put("subject", c.getString(2));
				jsonChat.put("message", c.getString(3));
			}
			c.close();
		}

		db.close();

		return jsonArray;
	}

	public void clearLogMessages() {
		SQLiteDatabase db = getWritableDatabase();
		// Matches the same rows that the log upload and count queries see, including rows stored
		// with an empty server or user.
		db.delete("LogMsg", "(Server=? or Server='') and (UserId=? or UserId='')", new String[]{LoginTask.serverUrl, LoginTask.username});
		db.close();
	}

	public int getLogCount() {
		final String sqlSelect = "select count(*) from LogMsg where (Server=? or Server='') and (UserId=? or UserId='')";

		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(sqlSelect, new String[]{LoginTask.serverUrl, LoginTask.username});
		int queueCount = 0;
		if (c.moveToNext())
			queueCount = c.getInt(0);
		c.close();
		db.close();

		return queueCount;
	}

	/**
	 * Uploads pending logs one by one while logged in
	 * 
	 * @return always false
	 */
	public boolean uploadLogs() {
		final String sqlSelectFirstLogText = "select MsgText from LogMsg where _id=?";

		SQLiteDatabase db = getReadableDatabase();
		SQLiteStatement stmtGetLogText = db.compileStatement(sqlSelectFirstLogText);
		while (Session.isLoggedIn() && uploadFirstLogMessage(db, stmtGetLogText) >= 1); //uploading
		db.close();

		return false;
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table MsgQueue(_id Integer PRIMARY KEY AUTOINCREMENT, Server Text, UserId Text, Target Text, MsgText Text)");
		// The primary key (Server, UserId, Id) allows one row per server message id for each user.
		db.execSQL("create table ChatMsg(Server Text, Id Integer, UserId Text, ContactId Text, SenderId Text, TimeSent Text, Status Integer, Subject Text, Message Text, PRIMARY KEY(Server, UserId, Id))");
		db.execSQL("create table LogMsg(_id Integer PRIMARY KEY AUTOINCREMENT, Server Text, UserId Text, MsgText Text)");
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step drops and recreates one table and discards its rows; a database older than
		// version 5 goes through all three steps.
		if (oldVersion < 5) {
			db.execSQL("drop table if exists ChatMsg");
			db.execSQL("create table ChatMsg(Server Text, Id Integer, UserId Text, ContactId Text, SenderId Text, TimeSent Text, Status Integer, Subject Text, Message Text, PRIMARY KEY(Server, UserId, Id))");
		}
		if (oldVersion < 6) {
			db.execSQL("drop table if exists MsgQueue");
			db.execSQL("create table MsgQueue(_id Integer PRIMARY KEY AUTOINCREMENT, Server Text, UserId Text, Target Text, MsgText Text)");
		}
		if (oldVersion < 7) {
			db.execSQL("drop table if exists LogMsg");
			db.execSQL("create table LogMsg(_id Integer PRIMARY KEY AUTOINCREMENT, Server Text, UserId Text, MsgText Text)");
		}
	}
}
