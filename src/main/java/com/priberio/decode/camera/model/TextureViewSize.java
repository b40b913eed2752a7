/*
 * Immutable width and height pair, fixed at construction, describing a preview view's laid-out
 * size.
 */
package com.priberio.decode.camera.model;

public class TextureViewSize {
    private final int width;
    private final int height;

    public TextureViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
