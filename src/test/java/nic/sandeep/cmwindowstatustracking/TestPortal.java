package nic.sandeep.cmwindowstatustracking;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import portal.StatusPortal;

/**
 * Starts the status web service's stand-in, points the app's HTTPS requests at it by proxy and
 * trusts its certificate.
 */
final class TestPortal {

    static ServerSocket start() throws Exception {
        ServerSocket proxy = StatusPortal.start(0, Paths.get("stubs/status-portal"));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", "stubs/status-portal/status-portal.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "status-portal");
        return proxy;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
