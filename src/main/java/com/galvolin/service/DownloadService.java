/*
 * Downloads a file named by the "download_url" extra through the system DownloadManager and shows
 * its progress in a non-cancelable dialog. onStartCommand prepares the target file, builds the
 * dialog, enqueues the request and saves its id. It then starts a thread that polls the download
 * once a second through queryDownloadStatus and passes the byte counts to the dialog's view on the
 * main thread. When the download succeeds, fails or can no longer be found, the thread calls
 * stopSelf, and onDestroy closes the dialog, clears the running flag and asks the controller to
 * exit its context.
 */
package com.galvolin.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadService extends Service {
    protected DownloadProgressView progressView;
    protected AlertDialog dialog;

    /**
     * Blocks a second start command while a download is active. It is set before any setup and
     * cleared in onDestroy or when the monitor thread fails.
     */
    protected boolean running;
    protected DownloadManager downloadManager;
    protected long downloadId;

    /**
     * Returns {bytes so far, total bytes, status} for the download, or {-1, -1, 0} when the cursor
     * is null or empty. A status of 0 matches no DownloadManager status constant, so the monitor
     * treats it as a download that no longer exists. The cursor is closed in finally even when a
     * column lookup throws.
     */
    private int[] queryDownloadStatus(long downloadId) {
        int status[] = {-1, -1, 0};

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                status[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                status[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                status[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return status;
    }

    protected File prepareFile(String url) {
        String parentPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";

        // create a file
        File parent = new File(parentPath);
        if (!parent.exists()) {
            parent.mkdir();
        }

        String path = parentPath + url.substring(url.lastIndexOf("/") + 1);

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

        return file;
    }

    /**
     * Truncates to two decimals rather than rounding: 1,000,000 bytes is 0.9537 MB, times 100 is
     * 95.37, cast to 95, divided by 100.0 gives "0.95".
     */
    protected String formatMegabytes(int bytes) {
        return "" + ((int) ((float) bytes / 1024 / 1024 * 100)) / 100.0;
    }

    protected void updateProgress(int downloadSize, int totalSize) {
        progressView.updateProgress(downloadSize, totalSize);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Clearing running lets a later start command begin a new download. The dialog is dismissed
     * only if it is still showing.
     */
    @Override
    public void onDestroy() {
        running = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        stopForeground(true);
        GalvolinController.getInstance().requestExitContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A start command during an active download only logs and returns.
            if (running) {
                Debug.i("DownloadService is Running.");
                return super.onStartCommand(intent, flags, startId);
            }

            running = true;

            String url = intent.getStringExtra("download_url");
            final File file = prepareFile(url);

            progressView = new DownloadProgressView();


            dialog = new AlertDialog.Builder(GalvolinController.getInstance().getContext(),
                TR.style.tivic_dialog_activity).create();
            dialog.show();

            dialog.setContentView(progressView.getView());
            dialog.setCancelable(false);

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                request.setDestinationInExternalFilesDir(GalvolinController.getInstance().getContext(),
                    "apk", url.substring(url.lastIndexOf("/") + 1));
            }

            request.setAllowedOverRoaming(true);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationUri(Uri.fromFile(file));

            // The id is kept in the field the monitor thread reads on every poll and also in the
            // "download_id" preferences file. commit writes it synchronously.
            downloadId = downloadManager.enqueue(request);

            SharedPreferences sp = getSharedPreferences("download_id", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("download_id", downloadId);
            editor.commit();

            // 独立线程来监控下载进度
            new Thread() {
                public void run() {
                    try {
                        // Pending, running and paused states keep polling once a second. Success,
                        // failure or status 0 (download not found) stop the service, which runs
                        // onDestroy and closes the dialog.
                        while (true) {
                            int status[] = queryDownloadStatus(downloadId);
                            updateProgress(status[0], status[1]);

                            // 0: the download was not found
                            if (status[2] != DownloadManager.STATUS_SUCCESSFUL &&
                                status[2] != DownloadManager.STATUS_FAILED && status[2] != 0) {

                                sleep(1000);
                                continue;
                            } else {
                                stopSelf();
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Debug.w("DownloadService", "Download throws Exception : ");
                        Debug.w(e);
                        running = false;
                        stopSelf();
                    }
                }
            }.start();
        } catch (Exception e) {
            Debug.w("DownloadService", "onStartCommand");
            Debug.w(e);
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public class DownloadProgressView {
        protected final int layoutId = TR.layout.gg_download_service_dialog;
        protected View rootView;
        protected TextView titleView;
        protected ProgressBar progressBar;
        protected TextView progressText;
        protected TextView totalText;

        public DownloadProgressView() {
            rootView = LayoutInflater.from(GalvolinController.getInstance().getActiveContext()).inflate(layoutId, null);
            titleView = rootView.findViewById(TR.id.gg_download_title);
            progressBar = rootView.findViewById(TR.id.gg_progress_download);
            progressText = rootView.findViewById(TR.id.gg_download_progress_text);
            totalText = rootView.findViewById(TR.id.gg_download_total);

            titleView.setText(TR.string.gg_updating);
        }

        public View getView() {
            return rootView;
        }

        /**
         * Called from the monitor thread, so the views are touched only inside the runnable posted
         * to the main thread. For example, 512000 of 1024000 bytes shows "50%" and "0.48MB /
         * 0.97MB". The bar's max is reset to total on each call, so progress maps directly to
         * bytes.
         */
        public void updateProgress(final int progress, final int total) {
            try {
                GalvolinController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressText.setText((int) (1.0 * progress / total * 100) + "%");
                        totalText.setText(formatMegabytes(progress) + "MB / " + formatMegabytes(total) + "MB");
                        progressBar.setMax(total);
                        progressBar.setProgress(progress);
                    }
                });
            } catch (Exception e) {
                Debug.w("DownloadService", "updatePrograss");
                Debug.w(e);
            }
        }
    }

}
