/*
 * Gives the tests one shared HTTP server on loopback and ways to wait for the app's asynchronous
 * work. ensureRunning routes the JVM's HTTP proxy to the port and starts the server as a separate
 * process if nothing answers there. get and mailedCode read the server's check pages. waitFor and
 * idle run the paused main looper while background threads finish.
 */
package com.mivotro.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in (stubs/server) on loopback when it isn't running, and waits for the app's background work. */
public final class TestServer {
    /**
     * The port comes from the reader.port system property, and is 8765 when that is unset.
     */
    public static final int PORT = Integer.getInteger("reader.port", 8765);
    public static final String URL = "http://127.0.0.1:" + PORT + "/";

    private TestServer() {
    }

    /**
     * Synchronized so that two callers at once cannot both find the port closed and start two
     * servers.
     */
    public static synchronized void ensureRunning() throws Exception {
        // Outside hosts the code names (dict.cn, …) reach the stand-in as the JVM's HTTP proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy properties are set even when the server is already up, so every JVM that calls
        // this routes HTTP to it.
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        // Only a TCP connect is checked, so any listener on the port counts as running.
        if (reachable()) return;
        File log = new File("target/server.log");
        log.getParentFile().mkdirs();
        // The server runs from its source file under this JVM's own java binary, with the port as
        // its argument; its output and errors go to target/server.log.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/ReaderServer.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(log).start();
        // The shutdown hook ends the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 200 ms for up to 60 s before giving up.
        long end = System.currentTimeMillis() + 60000;
        while (!reachable()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("server did not start, see " + log);
            Thread.sleep(200);
        }
    }

    private static boolean reachable() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The last code the server "mailed" to this address. */
    public static String mailedCode(String email) throws Exception {
        return get("_mail?email=" + email);
    }

    /** A text the server stand-in shows for checks, e.g. "_feedback" (the feedback it received). */
    public static String get(String path) throws Exception {
        // The whole response body is read and decoded as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper, checks the condition, then sleeps 20 ms so background
        // threads can progress. After 20 s it fails with AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Lets background tasks finish for a while, running what they post to the main looper. */
    public static void idle() throws InterruptedException {
        // 50 rounds of 20 ms give background work about one second of real time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
