/*
 * Helpers that every test calls. startFontServer must run before any vendor URL is fetched, and
 * runMainLooperUntil is how callbacks posted to the Robolectric main looper reach the test thread.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import fontserver.FontServer;

/**
 * The host's part in tests and the example: the font server stand-in and the main looper.
 */
public final class TestHost {

    private static final String[] FONTS = {"DejaVuSans.ttf", "DejaVuSansMono.ttf", "DejaVuSerif.ttf"};

    private TestHost() {
    }

    /**
     * Copies some of the machine's fonts into folder, serves it on a free port and points the
     * JVM's http proxy, so the vendor's fixed hosts, at it.
     */
    public static FontServer startFontServer(File folder) throws IOException {
        folder.mkdirs();
        for (String font : FONTS) {
            // Read from a fixed system path, so the DejaVu TrueType fonts must be installed there;
            // a missing file makes Files.copy throw.
            Files.copy(new File("/usr/share/fonts/truetype/dejavu", font).toPath(), new File(folder, font).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        FontServer server = new FontServer(folder);
        // These properties are JVM-wide and stay set after the server stops, so later http
        // connections also go to localhost.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * Runs what reaches the main looper until the condition holds, for at most ten seconds.
     */
    public static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // A condition that is already true returns at once. Otherwise each pass runs due
        // main-looper work, then sleeps 10 ms so worker threads can post more.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
