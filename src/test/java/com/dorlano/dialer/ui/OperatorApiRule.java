/*
 * JUnit rule that runs a local OperatorApi HTTP server on a fixed port around each test. Its
 * helpers pump the Robolectric main looper until an asynchronous result shows.
 */
package com.dorlano.dialer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubs.OperatorApi;

/** Runs the operator API stand-in for a test, and waits on the main looper for a request's outcome. */
public class OperatorApiRule extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        server = OperatorApi.start(OperatorApi.PORT, Path.of("stubs/accounts.csv"));
    }

    @Override
    protected void after() {
        // A zero delay frees the port at once, so a test can stop the server early and bind its
        // own server there.
        server.stop(0);
    }

    public static Intent awaitNext(Activity activity) throws InterruptedException {
        // Peeks first, so the started intent is consumed only once it exists.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs tasks posted back to the main looper, then sleeps so request threads can
            // progress; gives up after 10 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
