package com.dravavik.isometricchunk;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.joml.Matrix3x2fStack;

/**
 * Draws the prebuilt minimap texture in the chosen corner, with the player marker on top.
 */
public class IsometricHudRenderer {

    // ── Isometric tile geometry ───────────────────────────────────────────────
    private static final int TILE_W  = 8;
    private static final int TILE_H  = 4;
    private static final int HALF_W  = TILE_W / 2;  // 4
    private static final int HALF_H  = TILE_H / 2;  // 2
    /**
     * One Y level of height difference from baseY shifts a point 8 px up the screen.
     */
    private static final int ELEV_SCALE = 8;         // pixels per Y level of elevation

    private static final int PADDING = 8;

    // Frames a new facing must hold before the map rotates (debounces spinning)
    private static final int ROTATION_DEBOUNCE = 10;

    // ── Debounce state ────────────────────────────────────────────────────────
    private static Direction committedFacing = null;
    private static Direction pending        = null;
    private static int       pendingTicks   = 0;
    private static Direction lastRenderFacing = null;

    public static void render(RenderGuiEvent.Post event) {
        GuiGraphicsExtractor g = event.getGuiGraphics();
        Minecraft mc  = Minecraft.getInstance();
        if (mc.player == null) return;

        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        Direction facing = mc.player.getDirection();

        // ── Orientation debounce ──────────────────────────────────────────────
        if (committedFacing == null) {
            committedFacing = facing;
        } else if (!facing.equals(committedFacing)) {
            if (facing.equals(pending)) {
                if (++pendingTicks >= ROTATION_DEBOUNCE) {
                    committedFacing = facing;
                    pendingTicks = 0;
                }
            } else {
                pending = facing;
                pendingTicks = 1;
            }
        } else {
            pending = null;
            pendingTicks = 0;
        }

        // The map is drawn from the side opposite the player's facing
        Direction isoFacing = committedFacing.getOpposite();

        // ── Rebuild texture when dirty or facing changed ──────────────────────
        if (MinimapTexture.isDirty() || !isoFacing.equals(lastRenderFacing)) {
            lastRenderFacing = isoFacing;
            MinimapTexture.rebuild(isoFacing);
        }

        // ── Blit map ──────────────────────────────────────────────────────────
        if (!MinimapTexture.isReady()) return;

        int    size  = ChunkMapCache.gridSize();
        int    baseY = ChunkMapCache.baseY;
        float  scale = IsometricChunkConfig.SCALE.get().floatValue();
        // Larger grids are shrunk further to keep the minimap compact
        if (size > ChunkMapCache.SIZE) {
            scale *= 0.45F;
        }

        IsometricChunkConfig.ScreenCorner corner = IsometricChunkConfig.CORNER.get();
        boolean onRight  = corner == IsometricChunkConfig.ScreenCorner.BOTTOM_RIGHT
                        || corner == IsometricChunkConfig.ScreenCorner.TOP_RIGHT;
        boolean onBottom = corner == IsometricChunkConfig.ScreenCorner.BOTTOM_RIGHT
                        || corner == IsometricChunkConfig.ScreenCorner.BOTTOM_LEFT;

        // Estimate visible map bounds (for pivot and anchor placement)
        int mapH = (size * 2 - 2) * HALF_H + TILE_H + PADDING;

        int pivotX  = onRight  ? screenW - PADDING : PADDING;
        int pivotY  = onBottom ? screenH - PADDING : PADDING;

        // anchor = screen position of tile(0,0,0) for this corner
        int anchorX = onRight  ? screenW - PADDING - size * HALF_W : PADDING + size * HALF_W;
        // Top corners use a fixed Y of 160, not PADDING.
        int anchorY = onBottom ? screenH - PADDING - mapH           : 160;

        // texture origin = anchor - padding offset emitted by rebuild()
        int texX = anchorX - MinimapTexture.anchorX();
        int texY = anchorY - MinimapTexture.anchorY();

        // Translate, scale, translate back: scaling happens around the corner pivot, so the map
        // shrinks toward its own corner.
        Matrix3x2fStack pose = g.pose();
        pose.pushMatrix();
        pose.translate(pivotX, pivotY);
        pose.scale(scale, scale);
        pose.translate(-pivotX, -pivotY);

        g.blit(RenderPipelines.GUI_TEXTURED, MinimapTexture.id(), texX, texY,
                0.0F, 0.0F, MinimapTexture.width(), MinimapTexture.height(),
                MinimapTexture.width(), MinimapTexture.height());

        // ── Player marker ─────────────────────────────────────────────────────
        // Compute player position in the isometric display's coordinate space.
        // The local origin depends on grid size:
        //   single-chunk (size=16): localOrigin = 0
        //   larger grids:           localOrigin = 16 (one chunk of offset)
        // After that origin shift, the same transform applies regardless of grid size.
        int localOrigin = size == ChunkMapCache.SIZE ? 0 : ChunkMapCache.SIZE;
        // floorMod keeps negative block coordinates in 0..15, e.g. x = -1 gives 15.
        int playerLocalX = localOrigin + Math.floorMod(mc.player.getBlockX(), 16);
        int playerLocalZ = localOrigin + Math.floorMod(mc.player.getBlockZ(), 16);
        int[] pt = transform(playerLocalX, playerLocalZ, isoFacing, size);

        // Projected player position: tile origin + 2px center of the flat terrain tile
        int pcx = anchorX + (pt[0] - pt[1]) * HALF_W + 2;
        int pcy = anchorY + (pt[0] + pt[1]) * HALF_H
                  - ((int) Math.floor(mc.player.getY()) - baseY) * ELEV_SCALE + 2;
        drawPlayerMarker(g, pcx, pcy);

        // Pairs with pushMatrix, so later GUI drawing is not scaled.
        pose.popMatrix();
    }

    // ── Player marker (black outline + white fill) ────────────────────────────
    private static final int OUTLINE_COLOR = 0xFF000000;
    private static final int MARKER_COLOR  = 0xFFFFFFFF;

    private static void drawPlayerMarker(GuiGraphicsExtractor g, int cx, int cy) {
        // The end coordinates are exclusive, giving a 7x7 black square with a 5x5 white square
        // centred inside.
        g.fill(cx - 3, cy - 3, cx + 4, cy + 4, OUTLINE_COLOR);
        g.fill(cx - 2, cy - 2, cx + 3, cy + 3, MARKER_COLOR);
    }

    // ── Coordinate transform ──────────────────────────────────────────────────
    /**
     * Rotates isometric local grid coordinates (which always treat +X as east)
     * into display grid coordinates.
     *
     * Pass {@code isoFacing} (= facing.getOpposite()) from the render event.
     *
     * Derivation:
     *   NORTH: x_d = n-1-gx,  y_d = n-1-gz
     *   EAST:  x_d = n-1-gz,  y_d = gx
     *   WEST:  x_d = gz,      y_d = n-1-gx
     *   SOUTH: x_d = gx,      y_d = gz
     */
    private static int[] transform(int x, int z, Direction facing, int size) {
        // Rotations keep coordinates in 0..size-1, e.g. for size 16, NORTH sends (0, 0) to (15,
        // 15).
        return switch (facing) {
            case NORTH -> new int[]{size - 1 - x, size - 1 - z};
            case EAST  -> new int[]{size - 1 - z, x};
            case WEST  -> new int[]{z,             size - 1 - x};
            default    -> new int[]{x,             z};  // SOUTH (default input)
        };
    }

}
