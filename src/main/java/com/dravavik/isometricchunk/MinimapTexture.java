/*
 * Draws an isometric block minimap into one shared dynamic texture, which is registered with the
 * client texture manager under a fixed id. rebuild reads the grid size, block solidity and face
 * colours from ChunkMapCache. It rotates each cell for the facing with transform, projects it to
 * pixels around the anchor, and paints the exposed faces back to front. All state is static.
 * Callers read width, height and anchor after a rebuild to place the image. markDirty only sets a
 * flag for callers to check before calling rebuild, and release frees the texture so the next
 * rebuild allocates a new one.
 */
package com.dravavik.isometricchunk;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;

public class MinimapTexture
{
    private static final Identifier TEX_ID = Identifier.fromNamespaceAndPath("isometricchunk", "minimap");

    private static final int TILE_W  = 8;
    private static final int TILE_H  = 4;
    private static final int HALF_W  = 4;
    private static final int HALF_H  = 2;
    private static final int ELEV_SCALE = 8;

    private static final int MISSING_COLOR_ABGR = argbToAbgr(0x50222222);

    private static DynamicTexture texture = null;

    private static int texWidth       = 0;
    private static int texHeight      = 0;
    private static int anchorX        = 0;
    private static int anchorY        = 0;
    private static boolean dirty      = true;

    private static int lastSize               = -1;
    private static Direction lastRenderFacing = null;

    public static boolean isDirty() { return dirty; }
    public static void markDirty()  { dirty = true; }

    public static Identifier id()      { return TEX_ID; }
    public static int        width()   { return texWidth; }
    public static int        height()  { return texHeight; }
    public static int        anchorX() { return anchorX; }
    public static int        anchorY() { return anchorY; }
    public static boolean    isReady() { return texture != null; }

    /**
     * Redraws the minimap texture as seen from the given facing direction.
     */
    public static void rebuild(Direction renderFacing)
    {
        dirty                = false;
        lastRenderFacing = renderFacing;

        int size      = ChunkMapCache.gridSize();
        int yRange    = ChunkMapCache.YRANGE;
        // Footprint height of the diamond plus room for the lowest tile and its side faces. For
        // size 16: (32-2)*2 + 4 + 8 = 68, width 128, anchorX 64, and anchorY leaves yRange*8
        // pixels above for the tallest columns.
        int flatH     = (size * HALF_H - 2) * 2 + TILE_H + ELEV_SCALE;
        int newW      = size * TILE_W;
        int newH      = yRange * ELEV_SCALE + flatH;
        int newAX     = size * HALF_W;
        int newAY     = yRange * ELEV_SCALE;

        // The texture is reallocated only when the grid size changes or after release, which
        // resets lastSize to -1.
        if (size != lastSize || texture == null)
        {
            release();
            texWidth = newW; texHeight = newH; anchorX = newAX; anchorY = newAY;
            lastSize = size;
            texture = new DynamicTexture("isometricchunk_minimap", texWidth, texHeight, true);
            Minecraft.getInstance().getTextureManager().register(TEX_ID, texture);
        }

        NativeImage img = texture.getPixels();
        // Returns without uploading, with dirty already cleared.
        if (img == null) return;

        // A reused texture still holds the previous image, so every pixel is reset to transparent
        // zero first.
        for (int py = 0; py < texHeight; py++)
            for (int px = 0; px < texWidth; px++)
                img.setPixelABGR(px, py, 0);

        int baseY = ChunkMapCache.baseY;

        // With a grid larger than one chunk, uncached neighbour chunks get a translucent flat
        // placeholder. It is drawn before any block so real blocks overdraw it.
        if (size > ChunkMapCache.SIZE)
            for (int cdz = -1; cdz <= 1; cdz++)
                for (int cdx = -1; cdx <= 1; cdx++)
                    if (!ChunkMapCache.isNeighbourCached(cdx, cdz))
                        drawMissingPlane(img, size, renderFacing, cdx, cdz);

        // Holds the neighbour cells whose faces land on screen-right and screen-left after
        // rotation, as {edx, edz, sdx, sdz}.
        int[] off = neighborOffsets(renderFacing);
        int edx = off[0], edz = off[1];
        int sdx = off[2], sdz = off[3];

        // SOUTH and NORTH index diagonals by x+z, EAST and WEST by x-z. NORTH and WEST walk them
        // in decreasing order. For SOUTH with size 16, diag runs 0..30 and z = diag - x.
        boolean useSum = (renderFacing == Direction.SOUTH || renderFacing == Direction.NORTH);
        boolean reverse = (renderFacing == Direction.NORTH || renderFacing == Direction.WEST);

        // Walk the diagonals back to front so nearer blocks overdraw farther ones
        int diagMin  = reverse ? (size * 2 - 2) : (useSum ? 0 : -(size - 1));
        int diagMax  = reverse ? (useSum ? -1 : -size) : (useSum ? (size * 2 - 1) : size);
        int diagStep = reverse ? -1 : 1;

        for (int diag = diagMin; diag != diagMax; diag += diagStep)
        {
            // Within a diagonal, lower layers are painted first so higher blocks cover them.
            for (int y = baseY; y < baseY + yRange; y++)
            {
                for (int x = 0; x < size; x++)
                {
                    int z = useSum ? (diag - x) : (x - diag);
                    // Drops cells past the grid edge, both at the ends of each diagonal and in the
                    // wider range the reversed walk covers.
                    if (z < 0 || z >= size) continue;
                    if (!ChunkMapCache.isSolid(x, y, z)) continue;

                    boolean showTop   = !ChunkMapCache.isSolid(x, y + 1, z);
                    boolean showEast  = !ChunkMapCache.isSolid(x + edx, y, z + edz);
                    boolean showSouth = !ChunkMapCache.isSolid(x + sdx, y, z + sdz);
                    // A block whose top and both visible sides are covered by solid neighbours
                    // adds nothing to the image.
                    if (!showTop && !showEast && !showSouth) continue;

                    int[] t  = transform(x, z, renderFacing, size);
                    int tCol = t[0], tRow = t[1];

                    // Each step in tCol moves half a tile right and down, and each step in tRow
                    // moves half a tile left and down. Each level above baseY lifts the tile 8
                    // pixels. For example, tCol 3 and tRow 1 give cx = anchorX + 8 and cy =
                    // anchorY + 8 - elevation.
                    int cx = anchorX + (tCol - tRow) * HALF_W;
                    int cy = anchorY + (tCol + tRow) * HALF_H - (y - baseY) * ELEV_SCALE;

                    // A side face is a 4-wide band from the tile's middle row down ELEV_SCALE past
                    // its bottom, so adjacent blocks stacked in the column join up.
                    if (showEast)
                        texFill(img, cx, cy + HALF_H, cx + HALF_W, cy + TILE_H + ELEV_SCALE,
                                argbToAbgr(ChunkMapCache.eastColor(x, y, z)));

                    if (showSouth)
                        texFill(img, cx - HALF_W, cy + HALF_H, cx, cy + TILE_H + ELEV_SCALE,
                                argbToAbgr(ChunkMapCache.southColor(x, y, z)));

                    if (showTop)
                    {
                        int topAbgr = argbToAbgr(ChunkMapCache.topColor(x, y, z));
                        for (int dy = 0; dy < TILE_H; dy++)
                        {
                            // The half-width goes 2, 4, 4, 2 over the four rows, drawing the
                            // diamond 4, 8, 8, 4 pixels wide.
                            int hw = dy < HALF_H ? (dy + 1) * HALF_W / HALF_H : (TILE_H - dy) * HALF_W / HALF_H;
                            texFill(img, cx - hw, cy + dy, cx + hw, cy + dy + 1, topAbgr);
                        }
                    }
                }
            }
        }

        // Pushes the finished pixels to the GPU.
        texture.upload();
    }

    public static void release()
    {
        if (texture != null)
        {
            // Resetting lastSize and setting dirty make the next rebuild allocate and redraw.
            Minecraft.getInstance().getTextureManager().release(TEX_ID);
            texture = null; lastSize = -1; dirty = true;
        }
    }

    private static void drawMissingPlane(NativeImage img, int size, Direction renderFacing, int cdx, int cdz)
    {
        int cs        = 16;
        // Each neighbour chunk is taken as 16 cells. With cdx of -1..1, the offset is 0, 16 or 32
        // in grid cells.
        int gridOffX  = (cdx + 1) * cs;
        int gridOffZ  = (cdz + 1) * cs;

        boolean useSum  = (renderFacing == Direction.SOUTH || renderFacing == Direction.NORTH);
        boolean reverse = (renderFacing == Direction.NORTH || renderFacing == Direction.WEST);
        int diagMin  = reverse ? (cs * 2 - 2) : (useSum ? 0 : -(cs - 1));
        int diagMax  = reverse ? (useSum ? -1 : -cs) : (useSum ? (cs * 2 - 1) : cs);
        int diagStep = reverse ? -1 : 1;

        for (int diag = diagMin; diag != diagMax; diag += diagStep)
        {
            for (int lx = 0; lx < cs; lx++)
            {
                int lz = useSum ? (diag - lx) : (lx - diag);
                if (lz < 0 || lz >= cs) continue;
                int x = gridOffX + lx, z = gridOffZ + lz;
                int[] t  = transform(x, z, renderFacing, size);
                int tCol = t[0], tRow = t[1];
                int cx = anchorX + (tCol - tRow) * HALF_W;
                // No elevation term, so the placeholder lies at the baseY level.
                int cy = anchorY + (tCol + tRow) * HALF_H;
                for (int dy = 0; dy < TILE_H; dy++)
                {
                    int hw = dy < HALF_H ? (dy + 1) * HALF_W / HALF_H : (TILE_H - dy) * HALF_W / HALF_H;
                    texFill(img, cx - hw, cy + dy, cx + hw, cy + dy + 1, MISSING_COLOR_ABGR);
                }
            }
        }
    }

    private static void texFill(NativeImage img, int x1, int y1, int x2, int y2, int abgr)
    {
        // Clamps to the texture bounds, with right and bottom exclusive. A rectangle that ends up
        // inverted or empty paints nothing.
        x1 = Math.max(0, x1); y1 = Math.max(0, y1);
        x2 = Math.min(texWidth, x2); y2 = Math.min(texHeight, y2);
        for (int py = y1; py < y2; py++)
            for (int px = x1; px < x2; px++)
                img.setPixelABGR(px, py, abgr);
    }

    private static int argbToAbgr(int argb)
    {
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF,
                g = (argb >>  8) & 0xFF, b =  argb        & 0xFF;
        // Swaps red and blue for setPixelABGR. For example, 0xFF112233 becomes 0xFF332211.
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    private static int[] transform(int x, int z, Direction facing, int size)
    {
        // Rotates grid coordinates into view coordinates. For EAST with size 16, x=2 and z=5 give
        // (10, 2).
        return switch (facing)
        {
            case NORTH -> new int[]{ size - 1 - x, size - 1 - z };
            case EAST -> new int[]{ size - 1 - z, x };
            case WEST -> new int[]{ z, size - 1 - x };
            default -> new int[]{ x, z };
        };
    }

    // ── Neighbour offsets ─────────────────────────────────────────────────

    private static int[] neighborOffsets(Direction facing)
    {
        // For EAST, screen-right is tCol+1, which is z-1, giving (0,-1). Screen-left is tRow+1,
        // which is x+1, giving (1,0).
        return switch (facing)
        {
            case NORTH -> new int[]{ -1, 0, 0, -1 };
            case EAST -> new int[]{ 0, -1, 1, 0 };
            case WEST -> new int[]{ 0, 1, -1, 0 };
            default -> new int[]{ 1, 0, 0, 1 };
        };
    }
}
