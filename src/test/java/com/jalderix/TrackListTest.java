/*
 * Serves the track list from a local HTTP server bound to the host, port and path of tracks_url,
 * so MainActivity's fetch reaches it. The handler counts each request and then blocks on a latch
 * until the test releases it, which lets a test see the activity before any response arrives.
 * mBody must be set before the latch is released because the handler reads it only afterwards.
 */
package com.jalderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.jalderix.activities.MainActivity;
import com.jalderix.utilities.AppUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** The track list is fetched from the tracks_url setting, whose port a server here answers on. */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final AtomicInteger mRequests = new AtomicInteger();
    private final CountDownLatch mAnswer = new CountDownLatch(1);
    private HttpServer mServer;
    private String mBody;

    @Before
    public void serveTracks() throws IOException {
        // Taking host, port and path from the same setting the fragment reads keeps the server and
        // the request in step.
        Uri url = Uri.parse(mApplication.getString(R.string.tracks_url));
        mServer = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        mServer.createContext(url.getPath(), exchange -> {
            mRequests.incrementAndGet();
            try {
                // Blocks this exchange, and with it the fragment's fetch thread, until countDown.
                mAnswer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = mBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port for the next test's server.
        mServer.stop(0);
    }

    @Test
    public void opensEmptyThenListsTheFetchedTracks() throws InterruptedException {
        mBody = "Morning Light,The Quiet Hours,http://127.0.0.1/a.mp3\nRiver Song,Anna Vale,http://127.0.0.1/b.mp3\n";
        ActivityController<MainActivity> app = Host.launch();
        // The latch is still closed, so nothing has been fetched and the list is empty.
        assertEquals(Collections.emptyList(), Host.rows(app.get()));
        mAnswer.countDown();

        // idleUntil keeps running the main looper, which carries out the fetch thread's recreate
        // request, and it gives up after ten seconds.
        assertTrue(Host.idleUntil(() -> !Host.rows(app.get()).isEmpty()));
        assertEquals(Arrays.asList("Morning Light / The Quiet Hours", "River Song / Anna Vale"), Host.rows(app.get()));
        // The recreated activity found the retained fragment, so the list was fetched once.
        assertEquals(1, mRequests.get());
    }

    @Test
    public void aResponseWithNoValidLineKeepsTheSavedList() throws InterruptedException {
        AppUtils.saveMusic(mApplication, "Night Drive,Low Tide,http://127.0.0.1/c.mp3");
        // The first line has no commas and the second has four fields, so neither is a valid
        // track.
        mBody = "no fields here\ntoo,many,fields,here\n";
        // Released before launch, so the response is sent as soon as it is requested.
        mAnswer.countDown();
        ActivityController<MainActivity> app = Host.launch();

        // The fetch sets this flag after saving, so reaching it means the response has been
        // handled.
        assertTrue(Host.idleUntil(() -> AppUtils.isMusicPresent(mApplication)));
        assertEquals(Collections.singletonList("Night Drive / Low Tide"), Host.rows(app.get()));
    }
}
