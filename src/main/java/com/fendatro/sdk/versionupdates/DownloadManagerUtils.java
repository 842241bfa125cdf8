/*
 * Downloads an APK through the system DownloadManager and launches its install. startDown takes
 * the file name from the URL and checks whether an earlier download of that name already
 * succeeded; if so, it installs straight away. Otherwise it reuses a task that is still in
 * progress or enqueues a new one. When the download provider is disabled, it opens the URL in a
 * browser instead. A receiver for download-complete broadcasts calls checkStatus, which records
 * success, restores the .apk name, installs and reports to the listener. The singleton keeps the
 * context, listener, file name and task id from the last startDown, and checkStatus, installApk
 * and getDownloadPercentPojo all read that state.
 */
package com.fendatro.sdk.versionupdates;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.sdk.versionupdates.bean.DownLoadBean;

import java.io.File;

/**
 * APK 下载管理
 */
public class DownloadManagerUtils {
    /**
     * Used only for the emptiness check in installApk. The file that is installed is rebuilt from
     * the Downloads directory and apkName.
     */
    private String downloadApkPath;
    private File targetApkFile;

    private Context appContext;
    // From API 29 DownloadManager only saves into a standard public directory; "/WzDownload/" is refused.
    public static final String StoragePublicDirectory = Environment.DIRECTORY_DOWNLOADS;
    public static final String DOWNLOADTASKTAG = "downloadTaskId";
    public static final String DOWNLOADTASKTYPE = "downloadTaskType";
    private String downloadType;

    private String apkName;
    private DownloadManager downloader;
    /**
     * The id of the last enqueued task, saved in SPUtils under DOWNLOADTASKTAG so it outlives the
     * process. The receiver and the progress query both filter by it.
     */
    private long downloadTaskId;

    public interface DownloadListener {
        void onDownloadProgress();

        void onDownloadFinish();
    }

    private DownloadListener downloadListener;

    /**
     * Double-checked locking. volatile makes sure other threads see a fully built instance once
     * the field is non-null.
     */
    private static volatile DownloadManagerUtils sAppUpgradeManager;
    /**
     * True while mReceiver is registered. It lets registerDownloadStatus and unregisterReceiver be
     * called any number of times.
     */
    private boolean downloadReceiverStatus = false;

    public static DownloadManagerUtils getInstance() {
        if (sAppUpgradeManager == null) {
            synchronized (DownloadManagerUtils.class) {
                if (sAppUpgradeManager == null) {
                    sAppUpgradeManager = new DownloadManagerUtils();
                }
            }
        }
        return sAppUpgradeManager;
    }

    public void startDown(Context appContext, String apkDownloadUrl, String downloadType,
                          DownloadListener downloadListener) {
        this.appContext = appContext;
        this.downloadListener = downloadListener;
        this.downloadType = downloadType;

        // downloadListener is called here without a null check, so callers of startDown must pass
        // a listener.
        if (TextUtils.isEmpty(apkDownloadUrl)) {
            downloadListener.onDownloadFinish();
            return;
        }

        try {
            // Takes the text after the last slash, so a URL ending in "/files/game.apk" gives
            // "game.apk". A URL ending in a slash gives an empty name and the early finish below.
            // A URL with no slash gives the whole string.
            apkName = apkDownloadUrl.substring(apkDownloadUrl.lastIndexOf("/") + 1,
                    apkDownloadUrl.length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(apkName)) {
            downloadListener.onDownloadFinish();
            return;
        }

        targetApkFile = Environment.getExternalStoragePublicDirectory(StoragePublicDirectory);

        if (targetApkFile == null) {
            downloadListener.onDownloadFinish();
            return;
        }
        if (!targetApkFile.exists()) {
            targetApkFile.mkdirs();
        }

        // The default is a Long so the cast to long works when nothing is stored yet.
        downloadTaskId = (long) SPUtils.get(appContext, DOWNLOADTASKTAG, new Long(0));
        downloadApkPath = targetApkFile.getPath() + apkName;
        // The success flag is keyed by file name plus task id, for example "game.apk" with task 42
        // gives "game.apk42". checkStatus sets it to true when that task succeeds.
        boolean downloadStatus = (boolean) SPUtils.get(appContext, apkName + downloadTaskId, false);
        File[] targetApkFiles = targetApkFile.listFiles();
        if (targetApkFiles != null) {
            for (int i = 0; i < targetApkFiles.length; i++) {
                String fileName = targetApkFiles[i].getName();
                // The stored file is installed without downloading again only when it exists and
                // the last recorded task for it succeeded.
                if (apkName.equals(fileName) && downloadStatus) {
                    installApk();
                    downloadListener.onDownloadFinish();
                    return;
                }
            }
        }

        try {
            // The receiver is registered before the provider check. The browser branch and the
            // exception branch unregister it. The in-progress branch keeps it, so completion of
            // the running task still reaches checkStatus.
            registerDownloadStatus();
            // This checks the state of the system downloads provider package. If that package is
            // absent, the call throws, and the catch below finishes the listener.
            int state = appContext.getPackageManager()
                    .getApplicationEnabledSetting("com.android.providers.downloads");
            if ((state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)
                    && (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)) {
                if (downloader == null) {
                    this.downloader = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadTaskId);

                Log.i("downloadTask:" + downloadTaskId);
                Cursor c = downloader.query(query);
                if ((c != null) && (c.moveToFirst())) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A paused, pending or running task with the saved id is left alone instead of
                    // enqueuing a duplicate.
                    if ((DownloadManager.STATUS_PAUSED == status)
                            || (DownloadManager.STATUS_PENDING == status)
                            || (DownloadManager.STATUS_RUNNING == status)) {
                        c.close();
                        downloadListener.onDownloadProgress();
                        Toast.makeText(appContext, "后台正在下载中，无需重复下载", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                c.close();

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkDownloadUrl));
                request.setVisibleInDownloadsUi(true);
                request.setMimeType("application/vnd.android.package-archive");
                if (Build.VERSION.SDK_INT > 11) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }

                // A name containing ".apk" loses its last four characters for the download, so
                // "game.apk" is saved as "game". checkStatus renames it back after success.
                if (apkName.contains(".apk")) {

                    request.setDestinationInExternalPublicDir(StoragePublicDirectory,
                            apkName.substring(0, (apkName.length() - 4)));

                } else {

                    request.setDestinationInExternalPublicDir(StoragePublicDirectory, apkName);

                }

                // The new id replaces the saved one, so the in-progress check on the next
                // startDown and the receiver's query both follow this task.
                this.downloadTaskId = downloader.enqueue(request);
                SPUtils.put(appContext, DOWNLOADTASKTAG, downloadTaskId);

            } else {
                // Fallback when the downloads provider is disabled: the URL goes to a browser.
                // FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an Activity.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                // appContext is not an Activity (as in installApk).
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(apkDownloadUrl));
                appContext.startActivity(intent);
                unregisterReceiver();
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();
            unregisterReceiver();
            downloadListener.onDownloadFinish();
        }
    }

    private void registerDownloadStatus() {
        // Registered once: a second registration would run checkStatus (and the install) twice.
        if (appContext == null || downloadReceiverStatus) {
            return;
        }
        downloadReceiverStatus = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        appContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Only the task with the current downloadTaskId is queried. A complete broadcast for any other
     * download therefore never triggers install or unregistering, unless this task has reached a
     * final state.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadTaskId);
        Cursor c = downloader.query(query);
        if ((c != null) && (c.moveToFirst())) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Log.i("STATUS_PAUSED");
                    break;
                case DownloadManager.STATUS_PENDING:
                    Log.i("STATUS_PENDING");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Log.i("STATUS_RUNNING");
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: {
                    // The success flag is written before the rename, so a later startDown can
                    // install the file without downloading it again.
                    SPUtils.put(appContext, apkName + downloadTaskId, true);
                    Log.i("STATUS_SUCCESSFUL");
                    if (apkName.contains(".apk")) {

                        String temporApkName = apkName.substring(0, (apkName.length() - 4));
                        File temporApkFile = new File(
                                Environment.getExternalStoragePublicDirectory(StoragePublicDirectory),
                                temporApkName);

                        // The renameTo result is not checked. installApk reports a missing file if
                        // the .apk name is still absent.
                        if (temporApkFile.exists()) {
                            temporApkFile.renameTo(
                                    new File(Environment.getExternalStoragePublicDirectory(StoragePublicDirectory),
                                            apkName));
                        }

                    }

                    // installApk also posts the completion event on EventBus, unless downloadType
                    // is "1".
                    installApk();
                    unregisterReceiver();
                    if (downloadListener != null) {

                        downloadListener.onDownloadFinish();
                    }
                    break;
                }
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(appContext, "下载失败", Toast.LENGTH_SHORT).show();
                    unregisterReceiver();
                    if (downloadListener != null)
                        downloadListener.onDownloadFinish();
                    break;
            }
        }
        if (c != null)
            c.close();
    }

    /**
     * The flag guard matters because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void unregisterReceiver() {
        if (appContext != null && downloadReceiverStatus) {
            appContext.unregisterReceiver(mReceiver);
            downloadReceiverStatus = false;
        }
    }

    public void installApk() {
        try {
            // When downloadType is "1", the file is kept but not installed and no completion event
            // is posted.
            if (!TextUtils.isEmpty(downloadType) && downloadType.equals("1")) {
                return;
            } else {
                if (TextUtils.isEmpty(downloadApkPath)) {
                    Toast.makeText(appContext, "APP安装文件不存在或已损坏", Toast.LENGTH_LONG).show();
                    return;
                }
                File apkFile = new File(
                        Environment.getExternalStoragePublicDirectory(StoragePublicDirectory), apkName);
                if (!apkFile.exists()) {
                    Toast.makeText(appContext, "APP安装文件不存在或已损坏", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile
                            (appContext, appContext.getPackageName() + ".fendatro.fileProvider", apkFile);
                    installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                appContext.startActivity(installIntent);
                // 下载完成后发送下载完成消息出去
                EventBus.getDefault().post(new DownLoadBean("", 100, DownloadManager.STATUS_SUCCESSFUL));
            }
        } catch (Exception e) {
            Log.e(e.getMessage());
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };


    /**
     * Returns null when the task has no row or a column lookup throws. A row yields the
     * percentage, bytes so far and total. For example, 512 of 2048 bytes gives 25.
     */
    public DownLoadBean getDownloadPercentPojo() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadTaskId);
        DownLoadBean downLoadBean = null;
        try {
            if (downloader == null) {
                this.downloader = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            Cursor c = downloader.query(query);

            if (c == null) {
                Log.i("getDownloadPercentPojo Cursor = null ");
            } else {
                Log.i("getDownloadPercentPojo Cursor ");
            }
            if (c != null && c.moveToFirst()) {
                int sizeIndex = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long total_size = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long soFar = c.getLong(sizeIndex);
                // The total is -1 or 0 until the download manager knows the size.
                int percent = total_size > 0 ? (int) (soFar * 100 / total_size) : 0;
                downLoadBean = new DownLoadBean("",
                        percent, DownloadManager.STATUS_RUNNING, soFar, total_size);
            }
            if (c != null)
                c.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("getDownloadPercentPojo:" + e.getMessage());
        }
        return downLoadBean;
    }
}
