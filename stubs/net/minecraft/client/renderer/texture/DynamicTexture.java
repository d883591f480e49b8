// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture drawn from an image in memory; GUI blits see its pixels as of the last upload(). */
public class DynamicTexture {
    private final NativeImage pixels;
    private NativeImage uploaded;

    public DynamicTexture(String label, int width, int height, boolean clear) {
        this.pixels = new NativeImage(width, height, clear);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploaded = new NativeImage(pixels.getWidth(), pixels.getHeight(), false);
        for (int y = 0; y < pixels.getHeight(); y++)
            for (int x = 0; x < pixels.getWidth(); x++)
                uploaded.setPixel(x, y, pixels.getPixel(x, y));
    }

    /** What the GPU holds: the image of the last upload, or null before the first. */
    public NativeImage uploaded() {
        return uploaded;
    }
}
