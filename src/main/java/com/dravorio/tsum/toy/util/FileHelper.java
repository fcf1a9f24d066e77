/*
 * Copies an image from a local path or an http(s) URL into the app's image directory under the
 * source's file name, and deletes files by path. The copy streams through an 8 KB buffer. On any
 * IOException the partial target is deleted. The finally block closes both streams, and each close
 * failure is swallowed so the other stream still closes.
 */
package com.dravorio.tsum.toy.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileHelper {

    public static void deleteFile(String path, Context context) {
        new File(path).delete();
    }

    /**
     * Saves the screenshot at path (a file or an http(s) address) into the image save dir under
     * its own name.
     */
    public static void downloadFile(Context context, String path) {
        File target = new File(Utility.getImageFilePathDir(context), new File(path).getName());
        // Copying a file onto itself would let FileOutputStream truncate it before it is read, so
        // a source already at the target path is left alone.
        if (target.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
