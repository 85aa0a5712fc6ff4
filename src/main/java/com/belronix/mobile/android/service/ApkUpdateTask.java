/*
 * Downloads an APK from a url in an AsyncTask, saves it under the public Downloads directory and
 * hands it to the system installer. startUpdate creates the task bound to MainActivity.instance.
 * doInBackground first needs write storage permission, then streams the response to a fixed file
 * and calls installApk, which builds an install intent that depends on the Android version and
 * then logs the session out. Progress and failures go to the page through reportInstall rather
 * than being thrown. isPackageEnabled separately checks whether a package is installed and
 * enabled.
 */
package com.belronix.mobile.android.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.belronix.mobile.android.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdateTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private String apkUrl;

    /**
     * Private, so tasks are created only through startUpdate.
     */
    private ApkUpdateTask(String appUrl, Context ctx) {
        context = ctx;
        apkUrl = appUrl;
    }

    private static void installApk(File apkFile, Context ctx) {
        Uri apkUri;
        Intent intent;

        // Below Android 7 the installer receives a plain file uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            apkUri = Uri.fromFile(apkFile);
            intent = new Intent(Intent.ACTION_VIEW, apkUri);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // from Android 7 on, file uris must be shared through the FileProvider
        else {
            // The authority must match a FileProvider declared as the package name plus .provider,
            // otherwise getUriForFile throws IllegalArgumentException.
            String authority = MainActivity.instance.getPackageName() + ".provider";
            apkUri = FileProvider.getUriForFile(MainActivity.instance, authority, apkFile);
            intent = new Intent(Intent.ACTION_VIEW, apkUri);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            // NEW_TASK with CLEAR_TASK starts the installer in a fresh task, and the read grant
            // lets it open the content uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        reportInstall("install apk uri:" + apkUri);
        ctx.startActivity(intent);

        // startActivity returns without waiting, so the logout happens while the installer is
        // still open, not after installation.
        Session.logout(true);
    }

    public static void startUpdate(String url) {
        new ApkUpdateTask(url, MainActivity.instance).execute();
    }

    public static boolean isPackageEnabled(String packageName) {
        PackageManager pm = MainActivity.instance.getPackageManager();
        try {
            // getPackageInfo is the existence check and throws NameNotFoundException for an
            // unknown package. A package that is installed but disabled also yields false, through
            // appInfo.enabled.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            DeviceUtils.writeLog("AutoUpdateApp", "packageName[" + packageName + "] found, enabled=[" + appInfo.enabled + ']');
            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            DeviceUtils.writeLog("AutoUpdateApp", "packageName[" + packageName + "] not found");
            return false;
        }
    }

    private static void reportInstall(final String message) {
        MainActivity.dispatchNativeData("itg", "installApp", "app", message, false);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // If the permission is not granted, the task returns without downloading or reporting
            // anything.
            if (!DeviceUtils.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, 100,
                    "Permission to access external storage is required to install update.")) {
                return null;
            }

            reportInstall("start download " + apkUrl);
            URL url = new URL(apkUrl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            c.connect();

            // The file is always Downloads/test.apk on external storage, and any earlier file of
            // that name is deleted first.
            String PATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
            File file = new File(PATH);
            file.mkdirs();
            File outputFile = new File(PATH, "test.apk");
            reportInstall("save apk file to " + outputFile.toString());
            if (outputFile.exists()) {
                outputFile.delete();
            }
            reportInstall("open apk file for writing ...");
            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int len;
            // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();

            reportInstall("start install new apk:" + outputFile.getAbsolutePath());
            installApk(outputFile, context);

            reportInstall("new apk install finished. Please check new app version number to confirm.");

        } catch (Exception e) {
            // Any exception from connecting, writing or installing ends the task with an
            // UpdateAppFailed message.
            reportInstall("UpdateAppFailed:" + e.getMessage());
        }
        return null;
    }
}
