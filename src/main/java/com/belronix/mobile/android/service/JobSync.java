/*
 * Keeps the device's job payload in memory as a shared JSON object and polls the server for task
 * and chat updates. fetchUpdate drives one cycle: it posts a status request, compares the returned
 * task list with the held one to count added or removed tasks, and stores new chat messages,
 * paging while a page is full. It then pushes both counts to the UI and a notification, runs any
 * device command in the reply, acknowledges the held task ids, and checks the auto-logout window.
 * Local task edits lock on jobData itself, while notification state is guarded by the class lock.
 * initAutoLogout must run first for checkAutoLogout to act, since it sets the window and the
 * enabled flag.
 */
package com.belronix.mobile.android.service;

import android.app.NotificationManager;
import android.content.Context;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSync {

	/**
	 * Current job payload with "task" and "man" arrays; null until loaded or first fetched, and
	 * every editing method returns false while it is null.
	 */
	public static JSONObject jobData;

	public static boolean autoLogoutEnabled;
	public static Calendar autoLogoutFrom, autoLogoutTo;
	/**
	 * Only hour and minute are parsed, so only those fields of the auto-logout calendars carry
	 * meaning.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Counts from the last job summary shown, kept so a quiet poll after going offline can show
	 * them again.
	 */
	private static int lastJobCount = 0;
	private static int lastChatCount = 0;
	/**
	 * Set when connectivity is lost and cleared by updateJobNotification once it has run past its
	 * early return.
	 */
	private static boolean offlineNotified = false;

	public static void loadJobData() {
		try {
			// A parse failure leaves jobData as it was.
			jobData = CommonUtils.parseJson(Session.getPreference("jobData"));
		} catch (JSONException ignored) {}
	}

	public static synchronized void onNetworkChanged(boolean connected) {
		// Only loss of connectivity raises an alert; regaining it does nothing here.
		if (connected) return;

		offlineNotified = true;
		showNotification("network", "internet not available", 0, true);
	}

	private static void handleDeviceCommand(JSONObject jsonResp) {
		// The command is read from deviceCommand.map.command; a missing object or unknown type is
		// ignored.
		JSONObject deviceCommand = jsonResp.optJSONObject("deviceCommand");
		if (deviceCommand == null) return;

		JSONObject jsonCmd = deviceCommand.optJSONObject("map");
		if (jsonCmd == null) return;

		final String cmdType = jsonCmd.optString("command");

		if ("deleteMessage".equals(cmdType)) {
			int messageId = jsonCmd.optInt("messageId", -1);
			// Ids of zero or below, including the -1 default for a missing key, are skipped.
			if (messageId > 0) new MessageDbHelper().removeQueuedMessage(messageId);

		} else if ("deleteAllLogs".equals(cmdType)) {
			new MessageDbHelper().clearLogMessages();

		} else if ("logout".equals(cmdType)) {
			
			MainActivity.instance.finish();
			
		} else if ("upgrade".equals(cmdType)) {
			// Logs out before showing the bundled version error page.
			Session.logout(false);
			MainActivity.instance.loadUrl("file:///android_asset/www/app-version-error.html");
		}
	}

	private static void showNotification(String whatsNew, String message, int count, boolean isAlert) {
		// Nothing is posted unless the "notify" preference parses as true.
		if (!CommonUtils.parseBoolean(Session.getPreference("notify"))) return;

		// Alerts and job summaries use two fixed ids, so each kind replaces its own earlier
		// notification instead of stacking.
		int notifyId = isAlert? 13581 : 13579;
		
		NotificationManager nm = (NotificationManager) MainActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, MainActivity.buildNotification(message, count, isAlert));
	}

	public static void cancelNotifications() {
		NotificationManager nm = (NotificationManager) MainActivity.instance.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification posted by the app, both kinds.
		nm.cancelAll();
	}

	public static boolean removeTask(int taskId) {
		if (jobData == null) return false;

		synchronized(jobData) {
			JSONArray tasks = jobData.optJSONArray("task");
			
			// The task is matched by "id"; the array without it is built by removeJsonAt and
			// written back under "task".
			int taskIndex = CommonUtils.indexOfJson(tasks, "id", taskId);
			if (taskIndex < 0) return false;
			
			tasks = CommonUtils.removeJsonAt(tasks, taskIndex);
			try { jobData.put("task", tasks); } catch (JSONException e) { return false; }
		}
		
		return true;
	}

	public static boolean setTaskStage(int taskId, int newStage) {
		if (jobData == null) return false;

		synchronized(jobData) {
			JSONArray tasks = jobData.optJSONArray("task");
			
			JSONObject task = null;
			// Edits the first task whose id matches, in place, and returns true as soon as it is
			// found.
			for (int i = 0, total = tasks.length(); i < total; i++) {
				task = tasks.optJSONObject(i);
				if (task.optInt("id") == taskId) {
					
					try { task.put("stage", newStage); } catch (JSONException ignored) {}
					return true;
				}
			}
		}

		return false;
	}

	public static boolean setTaskWip(int taskId, String newWip) {
		if (jobData == null) return false;

		synchronized(jobData) {
			JSONArray tasks = jobData.optJSONArray("task");
			
			JSONObject task = null;
			// Same search as setTaskStage, writing "wip" instead of "stage".
			for (int i = 0, total = tasks.length(); i < total; i++) {
				task = tasks.optJSONObject(i);
				if (task.optInt("id") == taskId) {
					
					try { task.put("wip", newWip); } catch (JSONException ignored) {}
					return true;
				}
			}
		}

		return false;
	}

	public static boolean removeTasksByManDocNo(int docNo) {
		if (jobData == null) return false;

		synchronized(jobData) {
			JSONArray men = jobData.optJSONArray("man");
			
			JSONArray tasks = null;
			
			// Removes the man entry with this docNo if present, then every task whose manDocNo
			// equals it; returns true even when nothing matched and false only if a write-back
			// throws.
			int manIndex = CommonUtils.indexOfJson(men, "docNo", docNo);
			if (manIndex >= 0) {
				
				men = CommonUtils.removeJsonAt(men, manIndex);
				try { jobData.put("man", men); } catch (JSONException e) { return false; }
			}

			tasks = jobData.optJSONArray("task");

			// Indices are gathered first and removed in one call so positions do not shift during
			// the loop.
			ArrayList<Integer> indices = new ArrayList<Integer>();
			JSONObject task = null;
			for (int i = 0, total = tasks.length(); i < total; i++) {
				task = tasks.optJSONObject(i);
				if (task.optInt("manDocNo") == docNo) indices.add(i);
			}

			tasks = CommonUtils.removeJsonIndices(tasks, indices);
			try { jobData.put("task", tasks); } catch (JSONException e) { return false; }

			return true;
		}

	}

	private static boolean containsTaskId(int taskId, JSONArray tasks) {
		return CommonUtils.indexOfJson(tasks, "id", taskId) >= 0;
	}

	// Returns the number of added task ids; when none were added, minus the number of removed ones
	private static int countChangedTasks(JSONObject newJobData) {
		int oldCount = 0;
		int newCount = 0;
		int changeCount = 0;

		JSONArray newTasks, oldTasks;

		if ((jobData != null) && ((oldTasks = jobData.optJSONArray("task")) != null)) oldCount = oldTasks.length();

		// With no reply or no task array every held task counts as removed, e.g. 5 held tasks give
		// -5, and jobData is kept.
		if (newJobData == null) {
			
			return -oldCount;
		}

		if ((newTasks = newJobData.optJSONArray("task")) == null) {
			
			return -oldCount;
		}

		// On the first fetch the new payload is adopted and all its tasks count as added.
		if (jobData == null) {
			
			jobData = newJobData;
			return newTasks.length();
		}

		synchronized(jobData) {
			
			newCount = newTasks.length();

			oldTasks = jobData.optJSONArray("task");
			
			JSONObject task;
			for (int i = 0; i < newCount; i++) {
				task = newTasks.optJSONObject(i);
				
				int taskId = task.optInt("id");
				// Ids below 1, including a missing id read as 0, are not counted.
				if (taskId < 1) continue;
				
				if (!containsTaskId(taskId, oldTasks)) changeCount++;
			}

			// Removals are counted only when nothing was added: held {1,2,3} and new {2,3,4} give
			// +1, while held {1,2,3} and new {2,3} give -1.
			if (changeCount == 0) {
				for (int i = 0; i < oldCount; i++) {
					task = oldTasks.optJSONObject(i);
					
					int taskId = task.optInt("id");
					if (taskId <= 0) continue;
					
					if (!containsTaskId(taskId, newTasks)) changeCount--;
				}
			}

		}

		// The held payload is replaced only after counting.
		jobData = newJobData;

		return changeCount;
	}

	public static void fetchUpdate(long messageId, JSONObject messageJson, String messageError) throws JSONException {
		JSONObject jsonResp = buildUpdateRequest(messageId, messageJson, messageError);
		// A failed request ends the cycle before any state changes.
		if (jsonResp == null) return;

		JSONObject jobData = jsonResp.optJSONObject("task");

		int changedjobs = countChangedTasks(jobData);
		int totalNewChats = countNewChats(jsonResp);

		DeviceUtils.writeLog("JobRequest", "changedjobs[" + changedjobs + "] totalNewChats[" + totalNewChats + "]");

		notifyCounts(changedjobs, totalNewChats);
		updateJobNotification(changedjobs, totalNewChats);

		handleDeviceCommand(jsonResp);

		// Runs after jobData is replaced, so the acknowledged ids come from this reply.
		sendTaskReceipt();

		checkAutoLogout();
	}

	/**
	 * Returns the server reply only when its resultCode is 0 or more; exceptions are logged and
	 * give null.
	 */
	private static JSONObject buildUpdateRequest(long messageId, JSONObject messageJson, String messageError) {

		try {
			JSONObject jsonRqt = CommonUtils.newJsonObject();
			jsonRqt.put("reqClass", "Update");
			jsonRqt.put("reqMethod", "list");

			JSONObject lastId = CommonUtils.newJsonObject();
			
			lastId.put("task", LoginTask.requestJobUpdate? 0 : -1);
			lastId.put("chat", LoginTask.chatEnabled? MessageDbHelper.lastChatId : -1);

			jsonRqt.put("lastId", lastId);
			jsonRqt.put("opt", "all");
			jsonRqt.put("deviceId", DeviceUtils.deviceId);

			// Reports the message last processed together with queue and log counts, sent total,
			// battery and location status.
			JSONObject lastIssue = CommonUtils.newJsonObject();
			lastIssue.put("messageId", messageId);

			if (messageJson != null) lastIssue.putOpt("messageJson", messageJson);
			if (messageError != null) lastIssue.putOpt("messageError", messageError);

			MessageDbHelper mdb = new MessageDbHelper();

			lastIssue.putOpt("messageCountTotal", mdb.getQueueCount());
			lastIssue.putOpt("messageSentTotal", MsgQueueService.sentTotal);
			lastIssue.putOpt("logTotal", mdb.getLogCount());

			lastIssue.putOpt("batteryStatus", DeviceUtils.getBatteryStatus());
			lastIssue.putOpt("locationService", LocationHelper.getProviderStatus());

			jsonRqt.put("lastIssue", lastIssue);

			JSONObject jsonResp = LoginTask.sendRequest("v6", jsonRqt, false);
			int resultCode = jsonResp.optInt("resultCode", -1);
			// A missing resultCode defaults to -1 and counts as failure.
			if (resultCode < 0) return null;

			return jsonResp;
		} catch (Exception e) {
			DeviceUtils.writeLog("JobRequest", "getUpdateFromServer exception:" + e.getMessage());
		}

		return null;
	}

	/**
	 * Adds up the counts returned by insertChatMessages over every page received.
	 */
	private static int countNewChats(JSONObject jsonResp) {
		int totalNewChats = 0;

		JSONObject jsonChat = jsonResp.optJSONObject("chat");
		if (jsonChat != null) {
			MessageDbHelper mdb = new MessageDbHelper();

			boolean fetchMore = true;
			while (fetchMore && jsonChat != null) {
				JSONArray jsonMessages = jsonChat.optJSONArray("message");
				int msgCount = jsonMessages.length();
				if (msgCount > 0) {
					totalNewChats += mdb.insertChatMessages(jsonMessages);
				}

				// A page at least rowCount long is taken as full and another is requested: with
				// rowCount 50, 50 messages fetch again and 12 stop; a failed fetch returns null
				// and ends the loop.
				fetchMore = msgCount >= jsonChat.optInt("rowCount");
				if (fetchMore) jsonChat = fetchNewChats();
			}
		}

		return totalNewChats;
	}

	/**
	 * Requests only new chats after the current MessageDbHelper.lastChatId; any error gives null.
	 */
	private static JSONObject fetchNewChats() {
		JSONObject jsonResp = null;
		JSONObject jsonChat = null;

		try {
			JSONObject jsonRqt = CommonUtils.newJsonObject();
			jsonRqt.put("reqClass", "Update");
			jsonRqt.put("reqMethod", "list");

			JSONObject lastId = CommonUtils.newJsonObject();
			
			lastId.put("task", 100000000);
			lastId.put("chat", MessageDbHelper.lastChatId);
			jsonRqt.put("lastId", lastId);

			jsonRqt.put("opt", "new");
			jsonRqt.put("deviceId", DeviceUtils.deviceId);

			jsonResp = LoginTask.sendRequest("v6", jsonRqt, false);
			int resultCode = jsonResp.optInt("resultCode", -1);
			if (resultCode < 0) return null;

			jsonChat = jsonResp.optJSONObject("chat");
		} catch (Exception ignored) {}

		return jsonChat;
	}

	private static void notifyCounts(int changedjobs, int totalNewChats) {
		// Both counts go to the web layer as strings under "itg"/"update".
		MainActivity.dispatchNativeData("itg", "update", CommonUtils.longToString(changedjobs), CommonUtils.longToString(totalNewChats), false); 
	}

	/**
	 * Collects the positive ids of held tasks and sends nothing when there are none; a
	 * JSONException propagates to fetchUpdate's caller.
	 */
	private static void sendTaskReceipt() throws JSONException {
		JSONObject jsonRqt = CommonUtils.newJsonObject();
		jsonRqt.put("reqClass", "TaskMng");
		jsonRqt.put("reqMethod", "receive");
		jsonRqt.put("deviceId", DeviceUtils.deviceId);
		jsonRqt.put("chatLastId", MessageDbHelper.lastChatId);

		JSONArray allTasks = new JSONArray();
		JSONArray tasks = null;
		int taskCount = 0;

		if (JobSync.jobData != null) {
			tasks = JobSync.jobData.optJSONArray("task");
			taskCount = tasks.length();
		}

		for (int i = 0; i < taskCount; i++) {
			JSONObject task = tasks.optJSONObject(i);
			int taskId = task.optInt("id");
			if (taskId > 0) allTasks.put(taskId);
		}

		if (allTasks.length() > 0) {
			jsonRqt.put("task", allTasks);

			MessageDbHelper.addCommonFields(jsonRqt, false);

			LoginTask.sendRequest("v6", jsonRqt, false);
		}
	}

	/**
	 * The window is enabled only if "autoLogout" parses and both "from" and "to" parse as HH:mm;
	 * any failure leaves it disabled.
	 */
	public static void initAutoLogout() {
		autoLogoutEnabled = false;

		try {
			JSONObject autoLogout = CommonUtils.parseJson(LoginTask.getString("autoLogout"));

			autoLogoutFrom = new GregorianCalendar();
			autoLogoutTo = new GregorianCalendar();

			if (autoLogout != null) {
				autoLogoutFrom.setTime(timeFormat.parse(autoLogout.optString("from")));
				autoLogoutTo.setTime(timeFormat.parse(autoLogout.optString("to")));
				autoLogoutEnabled = true;
			}

		} catch (Exception e) {
			autoLogoutEnabled = false;
		}
	}

	private static void updateJobNotification(int changedjobs, int totalNewChats) {
		synchronized(JobSync.class) {

			String notifyText;

			// Posts when jobs were added or the chat count is non-zero; removals alone, with a
			// negative count, post nothing unless an offline alert is pending.
			if ((changedjobs > 0) || (totalNewChats != 0)) {
				notifyText = CommonUtils.longToString(changedjobs) + " jobs " + CommonUtils.longToString(totalNewChats) + " chats";

			} else {
				if (offlineNotified) {
					// After an offline alert a quiet poll re-posts the last summary; the
					// remembered counts then become this poll's values.
					notifyText = CommonUtils.longToString(lastJobCount) + " jobs " + CommonUtils.longToString(lastChatCount) + " chats";

				} else {
					offlineNotified = false;
					return;
				}
			}

			offlineNotified = false;

			lastJobCount = changedjobs;
			lastChatCount = totalNewChats;

			showNotification("jobs", notifyText, changedjobs, false);
		}

	}

	private static void checkAutoLogout() {
		// Does nothing until initAutoLogout has enabled the window.
		if (!autoLogoutEnabled) return;
		boolean shutDown;
		GregorianCalendar now = new GregorianCalendar();

		boolean isAfterAutFrom = CommonUtils.isBeforeTime(autoLogoutFrom, now);
		boolean isBeforeAutTo = CommonUtils.isBeforeTime(now, autoLogoutTo);

		// when the period wraps past midnight, matching either bound is enough
		boolean withinOneDay = CommonUtils.isBeforeTime(autoLogoutFrom, autoLogoutTo);

		// For 08:00 to 17:00 both bounds must hold; for 22:00 to 06:00 either does, so 23:00 and
		// 05:00 both shut down.
		if (withinOneDay) shutDown = isAfterAutFrom && isBeforeAutTo;
		else shutDown = isAfterAutFrom || isBeforeAutTo;

		if (shutDown) {
			
			// Finishing the main activity is the shutdown.
			MainActivity.instance.finish();
		}

	}

}
