package com.nordedor.podcast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordedor.podcast.domain.AudioContent;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.backend.StubBackend;

/**
 * Runs the app against the backend stand-in: one port for the whole run, so the base URL that
 * the app reads once stays right when the stand-in is stopped and started again.
 */
public final class Host {

    /**
     * Starts at 0; after the first start it holds the backend's port, so every restart reuses it.
     */
    private static int port = 0;
    public static StubBackend backend;

    private Host() {
    }

    public static synchronized StubBackend backendUp() throws IOException {
        if (backend == null) {
            backend = StubBackend.start(port);
            port = backend.port();
            // The app reads this base URL only once, which is why the port must not change between
            // restarts.
            System.setProperty("podcast.backend", backend.baseUrl());
        }
        return backend;
    }

    public static synchronized void backendDown() throws IOException {
        // Brings the backend up first, so stopping never meets a null backend.
        backendUp();
        backend.stop();
        backend = null;
    }

    /**
     * Moves the main looper's clock in small steps until the condition holds, letting network and
     * player threads work in between.
     */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The timeout counts wall-clock time, not looper time.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // 10 ms of looper time per step, then 5 ms of real sleep so network and player threads
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Waits real milliseconds; the extra 10 s on the timeout keeps the wait itself from
        // failing.
        idleUntil(() -> System.currentTimeMillis() >= end, millis + 10000);
    }

    /**
     * Launches MainActivity with the stand-in up and waits for the start-up chain to leave the
     * launch screen.
     */
    public static MainActivity launch() throws IOException {
        backendUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Done once the launch fragment is gone and some other fragment is attached.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("LounchFragment") == null
                && activity.getSupportFragmentManager().getFragments().size() > 0, 20000);
        return activity;
    }
}
