/*
 * Drives both libraries end to end. After the font server and proxy start, FontCenter is
 * initialised, fetches the hot list, downloads the first font and prints what useFont returns for
 * it. A plain LoaderEngine then fetches a vendor font list URL with a Request that parses the
 * bytes as a JSONArray, and prints its size or the failure type. Each step waits by pumping the
 * main looper until its callback has stored a result.
 */
package example;

import static testutil.TestHost.runMainLooperUntil;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.LoaderConfiguration;
import com.nostra13.universalimageloader.core.LoaderEngine;
import com.nostra13.universalimageloader.core.LoaderOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.LoadingListener;
import com.nostra13.universalimageloader.core.request.Request;
import com.torberio.fontsdk.FontCenter;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.callback.FontDownloadCallBack;
import com.torberio.fontsdk.callback.IHttpCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.TestHost;

/**
 * Starts both libraries as an app would, with Robolectric as the device and the font server
 * stand-in as the vendor. Run with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server is never stopped, and the proxy properties it sets send every later http
        // request in this JVM to it.
        TestHost.startFontServer(Files.createTempDirectory("vendor").toFile());
        Application app = RuntimeEnvironment.getApplication();

        FontCenter.initFontCenter(app, "example-key");
        FontCenter center = FontCenter.getInstance();
        List<Font> fonts = new CopyOnWriteArrayList<>();
        center.getFontsFromServer(new IHttpCallback() {
            @Override
            public void onSuccess(List<Font> list) {
                fonts.addAll(list);
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                System.out.println("font list failed: " + msg);
            }
        }, app, FontCenter.TYPE_HOT);
        // onFailure only prints, so a failed list leaves fonts empty and the wait ends in
        // TestHost's timeout.
        runMainLooperUntil(() -> !fonts.isEmpty());
        for (Font font : fonts) {
            System.out.println("font " + font.getFontId() + ": " + font.getFontName() + " " + font.getDownloadUrl());
        }

        List<String> done = new CopyOnWriteArrayList<>();
        // Success and failure both add to done, so the wait below ends either way, and useFont
        // then prints whatever it returns for that font.
        center.downloadFont(new FontDownloadCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpgrade(long current, long total) {
            }

            @Override
            public void onSuccessed(String path) {
                done.add(path);
            }

            @Override
            public void onFailed(Throwable t, int errorNo, String strMsg) {
                done.add("failed: " + strMsg);
            }
        }, fonts.get(0), app);
        runMainLooperUntil(() -> !done.isEmpty());
        System.out.println("useFont: " + center.useFont(fonts.get(0), app));

        // Like the vendor's other fixed hosts, this one is reached only through the proxy, so the
        // local font server answers it.
        String uri = "http://cdn6.fontvendor.example/cdndata/sdkfontlist/sdkfontlist?channel_mark=example-key&type=new";
        List<String> loaded = new CopyOnWriteArrayList<>();
        // A separate engine with its own default configuration, independent of FontCenter.
        LoaderEngine engine = new LoaderEngine(new LoaderConfiguration(app));
        engine.load(new Request<JSONArray>(uri, new LoadingListener<JSONArray>() {
            @Override
            public void onLoadingStarted(String uri) {
            }

            @Override
            public void onLoadingComplete(String uri, JSONArray bean) {
                loaded.add("loader parsed " + bean.length() + " fonts from " + uri);
            }

            @Override
            public void onLoadingFailed(String uri, FailReason failReason) {
                loaded.add("loader failed: " + failReason.getType());
            }

            @Override
            public void onLoadingCancelled(String uri) {
            }
        }) {
            @Override
            protected JSONArray parseData(byte[] data) {
                try {
                    return new JSONArray(new String(data, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    return null;
                }
            }
        }, LoaderOptions.createSimple());
        runMainLooperUntil(() -> !loaded.isEmpty());
        // Only the first message is printed, since one callback is expected per load.
        System.out.println(loaded.get(0));
    }
}
