/*
 * Checks that the application's uncaught-exception handler sends a crash report to the stub server
 * and then passes the exception to the handler that was in place before. The test installs a
 * recording handler first and runs the application's onCreate so that the app's handler wraps it.
 * It then throws from a fresh thread and inspects the report text and the recorded hand-off. The
 * original default handler is restored in every case.
 */
package caldedex.ir.caldedex;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import caldedex.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** J3: NovinApp's uncaught-exception handler reports the crash to SaveError and hands it on. */
public class CrashReportTest extends AppTestBase {

    @Test
    public void crashIsReportedWithStackAndCause_thenThePreviousHandlerRuns() throws Exception {
        // The JVM-wide default handler is saved here because the test replaces it and must put it
        // back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        try {
            // The handler the platform had when the app started.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            // Running onCreate again installs the app's handler on top of the recording handler
            // set just above.
            RuntimeEnvironment.getApplication().onCreate();

            IllegalStateException crash = new IllegalStateException("خرابی آزمایشی", new IOException("علت آزمایشی"));
            // The exception is thrown on its own thread so that it is uncaught there and reaches
            // the default handler. join waits for that thread to finish.
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();

            // The report reaches the server asynchronously, so the test waits for the first saved
            // entry.
            waitFor(() -> !StubServer.savedErrors().isEmpty());
            String report = StubServer.savedErrors().get(0);
            // The report begins with the exception's toString and a newline, and contains a stack
            // frame from this test class, a Cause section with the cause's toString, and an HTML
            // line break before the device info.
            assertTrue(report, report.startsWith("java.lang.IllegalStateException: خرابی آزمایشی\n"));
            assertTrue(report, report.contains("CrashReportTest"));
            assertTrue(report, report.contains("--------- Cause ---------\n\njava.io.IOException: علت آزمایشی"));
            assertTrue(report, report.contains("<br/>android_version : "));
            // The previous handler gets exactly one call, with the same exception object.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
        } finally {
            // Restoring the handler keeps later tests from running under the recording lambda or
            // the app's handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
