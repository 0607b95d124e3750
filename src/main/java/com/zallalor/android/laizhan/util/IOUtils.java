/*
 * Writes a Bitmap to a file as a PNG and reports success as a boolean.
 */
package com.zallalor.android.laizhan.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOUtils {

    /**
     * Writes the bitmap as PNG, creating the folders; true when the file was written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        // A file with no parent path skips folder creation. The result of mkdirs is ignored, so a
        // folder that cannot be made surfaces as the stream's FileNotFoundException and yields
        // false.
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. compress returns false when
            // the bitmap could not be written.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on both the success and failure paths. A close failure is only
            // printed and does not change the returned value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
