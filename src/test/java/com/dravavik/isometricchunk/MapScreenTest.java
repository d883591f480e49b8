/*
 * Tests the full map screen, driven by key presses, mouse scrolls and drags. It reads both the
 * frames and the screen's texture, registered under isometricchunk:mapscreen. Setup turns the HUD
 * minimap off and raises the GUI height to 540, so frames show only the screen. The tests cover
 * when M opens the map, the empty map, rotation and zoom keys, and the release of the texture on
 * close. They also cover scrolling between levels with an 80 ms debounce, and panning that
 * rebuilds the texture once the view enters another chunk.
 */
package com.dravavik.isometricchunk;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;

import com.dravavik.isometricchunk.example.RunClient;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class MapScreenTest {
    /**
     * texture() returns null while no texture is registered under this id, for instance with
     * nothing explored or after Esc.
     */
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("isometricchunk", "mapscreen");
    /**
     * BACKGROUND is the screen's translucent fill behind the map, and WHITE is the player marker.
     */
    private static final int BACKGROUND = 0xC0000000, WHITE = 0xFFFFFFFF;

    @TempDir
    static Path gameDir;
    LocalPlayer player;

    @BeforeEach
    void join() {
        player = Hosted.fresh(gameDir);
        IsometricChunkConfig.ENABLED.set(false); // only the screen in the frames
        // The marker's vertical position is 30 % of this height, which gives 162.
        RunClient.MC.gui.height = 540;
    }

    private static NativeImage texture() {
        DynamicTexture texture = RunClient.MC.getTextureManager().getTexture(TEXTURE);
        return texture == null ? null : texture.uploaded();
    }

    private static MapScreen open() {
        RunClient.pressKey(GLFW.GLFW_KEY_M);
        // The cast holds because M pressed with no screen open opens a MapScreen.
        return (MapScreen) RunClient.MC.gui.screen();
    }

    private static int[] marker() {
        // This is the bounding box of the pure white pixels, that is the marker, in a freshly
        // rendered frame.
        return Hosted.bounds(RunClient.frame().frame(), argb -> argb == WHITE);
    }

    /** Frame pixels showing the map rather than the background. */
    private static int mapArea() {
        NativeImage frame = RunClient.frame().frame();
        // Every pixel not in the background colour counts, so the count grows with the zoom.
        return frame.getWidth() * frame.getHeight() - Hosted.count(frame, BACKGROUND);
    }

    /** Waits out the 80 ms scroll debounce, then renders a frame. */
    private static GuiGraphicsExtractor frameAfterScrolling() throws InterruptedException {
        // The debounce runs on wall-clock time, so the test has to sleep rather than tick.
        Thread.sleep(100);
        return RunClient.frame();
    }

    private static void rescanAfterTtl() {
        // Callers set the TTL to 1 s, so these 20 ticks make the cache rescan the player's chunk.
        for (int i = 0; i < 20; i++) RunClient.tick();
    }

    @Test
    void mOpensTheMapOnlyWithNoScreenOpenShowingExploredUnexploredAndThePlayer() {
        RunClient.tick();
        // Moving to (24.5, 24.5) and ticking scans chunk (1,1) as well.
        player.setPos(24.5, RunClient.ground(24, 24) + 1, 24.5);
        RunClient.tick();
        player.setPos(8.5, RunClient.ground(8, 8) + 1, 8.5);

        ConfigurationScreen config = new ConfigurationScreen(RunClient.CONTAINER, null);
        RunClient.MC.gui.setScreen(config);
        // The click is counted, but the InputEvent.Key posted while a screen is open must not
        // replace that screen.
        KeyMapping.click(GLFW.GLFW_KEY_M); // pressed as another screen opened
        NeoForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_M));
        assertSame(config, RunClient.MC.gui.screen());
        RunClient.MC.gui.setScreen(null);
        // The pending press opens the map on the next key event seen with no screen open,
        // whichever key it is.
        NeoForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_A)); // the next key event with no screen open

        MapScreen screen = (MapScreen) RunClient.MC.gui.screen();
        assertNotNull(screen);
        // Not being a pause screen, it lets the game keep ticking while the map is open.
        assertFalse(screen.isPauseScreen());
        // Chunks (0,0) and (1,1) explored: (1,0) and (0,1) in the 2x2 grid are gray planes.
        assertTrue(Hosted.count(texture(), 0x60333333) > 0);
        GuiGraphicsExtractor frame = RunClient.frame();
        // The "Y:" text gives the level the view cuts at, which starts at the player's feet.
        assertTrue(frame.texts().contains("Y: " + (RunClient.ground(8, 8) + 1)));
        // The view opens on the player's block, at (width / 2, 30 % of height) = (240, 162): there the
        // marker's 5x5 white square, at zoom 0.5, covers 2x2 pixels.
        assertArrayEquals(new int[] { 240, 161, 241, 162 }, Hosted.bounds(frame.frame(), argb -> argb == WHITE));
    }

    @Test
    void withNothingExploredOnlyTheBackgroundAndTextShow() {
        open();
        // With nothing scanned, no texture is created.
        assertNull(texture());
        GuiGraphicsExtractor frame = RunClient.frame();
        assertEquals(2, frame.texts().size());
        assertEquals(frame.guiWidth() * frame.guiHeight(), Hosted.count(frame.frame(), BACKGROUND));
    }

    @Test
    void arrowsRotatePlusMinusZoomWithinLimitsAndEscClosesAndReleasesTheTexture() {
        RunClient.tick();
        open();
        // This captures the texture as first drawn, facing south.
        int[] south = Hosted.pixels(texture());
        RunClient.pressKey(GLFW.GLFW_KEY_LEFT);
        assertFalse(Arrays.equals(south, Hosted.pixels(texture())));
        RunClient.pressKey(GLFW.GLFW_KEY_RIGHT);
        assertArrayEquals(south, Hosted.pixels(texture()));
        // Four left presses bring back the first image, so each press is a quarter turn.
        for (int i = 0; i < 4; i++) RunClient.pressKey(GLFW.GLFW_KEY_LEFT);
        assertArrayEquals(south, Hosted.pixels(texture()));

        int mapAtHalf = mapArea();
        // 30 presses overshoot, and the zoom stays at its top of 4.0, making the 5 px marker 20 px
        // wide.
        for (int i = 0; i < 30; i++) RunClient.pressKey(GLFW.GLFW_KEY_EQUAL);
        int[] atMost = marker();
        assertEquals(20, atMost[2] - atMost[0] + 1, "the 5 px marker at zoom 4.0");
        for (int i = 0; i < 40; i++) RunClient.pressKey(GLFW.GLFW_KEY_MINUS);
        int mapAtLeast = mapArea();
        // The drawn area scales with the zoom squared: 0.04 / 0.25 = 0.16.
        assertEquals(0.2 * 0.2 / (0.5 * 0.5), (double) mapAtLeast / mapAtHalf, 0.03);

        RunClient.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(RunClient.MC.gui.screen());
        // Closing releases the texture from the texture manager.
        assertNull(RunClient.MC.getTextureManager().getTexture(TEXTURE));
    }

    @Test
    void scrollRedrawsAfter80msIdleWithTheMarkerOnTheTerrainAndRebuildsPastTheCachedRange() throws InterruptedException {
        IsometricChunkConfig.CACHE_TTL.set(1);
        RunClient.tick();
        MapScreen screen = open();
        int[] atStart = marker();
        int[] before = Hosted.pixels(texture());

        // Each scroll step of -1 lowers the view one level; the "Y:" text follows at once.
        for (int i = 0; i < 5; i++) screen.mouseScrolled(0, 0, 0, -1);
        assertTrue(RunClient.frame().texts().contains("Y: " + (RunClient.ground(8, 8) + 1 - 5)));
        assertArrayEquals(before, Hosted.pixels(texture()), "redrawn only once the wheel rests");
        frameAfterScrolling();
        assertFalse(Arrays.equals(before, Hosted.pixels(texture())));
        // Five levels lower, the terrain is drawn 5 * 8 texture px (20 px at zoom 0.5) higher, and so is the marker.
        int[] atFive = marker();
        assertEquals(atStart[1] - 20, atFive[1]);
        assertEquals(atStart[0], atFive[0]);

        // A block appears in the cache while the map is open; a scroll past the cached range rebuilds and shows it.
        player.level().setBlock(new BlockPos(2, RunClient.ground(8, 8) + 3, 12), RunClient.STONE);
        rescanAfterTtl();
        // These 26 steps take the view 31 levels below the start; at zoom 0.5, 8 texture px per
        // level is 4 screen px, so the marker rises 124 px.
        for (int i = 0; i < 26; i++) screen.mouseScrolled(0, 0, 0, -1);
        frameAfterScrolling();
        assertEquals(atStart[1] - 31 * 4, marker()[1]);
        int[] rebuilt = Hosted.pixels(texture());

        RunClient.pressKey(GLFW.GLFW_KEY_ESCAPE);
        MapScreen again = open();
        // A new screen scrolled the same 31 levels draws the same image, so the rebuilt texture
        // does not depend on how the view got there.
        for (int i = 0; i < 31; i++) again.mouseScrolled(0, 0, 0, -1);
        frameAfterScrolling();
        assertArrayEquals(Hosted.pixels(texture()), rebuilt);

        // Down to Y 16, the window's top level (Y + 40) lies in the stone under every column: its cut
        // surface shows as a whole diamond, whose back corner stands above its side corners (not a notch
        // between the side faces).
        for (int i = 0; i < 22; i++) again.mouseScrolled(0, 0, 0, -1);
        frameAfterScrolling();
        int[] drawn = Hosted.bounds(texture());
        // The centre column's first drawn row must lie more than 16 px above that of the leftmost
        // drawn column.
        assertTrue(firstDrawnRow((drawn[0] + drawn[2]) / 2) < firstDrawnRow(drawn[0]) - 16);
    }

    /**
     * This returns the first row, from the top, whose pixel at x is not fully transparent.
     */
    private static int firstDrawnRow(int x) {
        int y = 0;
        while (texture().getPixel(x, y) >>> 24 == 0) y++;
        return y;
    }

    @Test
    void leftDragPansWithTheCursorAndRebuildsOnEnteringAnotherChunk() {
        IsometricChunkConfig.CACHE_TTL.set(1);
        RunClient.tick();
        MapScreen screen = open();
        int[] atStart = marker();
        // The third argument is the button; for button 1, the right one, the marker must not move.
        screen.mouseDragged(new MouseButtonEvent(0, 0, 1), 10, 0);
        assertArrayEquals(atStart, marker(), "the right button does not pan");
        // A left drag of dx 10 moves the marker exactly 10 px right and leaves y alone.
        screen.mouseDragged(new MouseButtonEvent(0, 0, 0), 10, 0);
        int[] dragged = marker();
        assertEquals(atStart[0] + 10, dragged[0]);
        assertEquals(atStart[1], dragged[1]);

        player.level().setBlock(new BlockPos(2, RunClient.ground(8, 8) + 3, 12), RunClient.STONE);
        rescanAfterTtl();
        int[] cached = Hosted.pixels(texture());
        // A small drag keeps the view in the same chunk, so the texture is not rebuilt, even
        // though the cache now has the new block.
        screen.mouseDragged(new MouseButtonEvent(0, 0, 0), 4, 0);
        assertArrayEquals(cached, Hosted.pixels(texture()), "same chunk: no rebuild");
        screen.mouseDragged(new MouseButtonEvent(0, 0, 0), 40, 0);
        assertFalse(Arrays.equals(cached, Hosted.pixels(texture())), "another chunk: rebuilt with the new block");
    }
}
