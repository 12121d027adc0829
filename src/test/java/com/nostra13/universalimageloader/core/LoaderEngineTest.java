/*
 * Robolectric tests that run LoaderEngine against a FontServer serving files from a temporary www
 * folder. serve writes a file and returns its URL, a NumberRequest loads it and records each
 * listener call, and runMainLooperUntil pumps the main looper until the expected events appear.
 * setUp builds a fresh configuration and engine for every test, so disk caches added with
 * putDiskCache do not carry over, and neither do switches such as denyNetworkDownloads, pause or
 * handleSlowNetwork. The cases cover delayed async loads with memory and named disk caches,
 * synchronous loads, pre-use of cached or default data, failures, cancellation and pausing.
 */
package com.nostra13.universalimageloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.TestHost.runMainLooperUntil;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodePrefixAndSuffixFileNameGenerator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.LoadingListener;
import com.nostra13.universalimageloader.core.listener.LoadingProgressListener;
import com.nostra13.universalimageloader.core.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import fontserver.FontServer;

@RunWith(RobolectricTestRunner.class)
public class LoaderEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File www;
    private FontServer server;
    private LoaderConfiguration configuration;
    private LoaderEngine engine;

    @Before
    public void setUp() throws IOException {
        www = tmp.newFolder("www");
        server = new FontServer(www);
        // Kept as a field because tests register named disk caches on it after the engine exists,
        // and the loads that follow still find them.
        configuration = new LoaderConfiguration(RuntimeEnvironment.getApplication());
        engine = new LoaderEngine(configuration);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void asyncLoadComesFromNetworkAndIsStoredInTheNamedCaches() throws Exception {
        String uri = serve("n", "42");
        File named = tmp.newFolder("named");
        // Files older than 60000 ms count as expired. With prefix img and suffix bin, a URI is
        // stored as img_<uri hash code>.bin, which the check below rebuilds.
        configuration.putDiskCache("named", new LimitedAgeDiskCache(named,
                new HashCodePrefixAndSuffixFileNameGenerator("img", "bin"), 60000));
        LoaderOptions options = new LoaderOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .diskCacheName("named").delayBeforeLoading(100).build();
        NumberRequest request = new NumberRequest(uri);
        long start = System.currentTimeMillis();
        engine.load(request, options);
        runMainLooperUntil(() -> request.events.contains("complete 42"));
        assertTrue(System.currentTimeMillis() - start >= 100);
        // The body "42" is two bytes, so exactly one progress report, 2 of 2, lies between started
        // and complete.
        assertEquals(Arrays.asList("started", "progress 2/2", "complete 42"), request.events);

        File stored = new File(named, "img_" + uri.hashCode() + ".bin");
        // The disk write is waited for on its own, since it may land after the listener has
        // already heard of completion.
        runMainLooperUntil(stored::exists);
        // The default loader folder under the app cache dir must not appear, so naming a disk
        // cache sends data only there.
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "loader").exists());

        // The store task holds the URI's lock, so the next load sees the memory cache filled.
        stored.delete();
        // With both the cached file and the served file gone, the memory cache is the only place
        // 42 can still come from.
        new File(www, "n").delete();
        NumberRequest again = new NumberRequest(uri);
        engine.load(again, options);
        runMainLooperUntil(() -> again.events.contains("complete 42"));
        assertTrue(again.logs.contains("cache-task-memory-hit"));
    }

    @Test
    public void syncLoadCompletesBeforeItReturns() throws Exception {
        NumberRequest request = new NumberRequest(serve("s", "7"));
        // No looper pumping is needed here. With simple options the synchronous path records only
        // the completion, with no started or progress event.
        engine.loadSync(request, LoaderOptions.createSimple());
        assertEquals(Arrays.asList("complete 7"), request.events);
    }

    @Test
    public void preUseCacheDeliversCachedOrDefaultDataBeforeTheNetwork() throws Exception {
        String uri = serve("p", "2");
        DiskCache disk = new LimitedAgeDiskCache(tmp.newFolder("pre"), new HashCodePrefixAndSuffixFileNameGenerator(), 60000);
        configuration.putDiskCache("pre", disk);
        LoaderOptions options = new LoaderOptions.Builder().diskCacheName("pre").build();

        NumberRequest noFile = new NumberRequest(uri);
        noFile.setPreUseCache(true);
        File defaultData = tmp.newFile("default");
        Files.write(defaultData.toPath(), "7".getBytes());
        // A file: URI, so the default data is read from local disk.
        noFile.setDefaultUri(defaultData.toURI().toString());
        // Nothing is cached yet, so the default file's value 7 comes first and the network value 2
        // follows.
        assertCompletions(Arrays.asList("complete 7", "complete 2"), noFile, options);

        disk.save(uri, "1".getBytes());
        NumberRequest fresh = new NumberRequest(uri);
        fresh.setPreUseCache(true);
        // A fresh disk entry answers alone: one completion with 1, and no network load after it.
        assertCompletions(Arrays.asList("complete 1"), fresh, options);
        assertTrue(fresh.logs.contains("cache-task-disk-hit"));

        // Time 0 is far past the 60000 ms limit, so the stale value 1 is still delivered first and
        // the network value 2 follows it.
        disk.get(uri).setLastModified(0);
        NumberRequest expired = new NumberRequest(uri);
        expired.setPreUseCache(true);
        assertCompletions(Arrays.asList("complete 1", "complete 2"), expired, options);

        // A denied default URI fails, and the load from the request's own URI still follows.
        engine.denyNetworkDownloads(true);
        // A file URI for the same served file, so it still loads with network downloads denied.
        // Its cache key differs from the http URI saved above, so the disk cache gives nothing for
        // it.
        NumberRequest denied = new NumberRequest(new File(www, "p").toURI().toString());
        denied.setPreUseCache(true);
        denied.setDefaultUri(uri);
        assertCompletions(Arrays.asList("complete 2"), denied, options);
        assertTrue(denied.events.contains("failed NETWORK_DENIED"));
    }

    @Test
    public void failuresAndCancelReachTheListener() throws Exception {
        LoaderOptions options = LoaderOptions.createSimple();
        // "junk" is no number, so parseData returns null and the load ends in IO_ERROR after
        // started and progress, three events in all.
        NumberRequest junk = new NumberRequest(serve("junk", "junk"));
        // The served name is swapped for one the server lacks, so the load fails with IO_ERROR as
        // its second event, with no progress report.
        NumberRequest missing = new NumberRequest(serve("gone", "1").replace("gone", "none"));
        NumberRequest canceled = new NumberRequest(serve("c", "3"));
        // Cancelled before load is called, so the listener gets two events, the second being
        // cancelled.
        canceled.cancel();
        for (NumberRequest request : Arrays.asList(junk, missing, canceled)) {
            engine.load(request, options);
        }
        runMainLooperUntil(() -> junk.events.size() == 3 && missing.events.size() == 2 && canceled.events.size() == 2);
        assertEquals("failed IO_ERROR", junk.events.get(2));
        assertEquals("failed IO_ERROR", missing.events.get(1));
        assertEquals("cancelled", canceled.events.get(1));

        engine.denyNetworkDownloads(true);
        // With downloads denied, an http URL fails as its second event. A file URI of the same
        // data is still read and completes as its third.
        NumberRequest denied = new NumberRequest(serve("d", "4"));
        NumberRequest local = new NumberRequest(new File(www, "d").toURI().toString());
        engine.load(denied, options);
        engine.load(local, options);
        runMainLooperUntil(() -> denied.events.size() == 2 && local.events.size() == 3);
        assertEquals("failed NETWORK_DENIED", denied.events.get(1));
        assertEquals("complete 4", local.events.get(2));
    }

    @Test
    public void pausedLoaderWaitsForResumeAndSlowNetworkStillLoads() throws Exception {
        engine.pause();
        // Slow-network handling is switched on too, and the later completion shows it does not
        // stop an http load.
        engine.handleSlowNetwork(true);
        NumberRequest request = new NumberRequest(serve("w", "5"));
        engine.load(request, LoaderOptions.createSimple());
        // The sleep gives worker threads time to reach the listener if the pause did not hold the
        // task.
        Thread.sleep(300);
        runMainLooperUntil(() -> true);
        assertTrue(request.events.isEmpty());
        engine.resume();
        runMainLooperUntil(() -> request.events.contains("complete 5"));
    }

    /**
     * Waits until as many completions as expected have arrived, then compares them in order;
     * failures and progress are filtered out.
     */
    private void assertCompletions(List<String> expected, NumberRequest request, LoaderOptions options) throws Exception {
        engine.load(request, options);
        runMainLooperUntil(() -> completions(request).size() == expected.size());
        assertEquals(expected, completions(request));
    }

    private static List<String> completions(NumberRequest request) {
        return request.events.stream().filter(event -> event.startsWith("complete")).collect(Collectors.toList());
    }

    /**
     * The file name doubles as the URL path, and the content is written as UTF-8 so parseData
     * reads it back the same way.
     */
    private String serve(String name, String content) throws IOException {
        Files.write(new File(www, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        return "http://localhost:" + server.getPort() + "/" + name;
    }

    /**
     * Parses the bytes as a number, null when they are not one; records events and logs.
     */
    private static class NumberRequest extends Request<Integer> {

        /**
         * Passed in through the private constructor because the anonymous listener is built inside
         * super(...), before this.events can be assigned, yet it must add to the same list.
         */
        final List<String> events;
        final List<String> logs = new CopyOnWriteArrayList<>();

        NumberRequest(String uri) {
            this(uri, new CopyOnWriteArrayList<>());
        }

        private NumberRequest(String uri, final List<String> events) {
            super(uri, new LoadingListener<Integer>() {
                @Override
                public void onLoadingStarted(String uri) {
                    events.add("started");
                }

                @Override
                public void onLoadingComplete(String uri, Integer bean) {
                    events.add("complete " + bean);
                }

                @Override
                public void onLoadingFailed(String uri, FailReason failReason) {
                    events.add("failed " + failReason.getType());
                }

                @Override
                public void onLoadingCancelled(String uri) {
                    events.add("cancelled");
                }
            });
            this.events = events;
            setProgressListener(new LoadingProgressListener() {
                @Override
                public void onProgressUpdate(String uri, int current, int total) {
                    events.add("progress " + current + "/" + total);
                }
            });
        }

        @Override
        protected Integer parseData(byte[] data) {
            try {
                return Integer.valueOf(new String(data, StandardCharsets.UTF_8));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        public void log(String message) {
            logs.add(message);
        }
    }
}
