/*
 * Stand-in for the image chooser library (no registry serves it): told when a chosen or captured
 * image is ready, or why it is not.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
