package com.weldato.animeopro;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.weldato.animeopro.api.WSSEToken;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the stand-in server, logs a user in as Connect does, and waits for the app's threads. */
public final class AppHarness {

    public static final String USER = "marie.martin@example.com";
    public static final String SALT = "7f3a9c2e51";
    public static final String PASSWORD = "soleil2024";

    /** Runs the stand-in server on the app's address around each test. */
    public static final class ServerRule extends ExternalResource {
        private StubServer server;

        public void start() throws IOException {
            server = StubServer.start(8080, Paths.get("stubs/server/data.txt"));
        }

        public void stop() {
            server.stop();
        }

        public List<StubServer.ReceivedPost> posts() {
            return server.posts();
        }

        @Override
        protected void before() throws IOException {
            start();
        }

        @Override
        protected void after() {
            stop();
        }
    }

    public static void storeCredentials(String password) {
        Context context = RuntimeEnvironment.getApplication();
        SharePreferencesManager.setUsername(context, USER);
        SharePreferencesManager.setPassword(context, WSSEToken.hashPassword(SALT, password));
    }

    /** Runs the main looper and its clock until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits until every sync queued so far has run: AsyncTask runs them one after another. */
    public static void waitForSyncs() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitUntil(() -> done.getCount() == 0);
    }

    public static void waitForToast(int stringId) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(stringId);
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private AppHarness() {
    }
}
