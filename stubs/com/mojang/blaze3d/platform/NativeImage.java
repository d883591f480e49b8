// Stand-in for the host's class (Mojang's CPU-side image), written for this project's build; not the real one.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** Pixels held in memory, stored as ABGR like the game's images. */
public class NativeImage {
    private final int width, height;
    private final int[] abgr;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.abgr = new int[width * height];
    }

    public int getWidth()  { return width; }
    public int getHeight() { return height; }

    public void setPixelABGR(int x, int y, int abgr) {
        this.abgr[index(x, y)] = abgr;
    }

    /** ARGB of one pixel. */
    public int getPixel(int x, int y) {
        return swapRedBlue(abgr[index(x, y)]);
    }

    public void setPixel(int x, int y, int argb) {
        abgr[index(x, y)] = swapRedBlue(argb);
    }

    public void writeToFile(Path file) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                out.setRGB(x, y, getPixel(x, y));
        ImageIO.write(out, "png", file.toFile());
    }

    private int index(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        return x + y * width;
    }

    private static int swapRedBlue(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }
}
