/*
 * Offers an update described by VersionModel in a dialog and, when accepted, downloads the APK on
 * a new thread into the app's files directory. After a complete download the path is saved under
 * "apk_path" in SPUtils and the installer is started through the FileProvider with read permission
 * granted. A forced update (forced == 1) shows no cancel button and cannot be dismissed by back or
 * an outside tap; a failed download deletes the partial file and shows a toast.
 */
package com.minetix.server.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update dialog: downloads the new APK into the app's files, remembers it as "apk_path" and opens the installer.
 */
public class UpdateAppUtils {

    public static void launch(final Activity act, final VersionModel model) {
        AlertDialog.Builder b = new AlertDialog.Builder(act)
                .setTitle("发现新版本 " + model.versionCode)
                .setMessage(model.desc)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(act, model.url);
                    }
                });
        // Only the value 1 forces the update; any other value adds the cancel button.
        if (model.forced == 1) {
            b.setCancelable(false);
        } else {
            b.setNegativeButton("取消", null);
        }
        b.show();
    }

    private static void download(final Activity act, final String url) {
        ToastUtils.showShort("正在下载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Uri.parse(url).getLastPathSegment();
                // The file takes the URL's last path segment, e.g. ".../app-2.apk" gives
                // "app-2.apk", and a URL without a path falls back to "update.apk"; an existing
                // file of that name is overwritten.
                final File file = new File(act.getFilesDir(), TextUtils.isEmpty(name) ? "update.apk" : name);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 is thrown, so it takes the failure path below.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the copy.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // A failed or partial download is removed, so nothing half-written stays under
                    // that name, and "apk_path" keeps its previous value.
                    file.delete();
                    // ToastUtils posts to the main thread, so it can be called here on the
                    // download thread.
                    ToastUtils.showShort("下载失败：" + e);
                    return;
                }
                // Saved only after a complete copy, before the installer is opened.
                SPUtils.getInstance().put("apk_path", file.getAbsolutePath());
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority must match a provider declared for this app whose paths
                        // include the files directory, or getUriForFile throws
                        // IllegalArgumentException.
                        intent.setDataAndType(FileProvider.getUriForFile(act, "com.minetix.server.fileprovider", file),
                                "application/vnd.android.package-archive");
                        // Read permission lets the installer open the content URI; NEW_TASK starts
                        // it in its own task.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        act.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
