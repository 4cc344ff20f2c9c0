/*
 * Stand-in for kbeanie multipicker's ImagePickerCallback: receives the images a picker hands
 * back, or the reason it has none.
 */
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {

    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
