/*
 * Offers an app update and downloads it when the user accepts. The dialog shows a fixed title and
 * the update text from the arguments, and OK calls downloadApp with the stored URL. When
 * Utils.hasHoneycomb() is true, the APK goes through DownloadManager to a fixed file in the public
 * Downloads directory. The last request id is kept in the default SharedPreferences so that a
 * repeat tap for the same URL reuses that download. Otherwise the URL is opened with ACTION_VIEW.
 */
package com.zallalor.android.laizhan.ui.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.util.Utils;

public class UpdateAppDialogFragment extends DialogFragment {

    private static final String KEY_URL       = "UpdateAppDialogFragment:url";
    private static final String KEY_UPDATE_INFO = "UpdateAppDialogFragment:update-info";
    /**
     * Public preference key that holds the last enqueued download id; -1 when it is absent means
     * there was no earlier request.
     */
    public static final  String KEY_USER_APK_DOWNLOAD_ID = "download-ak-id";

    public static UpdateAppDialogFragment newInstance(String url, String msg) {
        UpdateAppDialogFragment frag = new UpdateAppDialogFragment();
        Bundle b = new Bundle();
        b.putString(KEY_URL, url);
        b.putString(KEY_UPDATE_INFO, msg);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is a fixed resource string, and the body is the update text passed to
        // newInstance.
        String message = getString(R.string.dialog_have_new_version_msg);
        String info = getArguments().getString(KEY_UPDATE_INFO);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(message)
                .setMessage(info)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApp();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null);
        return builder.create();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void downloadApp() {
        String url = getArguments().getString(KEY_URL);
        if (Utils.hasHoneycomb()) {
            // No SDcard
            if (!Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // The download destination is on external storage, so when that storage is not
                // mounted the method stops after the toast.
                Toast.makeText(getActivity(), R.string.download_fail_no_sdcard_toast,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            DownloadManager downloadManager = (DownloadManager) getActivity()
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            long downloadId = pref.getLong(KEY_USER_APK_DOWNLOAD_ID, -1);
            // A stored id is checked first. If the query returns no row or the record's URI
            // differs, control falls through to a fresh request below.
            if (downloadId != -1) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                try {
                    if (c != null && c.moveToFirst()) {
                        String uriStr = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                        // Same URL was already requested before
                        if (uri.compareTo(Uri.parse(uriStr)) == 0) {
                            // No local file yet: request the download again
                            String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (localUri == null) {
                                DownloadManager.Request request = new
                                        DownloadManager.Request(uri);
                                request.setTitle(getString(R.string.app_name))
                                        .setMimeType("application/vnd.android.package-archive")
                                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");
                                downloadId = downloadManager.enqueue(request);
                                // The new id overwrites the stored one, so the next tap queries
                                // this request instead of the old one.
                                pref.edit().putLong(KEY_USER_APK_DOWNLOAD_ID, downloadId).commit();
                                return;
                            }
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // A pending, running or paused download only produces a toast, so
                            // repeated taps don't start a second copy.
                            if (status == DownloadManager.STATUS_PENDING
                                    || status == DownloadManager.STATUS_RUNNING
                                    || status == DownloadManager.STATUS_PAUSED) {
                                Toast.makeText(getActivity(),
                                        R.string.downloading_toast, Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other status, a finished download among them, opens the
                                // local file with the APK MIME type so the system offers to
                                // install it.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(localUri), "application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                            return;
                        }
                    }
                } finally {
                    // The finally block closes the cursor on every path, including the early
                    // returns inside the try.
                    if (c != null) {
                        c.close();
                    }
                }
            }

            // Reached when there is no stored id or no reusable record; the file is always named
            // update.apk in the public Downloads directory.
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(getString(R.string.app_name))
                    .setMimeType("application/vnd.android.package-archive")
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");
            downloadId = downloadManager.enqueue(request);
            // commit() writes the id synchronously before the method returns.
            pref.edit().putLong(KEY_USER_APK_DOWNLOAD_ID, downloadId).commit();
        } else {
            // Outside the Honeycomb branch DownloadManager is not used; the URL is handed to
            // whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }
}
