/*
 * Reads an input stream to its end into a byte array in 1024-byte chunks, then closes both
 * streams.
 */
package com.obtatec.calendar.display;

import com.obtatec.framework.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    private StreamUtils() {
    }

    private static final String TAG = "Utils";

    /**
     * Returns null when reading fails, including a null input, whose read throws inside the try;
     * the error is logged, not thrown. A non-null input stream is closed in every case, and close
     * errors are only printed.
     */
    public static byte[] toByteArray(InputStream inputStream) {
        byte[] buffer = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[1024];
            int len;
            while ((len = inputStream.read(b)) != -1) {
                output.write(b, 0, len);
            }
            buffer = output.toByteArray();
        } catch (Exception e) {
            Logger.log(TAG, "inputStream2ByteArray error!!!");
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }
}
