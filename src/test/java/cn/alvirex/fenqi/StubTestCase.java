package cn.alvirex.fenqi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.alvirex.fenqi.stub.StubServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the app against the backend's stand-in. The stand-in is started once
 * per JVM on the address the build gives in the system property fenqi.base_url (the setting
 * Constants reads), and its state is reseeded before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestCase {

    protected static StubServer server;

    @Before
    public void startStub() {
        if (server == null) {
            server = StubServer.start(URI.create(System.getProperty("fenqi.base_url")).getPort());
        }
        server.reset();
        StubServer.chargesSucceed = false;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
