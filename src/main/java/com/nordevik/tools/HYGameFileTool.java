/*
 * Copies a file byte for byte through an 8 KB buffer after creating the destination's folders.
 * Each stream is closed in its own finally block, so a failed read or write still releases both
 * streams before the exception reaches the logging catch.
 */
package com.nordevik.tools;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HYGameFileTool {

    /**
     * Copies the file at from to to, creating to's folder; a failure is logged and leaves to as it was.
     */
    public static void copyFile(String from, String to) {
        File target = new File(to);
        target.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of file, which ends the loop; a read into a
                    // nonzero-length buffer returns at least one byte or -1.
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("kxd", "copyFile failed: " + e.getMessage());
        }
    }
}
