/*
 * Checks the crash handler that the application installs as the default uncaught-exception
 * handler. A worker thread dies with a chained exception, and the test then finds the crash log
 * through the handler's private static storage fields. It expects exactly one .crash file holding
 * both the top exception and its cause, and checks that an open screen was finished.
 */
package com.obtatec.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtatec.calendar.umeng.UmengFeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionWritesCrashLogAndClosesScreens() throws Exception {
        // The application installed the handler; a registered screen is open.
        UmengFeedBackActivity activity = Robolectric.setupActivity(UmengFeedBackActivity.class);
        // Read right after the application has started, so this is the handler that the
        // application set.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        Thread worker = new Thread(() -> {
            // The cause is chained so the log must include the whole chain, not only the top
            // exception.
            throw new IllegalStateException("boom", new ArithmeticException("root"));
        });
        worker.setUncaughtExceptionHandler(handler);
        worker.start();
        // Java runs an uncaught-exception handler on the dying thread itself, so join returns only
        // after the handler has finished writing.
        worker.join();

        // The storage root is fixed when the class loads, possibly in an earlier test.
        Field root = CrashHandler.class.getDeclaredField("externalStorageRoot");
        Field folder = CrashHandler.class.getDeclaredField("LOG_DIR");
        root.setAccessible(true);
        folder.setAccessible(true);
        // Both fields are private static, so reflection is the only way to rebuild the folder path
        // the handler wrote to.
        File dir = new File((String) root.get(null), (String) folder.get(null));
        File[] logs = dir.listFiles((d, name) -> name.endsWith(".crash"));
        // Exactly one file is expected, so this passes only when the folder held no .crash files
        // before this run.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom"));
        assertTrue(log.contains("ArithmeticException: root"));
        // The handler also finishes the screen opened at the start of the test.
        assertTrue(activity.isFinishing());
    }
}
