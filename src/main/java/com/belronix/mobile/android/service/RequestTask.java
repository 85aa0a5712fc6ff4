/*
 * Runs one of two named actions on a background thread and reports the outcome to the web layer
 * under the action's name. "addRequestToQueue" stores a request in the message queue.
 * "downloadFileAndOpen" downloads an attachment and opens it. Failures come back as message text,
 * and an unknown action yields a null result.
 */
package com.belronix.mobile.android.service;

import android.content.Context;
import android.os.AsyncTask;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.util.CommonUtils;
import com.belronix.mobile.android.util.FileManager;

import java.io.File;

import org.json.JSONObject;

public class RequestTask extends AsyncTask {
    private Context context;
    private String action;
    private String[] args;

    private RequestTask(String act, String[] args, Context ctx) {
        this.context = ctx;
        this.action = act;
        this.args = args;
    }

    public static void start(String act, String[] args) {
        // runAction reads the constructor's args, not the empty array passed to execute.
        new RequestTask(act, args, MainActivity.instance).execute(new String[0]);
    }

    protected String runAction(String... strings) {
        if ("addRequestToQueue".equals(action)) {
            try {
                String reqType = args[0];
                JSONObject request = CommonUtils.parseJson(args[1]);
                MessageDbHelper queue = new MessageDbHelper();
                long seqId = queue.enqueueMessage(reqType, request, true);
                return "add request ok : " + seqId;
            } catch (Exception e) {
                return "add request failed:" + e.getMessage();
            }
        }
        if ("downloadFileAndOpen".equals(action)) {
            try {
                int attachmentId = CommonUtils.parseIntOrZero(args[0]);
                // The result layout is [ok, MIME type or error text, File].
                Object[] r = FileManager.downloadFile(attachmentId);
                boolean ok = (Boolean) r[0];
                if (!ok) {
                    return (String) r[1];  // error message;
                }
                File file = (File) r[2];
                String mime = (String) r[1];
                // The string returned by openFile is what gets reported as the result.
                return FileManager.openFile(file, mime);
            } catch (Exception e) {
                return "download file failed:" + e.getMessage();
            }
        }
        return null;
    }

    protected void reportResult(String s) {
        MainActivity.dispatchNativeData("itg", action, "result", s, false);
    }

    protected void reportProgress(String... strings) {
        MainActivity.dispatchNativeData("itg", action, "progress", strings[0], false);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // The cast succeeds because execute received a String[], which the raw varargs call passes
        // through as the array itself.
        return runAction((String[]) args);
    }

    @Override
    protected void onPostExecute(Object result) {
        reportResult((String) result);
    }

    @Override
    protected void onProgressUpdate(Object[] args) {
        reportProgress((String[]) args);
    }
}
