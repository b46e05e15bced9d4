// Stand-in for SVGAPlayer 2.5 (com.opensource.svgaplayer): a parsed movie; only its header (size, fps, frames) is kept.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final float width;
    private final float height;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(float width, float height, int fps, int frames) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.frames = frames;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public int getFPS() { return fps; }

    public int getFrames() { return frames; }
}
