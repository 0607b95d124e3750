/*
 * Stand-in for the image chooser library (no registry serves it). choose() starts the camera
 * (request 294, into a file of the chooser's folder) or the gallery (request 291); submit() takes
 * the result, copies a picked image into the folder, makes a thumbnail, reads the size and hands
 * a ChosenImage to the listener.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

    static final int PICK_PICTURE = 291;
    static final int CAPTURE_PICTURE = 294;
    private static final int THUMBNAIL_SIZE = 240;

    private final Activity activity;
    private final int type;
    private final String folderName;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String filePath;

    public ImageChooserManager(Activity activity, int chooserType, String folderName, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = chooserType;
        this.folderName = folderName;
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the camera or the gallery; returns the file a captured picture goes to. */
    public String choose() throws Exception {
        if (listener == null) {
            throw new IllegalStateException("ImageChooserListener not set");
        }
        Intent intent;
        if (type == CAPTURE_PICTURE) {
            filePath = new File(FileUtils.getDirectory(folderName), System.currentTimeMillis() + ".jpg").getAbsolutePath();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        } else if (type == PICK_PICTURE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            throw new IllegalArgumentException("unknown chooser type " + type);
        }
        activity.startActivityForResult(intent, type);
        return filePath;
    }

    public void reinitialize(String path) {
        this.filePath = path;
    }

    /**
     * This stub reads the image and calls the listener on the caller's own thread, before submit
     * returns. The library does this work on a thread of its own and calls the listener from that
     * thread, so code written for the library moves the result to the UI thread itself.
     */
    public void submit(int requestCode, Intent data) {
        try {
            String original = filePath;
            if (requestCode == PICK_PICTURE) {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    listener.onError("No image was chosen");
                    return;
                }
                original = copy(uri);
            }
            if (original == null || !new File(original).exists()) {
                listener.onError("The image could not be found");
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(original, bounds);
            if (bounds.outWidth <= 0) {
                listener.onError("The file is not an image");
                return;
            }
            ChosenImage image = new ChosenImage();
            image.setFilePathOriginal(original);
            image.setMediaSize(bounds.outWidth, bounds.outHeight);
            image.setFileThumbnail(shouldCreateThumbnails ? thumbnail(original, bounds) : original);
            listener.onImageChosen(image);
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    private String copy(Uri uri) throws IOException {
        File target = new File(FileUtils.getDirectory(folderName), System.currentTimeMillis() + ".jpg");
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Can't read " + uri);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return target.getAbsolutePath();
    }

    private String thumbnail(String original, BitmapFactory.Options bounds) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / THUMBNAIL_SIZE);
        Bitmap bitmap = BitmapFactory.decodeFile(original, options);
        if (bitmap == null) {
            return original;
        }
        File thumb = new File(original.replaceAll("\\.[^./]*$", "") + "_thumb.jpg");
        OutputStream out = new FileOutputStream(thumb);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return thumb.getAbsolutePath();
    }
}
