/*
 * Stand-in for kbeanie multipicker's ChosenImage: the file of a picked image and, when the
 * picker was asked for metadata, its size in pixels (0 otherwise).
 */
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {

    private final String originalPath;
    private final int width;
    private final int height;

    public ChosenImage(String originalPath, int width, int height) {
        this.originalPath = originalPath;
        this.width = width;
        this.height = height;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
