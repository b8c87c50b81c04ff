/*
 * Writes the stack trace of an uncaught exception to a timestamped .crash file in a log folder on
 * external storage. When an OutOfMemoryError appears in the cause chain, it also dumps the heap to
 * an .hprof file named the same way. Instances come from a lazily created singleton, and the base
 * constructor installs each one as the default handler. handleException runs getStackTraceString
 * first because that call sets the out-of-memory flag that dumpHeap then reads.
 */
package com.obtatec.framework;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;

import com.obtatec.framework.util.DateFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler extends BaseUncaughtExceptionHandler {

    private static final boolean ENABLED = true;
    private static final String CRASH_SUFFIX = ".crash";
    private static final String HPROF_SUFFIX = ".hprof";
    private static final String LOG_DIR = "Amigo/AmiCalendar/log";
    /**
     * Read once, when the class loads.
     */
    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static CrashHandler instance;

    /**
     * Set by getStackTraceString and read by dumpHeap.
     */
    private boolean isOutOfMemory = false;

    private CrashHandler(Context context) {
    }

    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    /**
     * Creates the missing parent folders and then the file, and returns quietly if either step
     * throws; write failures are swallowed too. The stream opens without append, so a second crash
     * within the same second replaces the earlier file.
     */
    private void writeToFile(String content) {
        final File f = new File(buildLogFilePath(CRASH_SUFFIX));
        if (!f.getParentFile().exists()) {
            try {
                f.getParentFile().mkdirs();
            } catch (Exception e) {
                return;
            }
        }
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Exception e) {
                return;
            }
        }
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(f), "utf-8");
            writer.write(content);
        } catch (Exception e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Prints each throwable in the cause chain in turn. It flags out of memory when any of them is
     * exactly OutOfMemoryError; subclasses don't match the class comparison.
     */
    private String getStackTraceString(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        while (tr != null) {
            if (tr.getClass() == OutOfMemoryError.class) {
                isOutOfMemory = true;
            }
            tr.printStackTrace(pw);
            tr = tr.getCause();
        }
        pw.close();
        return sw.toString();
    }

    /**
     * The path is the external storage root, then Amigo/AmiCalendar/log, then the formatted time
     * plus the given suffix.
     */
    private String buildLogFilePath(String suffix) {
        Date now = new Date();
        SimpleDateFormat sdf = DateFormats.getSimpleDateFormat();
        // The pattern has one-second resolution, so two calls in the same second produce the same
        // path.
        sdf.applyPattern("yyyy-MM-dd-HH-mm-ss");
        String date = sdf.format(now);
        return externalStorageRoot + File.separator + LOG_DIR + File.separator + date + suffix;
    }

    /**
     * An IOException from the dump is ignored and leaves no .hprof file.
     */
    private void dumpHeap() {
        if (isOutOfMemory) {
            String path = buildLogFilePath(HPROF_SUFFIX);
            try {
                Debug.dumpHprofData(path);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void handleException(Throwable t) {
        if (t != null) {
            String stackTrace = getStackTraceString(t);
            if (ENABLED) {
                writeToFile(stackTrace);
                dumpHeap();
            }
        }
    }
}
