/*
 * Application class that sets up process-wide state at startup and offers helpers for downloads
 * and notifications. onCreate stores the instance for getAppContext, reads the has_lm_restrictions
 * flag, chooses storagePath, creates the AppSession and empties the sent-temp directory. It then
 * registers a process lifecycle observer and a connectivity receiver for transfer network loss.
 * The ON_START and ON_STOP callbacks keep the static inForeground flag in step with the process.
 * downloadFile registers one download-complete receiver on first use and then enqueues the
 * request; when a download succeeds, that receiver opens the file with a view intent.
 */
package com.zennolix.common;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.zennolix.ho.R;
import com.zennolix.models.AppSession;

import java.io.File;
import java.util.List;

import storage.StoragePaths;
import app.util.FileOpener;

public class ESchoolApp extends MultiDexApplication implements LifecycleObserver {

    /**
     * Boxed flag read from a boolean resource in onCreate; it must be set before storagePath is
     * chosen, because it decides between app-specific and shared storage.
     */
    public static Boolean hasLmRestrictions = false;
    public static boolean noBackground = false;
    /**
     * Empty until onCreate runs; afterwards it is an absolute directory path ending in
     * "/UDTeSchool/".
     */
    public static String storagePath = "";

    /**
     * Assigned in onCreate, so getAppContext returns null if it is called earlier.
     */
    private static ESchoolApp instance;
    public MutableLiveData<Boolean> foregroundLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> feeStatus = new MutableLiveData<>();

    private AppSession session;
    /**
     * Null until the first registerDownloadReceiver call; once it is non-null, later calls skip
     * registration, so one receiver serves every download.
     */
    private BroadcastReceiver downloadReceiver = null;


    public static Context getAppContext() {
        return instance;
    }

    /**
     * Driven by the lifecycle callbacks below; isAppInForeground answers the same question by
     * querying ActivityManager instead.
     */
    public static boolean inForeground;
    /**
     * Scans running processes for one that has foreground importance and whose name equals this
     * package; a null process list throws NullPointerException in the loop, which is caught, so
     * the result is false.
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                if (runningAppProcesses.get(i).importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcesses.get(i).processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes every notification this app has posted.
     */
    public void cancelNotifications(){
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the attached base context to
        // load the secondary dex files.
        MultiDex.install(this);
    }

    /**
     * The receiver is registered before enqueueing so the completion broadcast is caught; any
     * exception, such as a URL the request rejects, is printed and nothing is queued.
     */
    public void downloadFile(String url) {
        try {
            registerDownloadReceiver();

            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    FileOpener.getFileName(url));
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void registerDownloadReceiver(){
        if (downloadReceiver != null)
            return;

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    // A missing extra yields id 0, so the query matches no download and nothing is
                    // opened.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    Cursor c = manager.query(query);
                    // An empty cursor skips opening; the cursor is closed on both paths.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            String uriString = c.getString(c.getColumnIndex(
                                    DownloadManager.COLUMN_LOCAL_URI));

                            try {
                                Uri downloadedFileUri;
                                // From API 24, file URIs may not be handed to other apps, so the
                                // local path is wrapped in a FileProvider content URI; this needs
                                // a provider declared with this authority.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    downloadedFileUri = FileProvider.getUriForFile(ESchoolApp.this,
                                            "com.zennolix.ho",
                                            new File(Uri.parse(uriString).getPath()));
                                } else {
                                    downloadedFileUri = Uri.parse(uriString);
                                }
                                // The raw URI here is replaced by setDataAndType below, which
                                // supplies the provider URI and a MIME type derived from the file
                                // name.
                                Intent downloadedFileIntent =
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                                // Needed because the activity is started from the application
                                // context, not from an activity.
                                downloadedFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Lets the viewing app read the content URI without holding its
                                // own storage permission.
                                downloadedFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                downloadedFileIntent.setDataAndType(downloadedFileUri,
                                        FileOpener.getMimeType(uriString));
                                startActivity(downloadedFileIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    c.close();
                }
            }
        };
        registerReceiver(downloadReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public AppSession getSession() {
        return session;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        ESchoolApp.hasLmRestrictions =
                getResources().getBoolean(R.bool.has_lm_restrictions);
        // The default is the app-specific external files directory.
        ESchoolApp.storagePath = getExternalFilesDir(null).getAbsolutePath() + "/UDTeSchool/";
        // Below Android 10, and only without the restriction flag, files go under the shared
        // external storage root instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !hasLmRestrictions)
            ESchoolApp.storagePath =
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/UDTeSchool/";
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // One session per process; getSession returns null before this point.
        session = new AppSession();

        // empty the temporary media directory
        FileOpener.deleteFilesIn(new File(StoragePaths.sentTempDir));

        // Registering here makes the ON_START and ON_STOP methods below fire for the whole process
        // rather than for a single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Lets the S3 transfer utility react to connectivity changes for its transfers.
        registerReceiver(TransferNetworkLossHandler.getInstance(getApplicationContext()),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        inForeground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        inForeground = true;
    }
}
