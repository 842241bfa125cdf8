/*
 * Drives the DownloadManagerUtils singleton against Robolectric's shadow DownloadManager and
 * records the listener's callbacks, in order, in the calls list. The first test covers the whole
 * update path: a first startDown enqueues one request and stores its id in SharedPreferences, a
 * second call while the download runs only reports progress, and the completion broadcast renames
 * the file and starts the installer. A third call, made once the APK is on disk, installs again
 * without a new download. The second test turns the system download provider off and expects the
 * address to go to a browser instead. tearDown unregisters the singleton's completion receiver so
 * that it cannot carry into the next test.
 */
package com.fendatro.sdk.versionupdates;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.fendatro.sdk.utils.SPUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.testing.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update APK: downloaded once through the system's DownloadManager, then handed to the
 * package installer through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerUtilsTest {
    /**
     * Package name of the system download provider: setUp registers it as installed, and the
     * browser test switches it off through setApplicationEnabledSetting.
     */
    private static final String PROVIDER = "com.android.providers.downloads";

    private Application app;
    private String apkUrl;
    /**
     * Compared through toString, so both which callbacks ran and their order matter, for example
     * "[progress, finish]".
     */
    private final List<String> calls = new ArrayList<>();
    private final DownloadManagerUtils.DownloadListener listener = new DownloadManagerUtils.DownloadListener() {
        @Override
        public void onDownloadProgress() {
            calls.add("progress");
        }

        @Override
        public void onDownloadFinish() {
            calls.add("finish");
        }
    };

    @Before
    public void setUp() throws Exception {
        // TestEnv.start also resets DownloadManagerUtils' static state, so each test gets a fresh
        // singleton; the shadow only records the URL and fetches nothing from the server.
        GameServer server = TestEnv.start();
        app = RuntimeEnvironment.getApplication();
        apkUrl = server.url() + "/download/wanzi_2.0.apk";
        // The download provider every device has.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = PROVIDER;
        // Robolectric's package manager starts with no such package, so it is installed here,
        // where its enabled state can later be checked and changed.
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    @After
    public void tearDown() {
        // The singleton keeps a receiver for the completion broadcast registered between calls;
        // left in place, it would receive a later test's broadcasts.
        DownloadManagerUtils.getInstance().unregisterReceiver();
    }

    @Test
    public void apkIsDownloadedOnceThenHandedToTheInstaller() throws Exception {
        DownloadManagerUtils.getInstance().startDown(app, apkUrl, "0", listener);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The task id is read back from the preference key "downloadTaskId"; the default 0L is
        // returned only if nothing was stored.
        long id = (Long) SPUtils.get(app, "downloadTaskId", 0L);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(apkUrl, shadowOf(request).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The destination has no .apk suffix: the file is written under this temporary name and
        // renamed once the download completes, as checked further down.
        assertEquals(new File(dir, "wanzi_2.0").getPath(), shadowOf(request).getDestination().getPath());
        // Progress asked before the size is known, then halfway.
        assertEquals(0, DownloadManagerUtils.getInstance().getDownloadPercentPojo().getPercent());
        // The percent is bytes so far over total size, so 512 of 1024 gives 50; with no total set,
        // the call above returns 0.
        shadowOf(request).setTotalSize(1024);
        shadowOf(request).setBytesSoFar(512);
        assertEquals(50, DownloadManagerUtils.getInstance().getDownloadPercentPojo().getPercent());

        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // The same URL is asked for while the request is STATUS_RUNNING: no second request is
        // enqueued, and the listener hears progress once.
        DownloadManagerUtils.getInstance().startDown(app, apkUrl, "0", listener);
        assertEquals(1, downloads.getRequestCount());
        assertEquals("[progress]", calls.toString());

        // The system has written the file under its temporary name and reports it complete.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "wanzi_2.0"))) {
            // The content does not matter; the file only has to exist so that completion can
            // rename it.
            out.write("APK".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the id the request was stored under; the receiver runs on the main
        // looper, so the looper is idled before anything is checked.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[progress, finish]", calls.toString());
        // The temporary file now carries the .apk name, and the install intent below points at it.
        assertTrue(new File(dir, "wanzi_2.0.apk").exists());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        // The URI's authority resolves to a provider in the app's own package, and its path ends
        // with the absolute path of the renamed APK.
        assertEquals(app.getPackageName(), app.getPackageManager().resolveContentProvider(uri.getAuthority(), 0).packageName);
        assertTrue(uri.getPath(), uri.getPath().endsWith(new File(dir, "wanzi_2.0.apk").getAbsolutePath()));

        // Asked again once it is there: installed from the file, nothing downloaded.
        DownloadManagerUtils.getInstance().startDown(app, apkUrl, "0", listener);
        assertEquals(1, downloads.getRequestCount());
        // The same content URI is started again, so the existing file is reused rather than
        // downloaded again.
        assertEquals(uri, shadowOf(app).getNextStartedActivity().getData());
    }

    /** With the system's download provider turned off, the address goes to the browser. */
    @Test
    public void disabledDownloadProviderOpensTheBrowser() {
        // The user-disabled state is the case that sends startDown to a browsable VIEW intent; the
        // request count stays at 0.
        app.getPackageManager().setApplicationEnabledSetting(PROVIDER, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        DownloadManagerUtils.getInstance().startDown(app, apkUrl, "0", listener);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(apkUrl, browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }
}
