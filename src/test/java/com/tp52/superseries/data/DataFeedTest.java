/*
 * Tests the download layer against a local HostServer that serves files from a temporary directory
 * laid out as host then path. The server listens on the http.proxyPort port, so requests to the
 * feed hosts are answered from those files. Each test starts a URLDownloader, an
 * AsyncURLDownloader or a feed singleton and waits on a recorder. Done captures one
 * RefreshCallback result; Recorder acts as both processor and listener, so every body and error
 * lands in its two lists. Tests that stop the server restart it on the same directory in a finally
 * block.
 */
package com.tp52.superseries.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tp52.superseries.AppHost;
import com.tp52.superseries.data.singletons.MainPageContentSingleton;
import com.tp52.superseries.data.singletons.PhotosSingleton;
import com.tp52.superseries.data.singletons.SettingsSingleton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.HostServer;

/** The downloaders and a feed singleton against the stand-in host, serving feeds written here. */
@RunWith(RobolectricTestRunner.class)
public class DataFeedTest {

    static final String FEED = "http://www.feed-host.example/json/test-feed.json";
    static final String MISSING = "http://www.feed-host.example/json/missing.json";
    /**
     * The non-ASCII character checks that the downloaded body is decoded as UTF-8, the charset it
     * is written in.
     */
    static final String BODY = "{\"items\":[\"é\"]}";
    /**
     * The time stamp makes the body differ from run to run, so the settings test checks only the
     * prefix of update_min_text.
     */
    static final String SETTINGS = "{\"android_min_version\":\"1.0\",\"android_max_version\":\"2.0\",\"update_min_text\":\"Please upgrade " + System.nanoTime() + "\",\"update_max_text\":\"Update available\"}";
    /**
     * Written to race.bin and compared byte for byte with what the raw request returns.
     */
    static final byte[] RACE = {0, (byte) 0xff, (byte) 0xc3, 10, 13};

    static File dataDir;
    static HostServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        dataDir = Files.createTempDirectory("feeds").toFile();
        // Each file sits under a folder named after its host, followed by the url path, so a url
        // maps onto one file.
        File json = new File(dataDir, "www.feed-host.example/json");
        json.mkdirs();
        Files.write(new File(json, "test-feed.json").toPath(), BODY.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(json, "settings.json").toPath(), SETTINGS.getBytes(StandardCharsets.UTF_8));
        new File(dataDir, "racing.example").mkdirs();
        Files.write(new File(dataDir, "racing.example/race.bin").toPath(), RACE);
        // Integer.getInteger reads the port from the http.proxyPort system property.
        server = HostServer.start(Integer.getInteger("http.proxyPort"), dataDir);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What a RefreshCallback received. */
    static class Done implements URLDownloader.RefreshCallback {
        boolean called;
        String response;
        byte[] hash;
        Exception e;

        @Override
        public void done(String response, byte[] hash, Exception e) {
            called = true;
            this.response = response;
            this.hash = hash;
            this.e = e;
        }

        Done await() throws InterruptedException {
            AppHost.waitUntil(() -> called);
            return this;
        }
    }

    /** A processor that records what its downloader handed it and its listener. */
    static class Recorder extends URLAPIProcessor implements URLAPIProcessor.URLAPIProcessorListener {
        final List<String> data = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        Recorder() {
            // super(null), followed by assigning mListener, makes this object its own listener, so
            // errors sent to the listener are recorded too.
            super(null);
            mListener = this;
        }

        @Override
        public void DataUpdated(String data) {
            this.data.add(data);
        }

        @Override
        public void apiProcesserFinished(URLAPIProcessor processor, String data) {
            this.data.add(data);
        }

        @Override
        public void apiProcesserError(URLAPIProcessor processor, String error) {
            // An error may arrive with this processor or with none; any other processor fails the
            // test.
            assertTrue(processor == this || processor == null);
            errors.add(error);
        }

        void await(int answers) throws InterruptedException {
            // Counts answers of both kinds together, so after n requests a test waits for n,
            // whatever their outcome.
            AppHost.waitUntil(() -> data.size() + errors.size() >= answers);
        }
    }

    @Test
    public void cacheIsEmptyUntilTheSourceWasReadThenGivesTheSameBodyAndHash() throws Exception {
        URLDownloader downloader = new URLDownloader(FEED);
        Done cached = new Done();
        // Before any read from the source, the cache answers with all three values null.
        downloader.refreshFromCache(cached);
        cached.await();
        assertNull(cached.response);
        assertNull(cached.hash);
        assertNull(cached.e);

        Done source = new Done();
        downloader.refreshFromSource(source);
        assertEquals(BODY, source.await().response);
        assertNotNull(source.hash);

        Done again = new Done();
        downloader.refreshFromCache(again);
        assertEquals(BODY, again.await().response);
        // The hash kept with the cached body equals the one computed when the body was read from
        // the source.
        assertArrayEquals(source.hash, again.hash);
    }

    @Test
    public void missingFeedIsAnError() throws Exception {
        Done done = new Done();
        new URLDownloader(MISSING).refreshFromSource(done);
        assertNotNull(done.await().e);
        assertNull(done.response);
    }

    @Test
    public void processorGetsTheBodyOrItsListenerTheError() throws Exception {
        Recorder recorder = new Recorder();
        new AsyncURLDownloader(recorder).startAsyncDataRequest(FEED, 10, false);
        recorder.await(1);
        new AsyncURLDownloader(recorder).startAsyncDataRequest(MISSING, 10, false);
        recorder.await(2);
        assertEquals(List.of(BODY), recorder.data);
        assertEquals(1, recorder.errors.size());
    }

    @Test
    public void cacheFallbackAnswersWhenTheHostIsDown() throws Exception {
        Recorder recorder = new Recorder();
        // The extra true allows a cache fallback: with the host down, the second request still
        // answers BODY, while the third, without that flag, reports an error.
        new AsyncURLDownloader(recorder).startAsyncDataRequest(FEED, 10, false, true);
        recorder.await(1);
        server.stop();
        try {
            new AsyncURLDownloader(recorder).startAsyncDataRequest(FEED, 10, false, true);
            recorder.await(2);
            new AsyncURLDownloader(recorder).startAsyncDataRequest(FEED, 10, false);
            recorder.await(3);
        } finally {
            server = HostServer.start(Integer.getInteger("http.proxyPort"), dataDir);
        }
        assertEquals(List.of(BODY, BODY), recorder.data);
        assertEquals(1, recorder.errors.size());
    }

    @Test
    public void rawRequestGivesTheExactBytes() throws Exception {
        final List<byte[]> got = new ArrayList<>();
        new AsyncURLDownloader(new AsyncURLDownloader.DataLoadedRawListener() {
            @Override
            public void DataUpdated(byte[] data) {
                got.add(data);
            }

            @Override
            public void ConnectionError(String error) {
                // Null is added so the wait also ends on a failure; the byte comparison then
                // fails.
                got.add(null);
            }
        }).startAsyncRawDataRequest("http://racing.example/race.bin");
        AppHost.waitUntil(() -> !got.isEmpty());
        assertArrayEquals(RACE, got.get(0));
    }

    @Test
    public void settingsLoadThenAnUnchangedFeedIsSameCache() throws Exception {
        Recorder recorder = new Recorder();
        SettingsSingleton.refreshFromSource(recorder);
        recorder.await(1);
        // A second refresh of an unchanged feed answers with the string sameCache instead of the
        // body.
        SettingsSingleton.refreshFromSource(recorder);
        recorder.await(2);
        assertEquals(List.of(SETTINGS, "sameCache"), recorder.data);
        assertTrue(SettingsSingleton.getInstance().isLoaded());
        assertEquals("1.0", SettingsSingleton.getInstance().android_min_version);
        assertTrue(SettingsSingleton.getInstance().update_min_text.startsWith("Please upgrade "));
    }

    @Test
    public void mainContentReportsNewContentUnderAnyKeyCaseSkipsPlainValuesAndRefusesBrokenJson() throws Exception {
        File news = new File(dataDir, "www.feed-host.example/json/json-news_en.json");
        String first = "{\"News\":{\"section\":\"News\",\"items\":[]},\"version\":\"2\"}";
        // Only the version changes, since the version is the only 2 in the text.
        String second = first.replace("2", "3");
        Recorder recorder = new Recorder();
        // Four bodies in turn: version 2, version 3, version 3 again, then truncated JSON; each
        // refresh waits for one more answer than before.
        for (String body : new String[] {first, second, second, "{\"news\":"}) {
            Files.write(news.toPath(), body.getBytes(StandardCharsets.UTF_8));
            MainPageContentSingleton.refreshFromSource(recorder, null);
            recorder.await(recorder.data.size() + recorder.errors.size() + 1);
        }
        // The first two bodies, then sameCache for the repeat, and one error for the truncated
        // JSON.
        assertEquals(List.of(first, second, "sameCache"), recorder.data);
        assertEquals(1, recorder.errors.size());
        // The version entry is a plain value rather than a section, so News is the only content
        // type.
        assertEquals(List.of("News"), MainPageContentSingleton.getInstance().contentTypes);
    }

    @Test
    public void brokenFeedIsAnErrorSoTheScreenStopsAsking() throws Exception {
        // An HTML page in place of JSON must come back as an error rather than as data.
        Files.write(new File(dataDir, "www.feed-host.example/json/json-gallery.json").toPath(), "<html>".getBytes(StandardCharsets.UTF_8));
        Recorder recorder = new Recorder();
        PhotosSingleton.refreshFromSource(recorder);
        recorder.await(1);
        assertEquals(1, recorder.errors.size());
    }
}
