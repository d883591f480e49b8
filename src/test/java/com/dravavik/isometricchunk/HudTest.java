/*
 * Tests the minimap drawn on the HUD by rendering frames through RunClient.frame and reading the
 * frame image's pixels. Hosted.fresh resets the config before each test to enabled, scale 0.6, top
 * right, single chunk, brightness 70 and a 30 s TTL. It also renders ten frames so that the
 * minimap faces south. Tests tick first so that the chunk is in the cache, then check placement,
 * the conditions that hide the map, the 3x3 sizes, the delay before the map turns, and config
 * changes applied while running.
 */
package com.dravavik.isometricchunk;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import com.dravavik.isometricchunk.example.RunClient;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest {
    /**
     * This is the ARGB fill that the tests count, exact pixel by pixel, for chunks of the 3x3 grid
     * that have no scan.
     */
    private static final int MISSING_PLANE = 0x50222222;

    @TempDir
    static Path gameDir;
    LocalPlayer player;

    @BeforeEach
    void join() {
        player = Hosted.fresh(gameDir);
    }

    /**
     * Hosted.fresh closed any screen, so the frame holds only the HUD.
     */
    private static NativeImage hud() {
        return RunClient.frame().frame();
    }

    @Test
    void playerTickThenFrameDrawsTheMinimapTopRightWithTheMarker() {
        RunClient.tick();
        NativeImage frame = hud();
        // The terrain fills texture pixels (0..115, 118..223) of 128x224; scaled by 0.6 toward the
        // corner 8 px inside the top right, pixel (x, y) lands at (472 - (128 - x) * 0.6, 8 + y * 0.6).
        assertArrayEquals(new int[] { 395, 79, 464, 141 }, Hosted.bounds(frame));
        // The marker is the only thing drawn in opaque white.
        assertTrue(Hosted.count(frame, 0xFFFFFFFF) > 0, "player marker");
    }

    @Test
    void nothingIsDrawnWhenDisabledHudHiddenOrNoPlayer() {
        RunClient.tick();
        // Each case switches off exactly one condition and restores it before the next one, and
        // each case must leave every pixel fully transparent.
        IsometricChunkConfig.ENABLED.set(false);
        assertNull(Hosted.bounds(hud()));
        IsometricChunkConfig.ENABLED.set(true);
        RunClient.MC.gui.hud.hidden = true;
        assertNull(Hosted.bounds(hud()));
        RunClient.MC.gui.hud.hidden = false;
        RunClient.MC.player = null;
        assertNull(Hosted.bounds(hud()));
        RunClient.MC.player = player;
        RunClient.MC.level = null;
        assertNull(Hosted.bounds(hud()));
    }

    @Test
    void threeByThreeDrawsCachedNeighboursAndGrayForTheOthersWhileFullScansAll() {
        // THREE_BY_THREE draws a neighbour chunk only if the cache already holds it.
        IsometricChunkConfig.MAP_SIZE.set(IsometricChunkConfig.MapSize.THREE_BY_THREE);
        RunClient.tick();
        int grayAlone = Hosted.count(hud(), MISSING_PLANE);
        assertTrue(grayAlone > 0);

        // x 24.5 is in chunk (1,0), so this tick scans the east neighbour; after stepping back,
        // that plane is drawn instead of gray.
        player.setPos(24.5, RunClient.ground(24, 8) + 1, 8.5);
        RunClient.tick();
        player.setPos(8.5, RunClient.ground(8, 8) + 1, 8.5);
        RunClient.tick();
        int grayWithEastNeighbour = Hosted.count(hud(), MISSING_PLANE);
        assertTrue(grayWithEastNeighbour > 0 && grayWithEastNeighbour < grayAlone, grayWithEastNeighbour + " of " + grayAlone);

        // The full variant scans all nine chunks on a tick, which leaves no gray pixel.
        IsometricChunkConfig.MAP_SIZE.set(IsometricChunkConfig.MapSize.THREE_BY_THREE_FULL);
        RunClient.tick();
        assertEquals(0, Hosted.count(hud(), MISSING_PLANE));
    }

    @Test
    void theMapTurnsToTheOppositeSideOnceANewFacingHeldTenFrames() {
        RunClient.tick();
        for (int i = 0; i < 10; i++) hud();
        int[] south = Hosted.pixels(hud());

        // In Minecraft's yaw convention, 90 faces west.
        player.setYRot(90);
        for (int i = 0; i < 5; i++) assertArrayEquals(south, Hosted.pixels(hud()));
        // One frame back at south must restart the count of frames held at the new facing.
        player.setYRot(0);
        hud();
        player.setYRot(90);
        // Nine unchanged frames and a changed tenth show that the new facing has to be held ten
        // frames in a row.
        for (int i = 0; i < 9; i++) assertArrayEquals(south, Hosted.pixels(hud()), "frame " + i);
        assertFalse(java.util.Arrays.equals(south, Hosted.pixels(hud())));
    }

    @Test
    void scaleCornerAndBrightnessApplyWithoutARestart() {
        RunClient.tick();
        IsometricChunkConfig.SCALE.set(1.0);
        IsometricChunkConfig.CORNER.set(IsometricChunkConfig.ScreenCorner.BOTTOM_LEFT);
        // Unscaled, 8 px inside the bottom left of the 480x270 GUI: texture pixel (x, y) at (8 + x, 38 + y).
        assertArrayEquals(new int[] { 8, 38 + 118, 8 + 115, 38 + 223 }, Hosted.bounds(hud()));

        long bright = brightness(hud());
        IsometricChunkConfig.BRIGHTNESS.set(35);
        // Colours are recomputed when the cache rebuilds, at the latest after cache_ttl_seconds.
        for (int i = 0; i < 30 * 20; i++) RunClient.tick();
        long dim = brightness(hud());
        // Halving the brightness from 70 to 35 halves the summed channels, within 2 %.
        assertEquals(0.5, (double) dim / bright, 0.02);
    }

    /**
     * This sums R + G + B over the frame and leaves out the white marker, which the brightness
     * setting does not dim.
     */
    private static long brightness(NativeImage frame) {
        long sum = 0;
        for (int p : Hosted.pixels(frame))
            if (p != 0xFFFFFFFF) sum += ((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF);
        return sum;
    }
}
