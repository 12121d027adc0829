/*
 * Robolectric tests of FontCenter against a FontServer holding copies of three DejaVu fonts. The
 * server is reached through the JVM http proxy that TestHost sets, so the vendor's fixed hosts
 * answer locally. setUp marks external storage mounted, initialises the FontCenter singleton with
 * the key test-key, and points its font and cache folders at temporary folders before any call.
 * The tests fetch the font list, download, resume, stop and cancel fonts, load a thumbnail,
 * download the FontManager app, and drive its request and answer through FontSDKActivity, pumping
 * the main looper until the callbacks arrive.
 */
package com.torberio.fontsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.TestHost.runMainLooperUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Environment;

import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.callback.FontDownloadCallBack;
import com.torberio.fontsdk.callback.IHttpCallback;
import com.torberio.fontsdk.util.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fontserver.FontServer;
import testutil.TestHost;

@RunWith(RobolectricTestRunner.class)
public class FontCenterTest {

    /**
     * Through the proxy this maps to newwfs/support/FontManager_sdk.apk under the vendor folder.
     * Only missingOrOldFontManagerOffersTheAppForDownload writes that file, so elsewhere the URL
     * gives 404.
     */
    private static final String FONT_MANAGER_APK = "http://cdn.fontvendor.example/newwfs/support/FontManager_sdk.apk";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File vendor;
    private FontServer server;
    private Application app;
    private FontCenter center;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        vendor = tmp.newFolder("vendor");
        server = TestHost.startFontServer(vendor);
        app = RuntimeEnvironment.getApplication();
        FontCenter.initFontCenter(app, "test-key");
        center = FontCenter.getInstance();
        // Paths end in a slash because file names are appended by plain string concatenation, as
        // packageFile shows.
        center.setFolder_font(tmp.newFolder("fonts") + "/");
        center.setFolder_cache(tmp.newFolder("cache") + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverListHoldsTheVendorsFontsAndAFailureIsReported() throws Exception {
        List<Font> fonts = serverFonts(FontCenter.TYPE_HOT);
        assertEquals(3, fonts.size());
        assertEquals("DejaVuSansMono", fonts.get(1).getFontName());
        assertEquals(2, fonts.get(1).getFontId());

        // With the server stopped, the next list request cannot connect, and its message must
        // reach onFailure.
        server.stop();
        List<String> failures = new CopyOnWriteArrayList<>();
        center.getFontsFromServer(new IHttpCallback() {
            @Override
            public void onSuccess(List<Font> list) {
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                failures.add(msg);
            }
        }, app, FontCenter.TYPE_NEW);
        runMainLooperUntil(() -> failures.size() == 1);
    }

    @Test
    public void downloadedFontIsUnpackedListedFirstAndUsed() throws Exception {
        List<Font> fonts = serverFonts(FontCenter.TYPE_HOT);
        Font font = fonts.get(1);
        // Before download, useFont gives the marker string nodownload instead of a path.
        assertEquals("nodownload", center.useFont(font, app));

        Recorder recorder = new Recorder();
        center.downloadFont(recorder, font, app);
        runMainLooperUntil(() -> recorder.path != null);
        assertEquals("start", recorder.events.get(0));
        // The second event is a progress report, sent before success stores the path.
        assertTrue(recorder.events.get(1).startsWith("upgrade"));
        assertTrue(recorder.path.endsWith("-zh.ttf"));
        byte[] ttf = Files.readAllBytes(new File(vendor, "DejaVuSansMono.ttf").toPath());
        assertArrayEquals(ttf, Files.readAllBytes(new File(recorder.path).toPath()));
        // One package unpacks into two TTF files, -zh and -en, each a byte-for-byte copy of the
        // served font.
        assertArrayEquals(ttf, Files.readAllBytes(new File(recorder.path.replace("-zh", "-en")).toPath()));

        assertEquals(Arrays.asList(font), center.getDownloadedFonts());
        assertEquals(recorder.path, center.useFont(font, app));
        List<Font> all = center.getFonts(fonts, app);
        // getFonts lists downloaded fonts first: server order 0, 1, 2 becomes 1, 0, 2. The moved
        // font is marked used and downloaded, while font 0 is marked neither.
        assertEquals(Arrays.asList(fonts.get(1), fonts.get(0), fonts.get(2)), all);
        assertTrue(all.get(0).isUsed() && all.get(0).isDownloaded());
        assertFalse(all.get(1).isUsed() || all.get(1).isDownloaded());
        assertEquals(recorder.path, center.getFontById(2, app).getZhLocalPath());
    }

    @Test
    public void partialDownloadIsResumed() throws Exception {
        Font font = serverFonts(FontCenter.TYPE_HOT).get(0);
        byte[] whole;
        // Fetched straight from its URL through the proxy, to know the full package bytes.
        try (InputStream is = new URL(font.getDownloadUrl()).openStream()) {
            whole = is.readAllBytes();
        }
        // Half the package is written where FontCenter keeps it, as if a download had been cut
        // off.
        Files.write(packageFile(font).toPath(), Arrays.copyOf(whole, whole.length / 2));

        Recorder recorder = new Recorder();
        center.downloadFont(recorder, font, app);
        runMainLooperUntil(() -> recorder.path != null);
        String[] firstUpgrade = recorder.events.get(1).replace("upgrade ", "").split("/");
        // The first progress report already counts the kept half. For a 1000-byte package it reads
        // above 500 of 1000.
        assertTrue(Integer.parseInt(firstUpgrade[0]) > whole.length / 2);
        assertEquals(whole.length, Integer.parseInt(firstUpgrade[1]));
        // The resumed bytes are appended to the half, so the result matches the whole package
        // exactly.
        assertArrayEquals(whole, Files.readAllBytes(packageFile(font).toPath()));
        assertTrue(new File(recorder.path).exists());
    }

    @Test
    public void defaultCallbackNotifiesTheEndOfTheDownload() throws Exception {
        Font font = serverFonts(FontCenter.TYPE_HOT).get(2);
        // With no callback given, the end of the download must show up as a notification under the
        // font's ID, carrying the completion text checked below.
        center.downloadFont(font, app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runMainLooperUntil(() -> shadowOf(manager).getNotification(font.getFontId()) != null
                && "下载完成".equals(shadowOf(shadowOf(manager).getNotification(font.getFontId())).getContentText()));
        assertTrue(center.getDownloadedFonts().contains(font));
    }

    @Test
    public void stoppedCanceledAndFailedDownloadsLeaveNoFile() throws Exception {
        List<Font> fonts = serverFonts(FontCenter.TYPE_HOT);
        Recorder stopped = new Recorder();
        Recorder canceled = new Recorder();
        center.downloadFont(stopped, fonts.get(0), app);
        center.stopDownloadFont(fonts.get(0));
        center.downloadFont(canceled, fonts.get(1), app);
        center.cancelDownloadFont(fonts.get(1));

        Font missing = new Font();
        missing.setFontId(9);
        // The URL is changed to a file the server lacks, so this download fails with a 404.
        missing.setDownloadUrl(fonts.get(0).getDownloadUrl().replace("DejaVuSans", "Missing"));
        Recorder failed = new Recorder();
        center.downloadFont(failed, missing, app);
        runMainLooperUntil(() -> failed.events.size() == 2);
        // errorNo carries the HTTP status, so the failure reads 404 and comes after start.
        assertEquals("failed 404", failed.events.get(1));

        Thread.sleep(300);
        runMainLooperUntil(() -> true);
        // Stopped and cancelled downloads must yield no callback at all, not even start.
        assertTrue(stopped.events.isEmpty() && canceled.events.isEmpty());
        for (Font font : Arrays.asList(fonts.get(0), fonts.get(1), missing)) {
            // No package file survives for any of the three, so partial data is removed on stop,
            // cancel and failure.
            assertFalse(packageFile(font).exists());
        }
        assertTrue(center.getDownloadedFonts().isEmpty());
    }

    @Test
    public void thumbnailArrivesAsTypefaceOnTheMainThread() throws Exception {
        Font font = serverFonts(FontCenter.TYPE_HOT).get(0);
        List<Typeface> typefaces = new CopyOnWriteArrayList<>();
        center.getThumbnail(typeface -> typefaces.add(typeface), font);
        runMainLooperUntil(() -> typefaces.size() == 1);
        // The thumbnail is saved as a .dat file holding the same bytes as DejaVuSans.ttf, the
        // first font's file.
        assertTrue(font.getThumbnailLocalPath().endsWith(".dat"));
        assertArrayEquals(Files.readAllBytes(new File(vendor, "DejaVuSans.ttf").toPath()),
                Files.readAllBytes(new File(font.getThumbnailLocalPath()).toPath()));
        assertNotSame(Typeface.DEFAULT, typefaces.get(0));
    }

    @Test
    public void failedAppDownloadIsReported() throws Exception {
        Recorder failed = new Recorder();
        // The vendor folder has no APK here, so the download ends in 404.
        center.downloadApp(failed, tmp.getRoot() + "/app", FONT_MANAGER_APK);
        runMainLooperUntil(() -> failed.events.contains("failed 404"));
    }

    @Test
    public void missingOrOldFontManagerOffersTheAppForDownload() throws Exception {
        File apk = new File(vendor, "newwfs/support/FontManager_sdk.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "apk".getBytes());
        FontSDKActivity activity = Robolectric.buildActivity(FontSDKActivity.class).setup().get();

        // With FontManager missing, a dialog offers the app, and no activity starts until its
        // positive button is pressed.
        center.getFontFromFontManager("5", activity, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runMainLooperUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The button downloads the APK to font/app/zitiguanjia.apk and opens it with an install
        // intent of the package-archive MIME type.
        assertTrue(install.getData().getPath().endsWith("/font/app/zitiguanjia.apk"));
        assertArrayEquals("apk".getBytes(), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // Version 104 is still too old, so the dialog returns and nothing starts; 105, in the next
        // test, is accepted.
        installFontManager(104);
        ShadowAlertDialog.reset();
        center.getFontFromFontManager("5", activity, null);
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installedFontManagerAnswersThroughTheActivity() throws Exception {
        installFontManager(105);
        FontSDKActivity activity = Robolectric.buildActivity(FontSDKActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        FontCenter.OnResult result = new FontCenter.OnResult() {
            @Override
            public void onFailure(String msg) {
                answers.add("failure " + msg);
            }

            @Override
            public void onSuccess(String answer) {
                answers.add("success " + answer);
            }
        };

        center.getFontFromFontManager("5", activity, result);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request is sent as action android.intent.action.FONT with a font URI carrying the
        // font ID and the key from initFontCenter.
        assertEquals("android.intent.action.FONT", intent.getAction());
        assertEquals("font://download?id=5&channel_mark=test-key", intent.getDataString());
        // RESULT_OK hands the result extra to onSuccess, and RESULT_CANCELED reaches onFailure
        // with the message canceled, in that order.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("result", "installed"));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("success installed", "failure canceled"), answers);
    }

    /**
     * Registers com.torberio.font with the given version code in Robolectric's package manager,
     * where the version checks then see it.
     */
    private void installFontManager(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.torberio.font";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The font folder plus the MD5 of the download URL, with .apk appended. The resume and cleanup
     * tests read and write the package at this path.
     */
    private File packageFile(Font font) {
        return new File(center.getFolder_font() + MD5Util.getMD5Pass(font.getDownloadUrl()) + ".apk");
    }

    /**
     * Waits for a non-empty list, so an empty one ends in the ten-second timeout. A failure
     * callback throws an AssertionError with the message.
     */
    private List<Font> serverFonts(String type) throws InterruptedException {
        List<Font> fonts = new CopyOnWriteArrayList<>();
        center.getFontsFromServer(new IHttpCallback() {
            @Override
            public void onSuccess(List<Font> list) {
                fonts.addAll(list);
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                throw new AssertionError(msg, t);
            }
        }, app, type);
        runMainLooperUntil(() -> !fonts.isEmpty());
        return fonts;
    }

    /**
     * Records callbacks for assertions. Success only sets path, which is volatile because the
     * tests poll it across threads, so events hold only start, progress and failures.
     */
    private static class Recorder implements FontDownloadCallBack {

        final List<String> events = new CopyOnWriteArrayList<>();
        volatile String path;

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onUpgrade(long current, long total) {
            events.add("upgrade " + current + "/" + total);
        }

        @Override
        public void onSuccessed(String path) {
            this.path = path;
        }

        @Override
        public void onFailed(Throwable t, int errorNo, String strMsg) {
            events.add("failed " + errorNo);
        }
    }
}
