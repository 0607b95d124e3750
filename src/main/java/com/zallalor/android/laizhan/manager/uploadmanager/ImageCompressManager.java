/*
 * Shrinks an image for upload in two decoding passes. The first reads only the bounds and picks a
 * power-of-two subsample; the second decodes and then scales exactly to fit the given box. The
 * result is written as a JPEG at quality 80 into the app's cache folder. Any decode or write
 * failure returns the input path unchanged.
 */
package com.zallalor.android.laizhan.manager.uploadmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片：缩到给定宽高以内，存为 JPEG
 */
public class ImageCompressManager {

    /**
     * Returns the path of the compressed copy in the cache folder, or the original path when the
     * image can't be read or written.
     */
    public static String compressBitmap(Context context, String filePath, int width, int height, boolean isOffline) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // The sample is doubled while the halved size still covers the box. For a 4000x3000 image
        // and a 1000x800 box: at 2, 2000≥1000 and 1500≥800; at 4, 750<800, so the sample stays 2
        // and the decode is 2000x1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return filePath;
        }
        // Continuing the example: min(1, 1000/2000, 800/1500) = 0.5, giving 1000x750. The cap at 1
        // means a small image is never enlarged.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The name is made unique by the current millis, so earlier copies in the cache are not
        // overwritten.
        File out = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return filePath;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
