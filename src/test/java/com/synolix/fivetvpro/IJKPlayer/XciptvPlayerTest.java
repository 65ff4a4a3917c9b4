/*
 * Tests the IJK player view on its own against a local HTTP server on a free port. Only
 * /movie/1.mp4 answers 200, with a 376-byte body; any other path gets 404. Every reply carries
 * X-Content-Duration 3600. A listener records prepare, prepared, completion and error as strings
 * in events. awaitAnswer pumps the main looper until a given number of events has arrived, so the
 * assertions follow the player's callbacks instead of fixed delays. One test covers a seek asked
 * before prepare, release and resume, a live resume and stopPlayback; the other covers a 404.
 */
package com.synolix.fivetvpro.IJKPlayer;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.synolix.fivetvpro.IJKPlayer.interfaces.IjkPlayerCallbacks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IJK view's own rules: what waits for prepare, what onPause/onResume (release/resume) keep. */
@RunWith(RobolectricTestRunner.class)
public class XciptvPlayerTest {
    HttpServer server;
    String baseUrl;
    /**
     * Shared by every player newPlayer creates, so the counts awaitAnswer waits for are running
     * totals across a test.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 asks the system for any free port; baseUrl reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean known = exchange.getRequestURI().getPath().equals("/movie/1.mp4");
                // The body is all zero bytes; only its length is sent and checked by the client.
                byte[] body = new byte[376];
                exchange.getResponseHeaders().add("X-Content-Duration", "3600");
                // -1 tells HttpServer there is no body; 200 announces exactly body.length bytes.
                exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (known) {
                    out.write(body);
                }
                // Closing the stream ends the exchange in both cases.
                out.close();
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    xciptvPlayer newPlayer() {
        // A plain activity hosts the view so that it is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        xciptvPlayer player = new xciptvPlayer(activity);
        activity.setContentView(player);
        player.setOnPlayerListener(new IjkPlayerCallbacks() {
            @Override
            public void onPrepare() {
                events.add("prepare");
            }

            @Override
            public void onPrepared(IMediaPlayer mp) {
                events.add("prepared");
            }

            @Override
            public void onCompletion(IMediaPlayer mp) {
                events.add("completion");
            }

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                events.add("error");
                return false;
            }

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            }
        });
        return player;
    }

    /** Runs the main looper until the stand-in has answered (opened the URL or failed). */
    void awaitAnswer(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; it then returns even if count is not
        // reached, and the assertions that follow fail.
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the server and player threads time between looper passes.
            Thread.sleep(10);
        }
    }

    @Test
    public void seekWaitsForPrepareAndResumeKeepsPositionUnlessLive() throws Exception {
        xciptvPlayer player = newPlayer();
        // A seek and start asked before the stream is open are applied once it is.
        player.playFrom(baseUrl + "/movie/1.mp4", 30000);
        player.seekTo(60000);
        // Nothing plays until the stream is prepared.
        assertFalse(player.isPlaying());
        awaitAnswer(2);
        assertEquals("[prepare, prepared]", events.toString());
        assertTrue(player.isPlaying());
        assertEquals(60000, player.getCurrentPosition());
        // The 3600-second header gives a duration of 3600000 ms.
        assertEquals(3600000, player.getDuration());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time move the position from 60000 to 70000.
        assertEquals(70000, player.getCurrentPosition());

        // onPause releases, onResume resumes: a stream that is not live goes on where it was.
        player.release();
        assertFalse(player.isPlaying());
        player.resume();
        // The resume opens the stream again and adds prepare and prepared, 4 events in all.
        awaitAnswer(4);
        assertTrue(player.isPlaying());
        assertEquals(70000, player.getCurrentPosition());

        // A live stream resumes at its live edge.
        player.setLive(true);
        player.release();
        player.resume();
        awaitAnswer(6);
        assertTrue(player.isPlaying());
        // The live resume starts at 0 instead of the 70000 it had reached.
        assertEquals(0, player.getCurrentPosition());

        // After stopPlayback nothing is opened again.
        player.stopPlayback();
        player.resume();
        // The count stays at 6: the resume after stopPlayback opened nothing.
        assertEquals(6, events.size());
        assertFalse(player.isPlaying());
    }

    @Test
    public void unreadableStreamReportsErrorAndDoesNotPlay() throws Exception {
        xciptvPlayer player = newPlayer();
        player.play(baseUrl + "/movie/404.mp4");
        awaitAnswer(2);
        // A 404 gives prepare and then error, never prepared.
        assertEquals("[prepare, error]", events.toString());
        assertFalse(player.isPlaying());
        // With no stream open the duration stays 0.
        assertEquals(0, player.getDuration());
    }
}
