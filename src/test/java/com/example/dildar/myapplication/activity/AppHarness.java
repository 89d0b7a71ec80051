/*
 * Base class for the Robolectric tests. Before each test it starts an HTTP server on a free local
 * port, writes an All.json configuration into a temporary folder, and puts that folder's URI in
 * the firebase.url property, which MainActivity reads its data from. The server stores every
 * request body in pings and answers with status and an empty JSON object, so a test can set status
 * to make pings fail. start, shown, waitFor and pause then drive the activity and the main looper
 * until the awaited state appears.
 */
package com.example.dildar.myapplication.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Starts MainActivity on test data, with serviceUrl at a local server that records the pings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * These are file URIs that loadImage can open, matching two entries of the Vivo list below.
     */
    static final String WALL1 = new File("stubs/data/wall1.png").toURI().toString();
    static final String WALL2 = new File("stubs/data/wall2.png").toURI().toString();
    /**
     * The server's thread writes this list and the test thread reads it, hence the concurrent
     * list.
     */
    final List<String> pings = new CopyOnWriteArrayList<>();
    volatile int status = 200;
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port, and the real port is read back into serviceUrl below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            pings.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A content length of 2 matches the two bytes of "{}" written next.
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        File folder = Files.createTempDirectory("firebase").toFile();
        // Of the three Vivo entries, only the two whose type equals appName ignoring case count as
        // wallpapers; StartTest asserts a list size of 2.
        Files.writeString(new File(folder, "All.json").toPath(), "{appName: 'Theme A', emailAddress: 'a@example.com',"
                + " serviceUrl: 'http://127.0.0.1:" + server.getAddress().getPort() + "/', moreApps: 'http://more',"
                + " facebookPage: 'http://fb/page', mobileText: 'Hello', appAdsCount: 4, startAdsCount: 2, pageSize: 20,"
                + " appAppId: 'app', appBannerId: 'banner', appInterstitialAd: 'interstitial',"
                + " Vivo: {data2: [{type: 'Theme A', url: '" + WALL1 + "'}, {type: 'theme a', url: '" + WALL2 + "'},"
                + " {type: 'Other', url: 'x'}]},"
                + " Apps: {data1: [{name: 'One', url: 'http://one', type: 0}, {name: 'Two', url: 'http://two', type: 1}]}}");
        System.setProperty("firebase.url", folder.toURI().toString());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Creates MainActivity as Android does and lets it run until its data is applied and Home shows. */
    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor polls up to 100 times at 50 ms intervals, so the data must arrive within about
        // five seconds.
        waitFor(() -> activity.isDataArrived);
        // Two more seconds of looper time let the splash give way to Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(android.support.design.R.id.container);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            pause(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets background threads and the main looper run for a while. */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
