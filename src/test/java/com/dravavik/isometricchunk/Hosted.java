package com.dravavik.isometricchunk;

import java.nio.file.Path;
import java.util.function.IntPredicate;

import com.dravavik.isometricchunk.example.RunClient;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.player.LocalPlayer;

/** The tests' side of the host: the mod loaded, the config at its defaults, a new world per test; frame measures. */
final class Hosted {
    private static int worlds;

    private Hosted() {}

    static LocalPlayer fresh(Path gameDir) {
        return fresh(gameDir, "world " + ++worlds);
    }

    /** Joins a new overworld with the player standing at (8, ground + 1, 8), facing south. */
    static LocalPlayer fresh(Path gameDir, String levelName) {
        RunClient.loadMod(gameDir);
        IsometricChunkConfig.ENABLED.set(true);
        IsometricChunkConfig.BRIGHTNESS.set(70);
        IsometricChunkConfig.SCALE.set(0.6);
        IsometricChunkConfig.CORNER.set(IsometricChunkConfig.ScreenCorner.TOP_RIGHT);
        IsometricChunkConfig.MAP_SIZE.set(IsometricChunkConfig.MapSize.SINGLE_CHUNK);
        IsometricChunkConfig.CACHE_TTL.set(30);
        if (RunClient.MC.gui.screen() != null) RunClient.MC.gui.screen().onClose();
        RunClient.MC.gui.hud.hidden = false;
        LocalPlayer player = RunClient.join(RunClient.overworld(), levelName, 8.5, RunClient.ground(8, 8) + 1, 8.5);
        // The minimap's facing outlives a world: hold south until it turns there.
        for (int i = 0; i < 10; i++) RunClient.frame();
        return player;
    }

    /** {minX, minY, maxX, maxY} of the pixels that are not fully transparent, or null if there are none. */
    static int[] bounds(NativeImage img) {
        return bounds(img, argb -> argb >>> 24 != 0);
    }

    static int[] bounds(NativeImage img, IntPredicate pixel) {
        int[] box = null;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if (pixel.test(img.getPixel(x, y)))
                    box = box == null ? new int[] { x, y, x, y }
                            : new int[] { Math.min(box[0], x), box[1], Math.max(box[2], x), y };
        return box;
    }

    static int count(NativeImage img, int argb) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if (img.getPixel(x, y) == argb) n++;
        return n;
    }

    static int[] pixels(NativeImage img) {
        int[] out = new int[img.getWidth() * img.getHeight()];
        for (int i = 0; i < out.length; i++) out[i] = img.getPixel(i % img.getWidth(), i / img.getWidth());
        return out;
    }
}
