/*
 * Stand-in for the image chooser library (no registry serves it): an image the user chose, as a
 * file of its own, with a thumbnail and its size.
 */
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private String filePathOriginal;
    private String fileThumbnail;
    private String mediaWidth;
    private String mediaHeight;

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public void setFilePathOriginal(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }

    void setFileThumbnail(String fileThumbnail) {
        this.fileThumbnail = fileThumbnail;
    }

    public String getMediaWidth() {
        return mediaWidth;
    }

    public String getMediaHeight() {
        return mediaHeight;
    }

    void setMediaSize(int width, int height) {
        this.mediaWidth = String.valueOf(width);
        this.mediaHeight = String.valueOf(height);
    }
}
