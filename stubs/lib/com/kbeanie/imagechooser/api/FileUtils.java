/*
 * Stand-in for the image chooser library (no registry serves it): the folder on external storage
 * where chosen images are kept.
 */
package com.kbeanie.imagechooser.api;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static String getDirectory(String folderName) {
        File directory = new File(Environment.getExternalStorageDirectory(), folderName);
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}
