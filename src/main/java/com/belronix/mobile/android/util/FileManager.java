/*
 * Moves files between the device and the web page hosted in MainActivity. Attaching is a sequence.
 * pickFile clears the previous choice and opens the system chooser. handlePickedFile records the
 * returned Uri and a derived name and reports the name to the page. attachPickedFile later reads
 * that Uri, Base64-encodes up to maxAttachmentSize bytes into a request object and clears it.
 * Downloading asks the service for a file by id, saves the decoded bytes under external Downloads,
 * and returns a result array whose File and MIME type suit openFile.
 */
package com.belronix.mobile.android.util;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.belronix.mobile.android.MainActivity;
import com.belronix.mobile.android.service.DeviceUtils;
import com.belronix.mobile.android.service.LoginTask;
import com.belronix.mobile.android.service.MessageDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {
  /**
   * Shared between handlePickedFile, which sets it, and attachPickedFile, which clears it after a
   * successful read. pickedFileName is not cleared.
   */
  private static Uri pickedUri;
  private static String pickedFileName;
  /**
   * Files larger than this are cut to this many bytes, not rejected.
   */
  public static int maxAttachmentSize = 10000000;

  private static String TAG = "FilePicker";

  /**
   * The MIME type is read from pickedUri, so the caller sets that field first. "report.pdf" with
   * application/pdf gives "report-pdf.pdf".
   */
  private static String getFileName(Uri fileUri) {
    String mimeType = MainActivity.instance.getContentResolver().getType(pickedUri);
    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    String lastSegment = fileUri.getLastPathSegment();
    String name = lastSegment.replace(':', '-').replace('.', '-').replace('/', '-').replace('\\', '-');
    return extension == null ? name : name + "." + extension;
  }

  public static String openFile(File destFile, String mimeType) {
    Intent intent = null;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      String authority = MainActivity.instance.getPackageName()+".provider";
      Uri fileUri = FileProvider.getUriForFile(MainActivity.instance, authority, destFile);
      intent = new Intent(Intent.ACTION_VIEW, fileUri);
      intent.setDataAndType(fileUri, mimeType);
      intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
      // setFlags replaces all flags, so the read grant must be added after it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      Uri fileUri = Uri.fromFile(destFile);
      intent = new Intent(Intent.ACTION_VIEW, fileUri);
      intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
      intent.setDataAndType(fileUri, mimeType);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    MainActivity.instance.startActivity(intent);
    return "";
  }

  public static void loadMaxAttachmentSize() {
    // The service-supplied setting falls back to 10,000,000 bytes.
    maxAttachmentSize = LoginTask.getInt("maxFileAttachmentSize", 10000000);
  }

  public static void handlePickedFile(Intent data) {
    pickedUri = data.getData();
    pickedFileName = getFileName(pickedUri);

    // The chosen file's name is sent to the page, which can then ask for it to be attached.
    MainActivity.dispatchNativeData("itg", "pickupFile", pickedFileName, "", false);
  }

  /**
   * The file is read fully into memory. The Uri is cleared only after a successful read, so a
   * second call does nothing. fileSize is the number of bytes encoded: a 12,000,000-byte file
   * under the default limit sends 10,000,000. Failures are logged and not rethrown.
   */
  public static void attachPickedFile(JSONObject jsonObject) {
    try {
      if (pickedUri==null)
        return;

      InputStream istream = MainActivity.instance.getContentResolver().openInputStream(pickedUri);
      byte[] fileBytes;
      try {
        fileBytes = CommonUtils.readAllBytes(istream);
      } finally {
        istream.close();
      }
      pickedUri = null;

      int len = fileBytes==null ? 0 : fileBytes.length;
      String fileData;
      int attachmentSize;

      if (len>maxAttachmentSize) {
        attachmentSize = maxAttachmentSize;
        fileData = Base64.encodeToString(fileBytes, 0, attachmentSize, Base64.NO_WRAP);
      } else {
        attachmentSize = len;
        fileData = Base64.encodeToString(fileBytes, Base64.NO_WRAP);
      }

      jsonObject.putOpt("fileName", pickedFileName);
      jsonObject.putOpt("fileSize", attachmentSize);
      jsonObject.putOpt("file", fileData);

    } catch (Exception e) {
      DeviceUtils.writeLog(TAG, "sendAttachment failed:"+e.getMessage());
    }
  }

  /**
   * A missing or negative resultCode returns {false, msg}. Success returns the array from
   * saveDownloadedFile.
   */
  public static Object[] downloadFile(int fileId) throws JSONException {
    JSONObject jobj = CommonUtils.buildJsonRequest("Job", "downloadFile");
    jobj.putOpt("fileId", fileId);

    MessageDbHelper.addCommonFields(jobj, true);
    JSONObject jsonResult = LoginTask.sendRequest(LoginTask.serviceUrl, jobj, false);
    int resultCode = jsonResult.optInt("resultCode", -1);
    if (resultCode < 0) {
      return new Object[]{false, jsonResult.optString("msg")};
    } else {
      String name = jsonResult.optString("name");
      byte[] bytes = Base64.decode(jsonResult.optString("file"), Base64.NO_WRAP);
      return saveDownloadedFile(fileId, name, bytes);
    }
  }

  /**
   * Returns {true, mimeType, File} or {false, message}. The name is built from the text after the
   * last dot: id 7 with "scan.v2.pdf" gives "file-7.pdf". Without a dot the extension is empty,
   * and the MIME lookup may give null. An existing file of that name is replaced.
   */
  private static Object[] saveDownloadedFile(int fileId, String name, byte[] filedata) {
    boolean result = DeviceUtils.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, "Permission to access external storage is required to install update.");
    if (!result) {
      return new Object[]{false, "permission to external storage denied."};
    }

    String extension = "";
    int posDot = name.lastIndexOf('.');
    String fileName;
    if (posDot>=0) {
      extension = name.substring(posDot+1);
      fileName = "file-"+fileId+"."+extension;
    } else {
      fileName = "file-"+fileId;
    }
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

    try {
      String downloads = Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DOWNLOADS;
      new File(downloads).mkdirs();

      File outputFile = new File(downloads, fileName);
      if (outputFile.exists()) {
        outputFile.delete();
      }
      FileOutputStream fos = new FileOutputStream(outputFile);
      try {
        fos.write(filedata);
      } finally {
        fos.close();
      }

      return new Object[] {true, mimeType, outputFile};

    } catch (Exception e) {
      return new Object[] {false, "failed:"+e.getMessage()};
    }
  }

  public static void pickFile() {
    pickedUri = null;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("*/*");

    // The result is delivered to the activity under request code 30.
    MainActivity.instance.startActivityForResult(intent, 30);
  }

}
