package com.dravavik.isometricchunk;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

import org.lwjgl.glfw.GLFW;

/**
 * Fullscreen isometric map viewer.
 *
 * Default Y is the player's body Y. Scroll wheel adjusts depth;
 * the redraw after scrolling is deferred via pendingRedraw until the wheel
 * has been idle for 80 ms.
 *
 * Camera rotation (Left/Right arrow) turns the render direction 90°
 * around the Y-axis and rebuilds the texture.
 */
public class MapScreen extends Screen {

    private static final Identifier TEX_ID =
            Identifier.fromNamespaceAndPath("isometricchunk", "mapscreen");

    private static final int TILE_W   = 8;
    private static final int TILE_H   = 4;
    private static final int HALF_W   = TILE_W / 2;
    private static final int HALF_H   = TILE_H / 2;
    private static final int ELEV_SCALE = 8;

    private static final int MAP_ABOVE   = 40;
    private static final int MAP_BELOW   = 20;
    private static final int MAP_YRANGE  = MAP_ABOVE + MAP_BELOW + 1; // 61
    /** Extra Y levels cached around the visible range, half below and half above. */
    private static final int CACHE_EXTRA = 60;
    /**
     * This gives 30 spare levels below and 30 above the 61-level window.
     */
    private static final int CACHE_YRANGE = MAP_YRANGE + CACHE_EXTRA; // 121

    private static final int BG_COLOR  = 0xC0000000;
    private static final int MISSING_ABGR = argbToAbgr(0x60333333); // translucent gray

    /** The in-memory texture backing the map. */
    private DynamicTexture texture;
    private int texWidth, texHeight;
    private int anchorX, anchorY;

    private int minCX, minCZ, gridW, gridH, gridChunksW, gridChunksH;

    /** Flat Y-slab cache: index = gx + gz*gridW + relY*(gridW*gridH), relY relative to flatBaseY. */
    private boolean[] flatSolid;
    private int[]     flatTop, flatEast, flatSouth;
    private int       flatBaseY;

    /** Four-cardinal camera rotation (90° per step). */
    private net.minecraft.core.Direction renderFacing = net.minecraft.core.Direction.SOUTH;

    /** Reference Y of the current render; the view spans MAP_BELOW below to MAP_ABOVE above it. */
    private int displayY;

    /** Pending redraw from scrolling, applied after 80 ms idle. */
    private boolean pendingRedraw = false;
    private long    lastScrollMs  = 0L;
    private static final long SCROLL_DEBOUNCE_MS = 80L;

    /** Zoom factor (1.0 = native 8x4 iso tiles). */
    private float zoomScale = 0.5f;
    private static final float ZOOM_STEP = 0.15f;
    private static final float ZOOM_MIN  = 0.2f;
    private static final float ZOOM_MAX  = 4.0f;

    /** World X/Z of the point under the screen center. Fractional. */
    private float viewWX, viewWZ;
    /** Chunk of the view center at the last rebuild, to rebuild when panned into a new chunk. */
    private int lastViewCX = Integer.MIN_VALUE;
    private int lastViewCZ = Integer.MIN_VALUE;
    /** Snapshot of explored chunks, updated each rebuild. */
    private java.util.Set<ChunkPos> exploredSnapshot;

    private int playerCX, playerCZ;
    private int playerLocalX, playerLocalZ;
    private int playerY;

    private static final int MAX_CHUNK_SPAN = 24;

    public MapScreen() {
        super(Component.translatable("isometricchunk.mapscreen.title"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player nothing is built, and rendering shows only the background and text.
        if (mc.player == null) return;

        ChunkPos cp = ChunkPos.containing(mc.player.blockPosition());
        playerCX    = cp.x();
        playerCZ    = cp.z();
        playerLocalX = Math.floorMod((int) Math.floor(mc.player.getX()), 16);
        playerLocalZ = Math.floorMod((int) Math.floor(mc.player.getZ()), 16);
        playerY      = (int) Math.floor(mc.player.getY());
        displayY     = playerY;
        renderFacing = net.minecraft.core.Direction.SOUTH;

        // Center on player
        viewWX = playerCX * 16 + playerLocalX;
        viewWZ = playerCZ * 16 + playerLocalZ;
        // This sentinel never matches a real chunk; buildTexture replaces it whenever it finds
        // explored chunks.
        lastViewCX = Integer.MIN_VALUE;
        if (mc.level != null)
            ChunkMapCache.ensureDimension(mc.level.dimension());
        buildTexture();
    }

    @Override
    public void onClose() {
        // The texture is released from the manager before closing.
        releaseTexture();
        super.onClose();
    }

    @Override
    public void removed() {
        // Another screen may replace this one without onClose (death, disconnect); release it then too.
        releaseTexture();
    }

    /**
     * The game keeps running while the map is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                  double scrollX, double scrollY) {
        // Adjust depth only — no view change, so defer via pendingRedraw.
        displayY += (int) Math.signum(scrollY);
        pendingRedraw = true;
        lastScrollMs  = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == GLFW.GLFW_KEY_LEFT) {
            renderFacing = rotateLeft(renderFacing);
            buildTexture();
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT) {
            renderFacing = rotateRight(renderFacing);
            buildTexture();
            return true;
        }
        // = or numpad +: zoom in
        if (key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD) {
            // Zoom is clamped to 0.2..4.0 in 0.15 steps, so from 0.5 two presses reach 0.8.
            zoomScale = Math.min(ZOOM_MAX, zoomScale + ZOOM_STEP);
            return true;
        }
        // - or numpad -: zoom out
        if (key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT) {
            zoomScale = Math.max(ZOOM_MIN, zoomScale - ZOOM_STEP);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        if (event.button() == 0) {
            // Drag grabs the world — move view opposite to drag so world stays
            // under the cursor. Screen delta → grid delta → world delta via facing.
            float u = (float) deltaX / (HALF_W * zoomScale);
            float v = (float) deltaY / (HALF_H * zoomScale);
            float dWorldX, dWorldZ;
            switch (renderFacing) {
                case SOUTH -> { dWorldX = ( u + v) / 2; dWorldZ = (-u + v) / 2; }
                case NORTH -> { dWorldX = (-u - v) / 2; dWorldZ = ( u - v) / 2; }
                case EAST  -> { dWorldX = (-u + v) / 2; dWorldZ = (-u - v) / 2; }
                default    -> { dWorldX = ( u - v) / 2; dWorldZ = ( u + v) / 2; } // WEST
            }
            viewWX -= dWorldX;
            viewWZ -= dWorldZ;
            // Rebuild if panned into a different chunk area
            int newViewCX = (int) Math.floor(viewWX / 16);
            int newViewCZ = (int) Math.floor(viewWZ / 16);
            if (newViewCX != lastViewCX || newViewCZ != lastViewCZ)
                buildTexture();
            return true;
        }
        return super.mouseDragged(event, deltaX, deltaY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics,
                                    int mouseX, int mouseY, float partialTick) {
        // The rebuild or redraw runs only after the wheel has been idle for 80 ms, so one is done
        // per burst of scrolling.
        if (pendingRedraw && System.currentTimeMillis() - lastScrollMs >= SCROLL_DEBOUNCE_MS) {
            pendingRedraw = false;
            // If the new view range leaves the cached Y range, rebuild the
            // cached data; otherwise just redraw pixels from the cache.
            int windowBase = displayY - MAP_BELOW;
            int windowTop  = displayY + MAP_ABOVE;
            // A miss occurs once displayY moves more than 30 levels down, or 31 or more up, from
            // the value used at the last rebuild.
            boolean cacheMiss = flatSolid == null
                    || windowBase < flatBaseY
                    || windowTop  >= flatBaseY + CACHE_YRANGE;
            if (cacheMiss) buildTexture();
            else           redrawPixels();
        }

        graphics.fill(0, 0, width, height, BG_COLOR);

        if (texture != null) {
            // Rotate viewWX/viewWZ (in world-center coords) into grid-relative
            // coords so (texScreenX, texScreenY) correctly tracks the view center.
            float vgx = viewWX - minCX * 16;
            float vgz = viewWZ - minCZ * 16;
            float t0, t1;
            switch (renderFacing) {
                case SOUTH -> { t0 = vgx;               t1 = vgz;               }
                case NORTH -> { t0 = gridW - 1 - vgx;   t1 = gridH - 1 - vgz;   }
                case EAST  -> { t0 = gridH - 1 - vgz;   t1 = vgx;               }
                default    -> { t0 = vgz;               t1 = gridW - 1 - vgx;   } // WEST
            }
            float vcTexX = anchorX + (t0 - t1) * HALF_W;
            // This lifts the reference point by 20 levels (160 px) and centres it on the tile.
            float vcTexY = anchorY + (t0 + t1) * HALF_H
                           - MAP_BELOW * ELEV_SCALE + HALF_H;
            // The view centre lands at half the screen width and 30% of its height.
            int texScreenX = (int)(width  * 0.5f - vcTexX * zoomScale);
            int texScreenY = (int)(height * 0.3f - vcTexY * zoomScale);

            // The marker is drawn in texture space inside the pose, so it pans and zooms with the
            // map.
            int mx = markerTexX(), my = markerTexY();
            org.joml.Matrix3x2fStack pose = graphics.pose();
            pose.pushMatrix();
            pose.translate(texScreenX, texScreenY);
            pose.scale(zoomScale, zoomScale);
            graphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED,
                          TEX_ID, 0, 0, 0f, 0f, texWidth, texHeight, texWidth, texHeight);

            // A player outside the current grid gets no marker.
            if (mx >= 0 && mx < texWidth && my >= 0 && my < texHeight) {
                drawMarker(graphics, mx, my);
            }
            pose.popMatrix();
        }

        String yText = "Y: " + displayY;
        String hint  = "Scroll: depth  |  Drag: pan  |  \u2190 \u2192: rotate  |  +/-: zoom  |  Esc: close";
        graphics.centeredText(font, yText, width / 2, height - 24, 0xFFFFFFFF);
        graphics.centeredText(font, hint,  width / 2, height - 13, 0xFFAAAAAA);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void buildTexture() {
        exploredSnapshot = ChunkMapCache.getExploredChunkPositions();
        // With nothing explored, no texture is built and the screen shows only the background and
        // text.
        if (exploredSnapshot.isEmpty()) return;

        int viewCX = (int) Math.floor(viewWX / 16);
        int viewCZ = (int) Math.floor(viewWZ / 16);
        lastViewCX = viewCX;
        lastViewCZ = viewCZ;

        // Bound the grid to the explored chunks, capped around the view center
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (ChunkPos cp : exploredSnapshot) {
            if (cp.x() < minX) minX = cp.x();
            if (cp.x() > maxX) maxX = cp.x();
            if (cp.z() < minZ) minZ = cp.z();
            if (cp.z() > maxZ) maxZ = cp.z();
        }
        // Past 24 chunks, the grid becomes a 24-chunk window around the view chunk. For view chunk
        // 5 that is -7 to 16, and it may include unexplored chunks.
        if (maxX - minX + 1 > MAX_CHUNK_SPAN) {
            minX = viewCX - MAX_CHUNK_SPAN / 2;
            maxX = minX + MAX_CHUNK_SPAN - 1;
        }
        if (maxZ - minZ + 1 > MAX_CHUNK_SPAN) {
            minZ = viewCZ - MAX_CHUNK_SPAN / 2;
            maxZ = minZ + MAX_CHUNK_SPAN - 1;
        }

        minCX = minX; minCZ = minZ;
        gridW = (maxX - minX + 1) * 16;
        gridH = (maxZ - minZ + 1) * 16;
        gridChunksW = maxX - minX + 1;
        gridChunksH = maxZ - minZ + 1;

        // W/E rotations put gridW along the Z axis, so flip the tile origin offset
        // to use gridH as the X extent and keep the map fully inside the texture.
        boolean rotated90 = (renderFacing == net.minecraft.core.Direction.EAST
                          || renderFacing == net.minecraft.core.Direction.WEST);
        // The origin is shifted right by the X extent that reaches left of it, so no tile gets a
        // negative x. Under SOUTH that extent is gridH (t1 ranges over gridH).
        anchorX      = (rotated90 ? gridW : gridH) * HALF_W;
        // This leaves 61 levels × 8 = 488 px of headroom for the tallest column.
        anchorY      = MAP_YRANGE * ELEV_SCALE;            // same for all rotations
        // For a 24×24 chunk grid (384×384 cells) this is 766 × 2 + 12 = 1544 px, giving a 6144 ×
        // 2032 texture.
        int flatH    = (gridW + gridH - 2) * HALF_H + TILE_H + ELEV_SCALE;
        int texWidthNeeded  = (gridW + gridH) * TILE_W;
        int texHeightNeeded = anchorY + flatH;

        // A texture of the same size is reused. Only a size change registers a new one under
        // TEX_ID.
        boolean texSizeChanged = (texture == null) || texWidthNeeded != texWidth
                              || texHeightNeeded != texHeight;
        if (texSizeChanged) {
            releaseTexture();
            texWidth  = texWidthNeeded;
            texHeight = texHeightNeeded;
            texture = new DynamicTexture("isometricchunk_mapscreen", texWidth, texHeight, true);
            Minecraft.getInstance().getTextureManager().register(TEX_ID, texture);
        }

        // Always rebuild data when range is shifted (scroll beyond cache window)
        flatBaseY = displayY - MAP_BELOW - CACHE_EXTRA / 2;

        int slabStride = gridW * gridH;
        // For 384×384 cells this is 17,842,176 entries in each of the four arrays.
        int cacheSize  = slabStride * CACHE_YRANGE;
        flatSolid = new boolean[cacheSize];
        flatTop   = new int[cacheSize];
        flatEast  = new int[cacheSize];
        flatSouth = new int[cacheSize];

        for (int cdz = 0; cdz < gridChunksH; cdz++) {
            for (int cdx = 0; cdx < gridChunksW; cdx++) {
                ChunkPos cp = new ChunkPos(minCX + cdx, minCZ + cdz);
                ChunkMapCache.copyChunkToFlat(cp, flatBaseY, CACHE_YRANGE,
                        cdx * 16, cdz * 16, gridW, gridH,
                        flatSolid, flatTop, flatEast, flatSouth);
            }
        }

        // Apply brightness once at data load time so redrawPixels() doesn't re-apply it every scroll tick.
        int brightness = IsometricChunkConfig.BRIGHTNESS.get();
        for (int i = 0; i < cacheSize; i++) {
            if (flatSolid[i]) {
                flatTop[i]   = applyBrightness(flatTop[i],   brightness);
                flatEast[i]  = applyBrightness(flatEast[i],  brightness);
                flatSouth[i] = applyBrightness(flatSouth[i], brightness);
            }
        }

        redrawPixels();
    }

    /** Repaint the texture pixels without re-extracting data from ChunkMapCache. */
    private void redrawPixels() {
        // Nothing is drawn until a build has created both the texture and the cache.
        if (texture == null || flatSolid == null) return;
        java.util.Set<ChunkPos> explored = (exploredSnapshot != null)
                ? exploredSnapshot : java.util.Collections.emptySet();

        com.mojang.blaze3d.platform.NativeImage img = texture.getPixels();
        if (img == null) return;

        // Clear to transparent before every redraw to avoid ghost voxels from previous positions.
        for (int py = 0; py < texHeight; py++)
            for (int px = 0; px < texWidth; px++)
                img.setPixelABGR(px, py, 0);

        // Offset of the window base inside the slab; it is 30 right after a rebuild and moves by
        // one per scrolled level.
        int flatRelY0 = displayY - MAP_BELOW - flatBaseY;
        int slabStride = gridW * gridH;

        // Unexplored chunks inside the grid get a gray plane first, so any voxels drawn later
        // cover it.
        for (int cdz = 0; cdz < gridChunksH; cdz++)
            for (int cdx = 0; cdx < gridChunksW; cdx++)
                if (!explored.contains(new ChunkPos(minCX + cdx, minCZ + cdz)))
                    drawMissingPlane(img, cdx * 16, cdz * 16);

        int[] offsets = neighborOffsets(renderFacing);
        int edx = offsets[0], edz = offsets[1];
        int sdx = offsets[2], sdz = offsets[3];

        // Diagonals run from the back of the view to the front (diag always equals the projected
        // t0 + t1), so nearer cells are painted later and cover the ones behind them.
        for (int diag = 0; diag < gridW + gridH - 1; diag++) {
            // Levels go bottom to top within each diagonal, so a higher block overwrites the lower
            // block it stands on.
            for (int relY = 0; relY < MAP_YRANGE; relY++) {
                int flatRelY = flatRelY0 + relY;
                // Window levels that fall outside the cached slab have no data and are skipped.
                if (flatRelY < 0 || flatRelY >= CACHE_YRANGE) continue;
                int ySlice = flatRelY * slabStride;
                for (int gx = 0; gx < gridW; gx++) {
                    int gz = gzForDiag(gx, diag, renderFacing, gridW, gridH);
                    if (gz < 0 || gz >= gridH) continue;
                    int idx = gx + gz * gridW + ySlice;
                    if (!flatSolid[idx]) continue;

                    int aboveRelY = flatRelY + 1;
                    // A top face is hidden only when the cell directly above is solid; above the
                    // window's top level it always counts as exposed.
                    boolean showTop = (relY + 1 < MAP_YRANGE && aboveRelY < CACHE_YRANGE)
                            ? !flatSolid[gx + gz * gridW + aboveRelY * slabStride] : true;

                    // A side face is hidden only by a solid neighbour on the same level; a
                    // neighbour outside the grid counts as empty, so the grid border always shows
                    // its side faces.
                    int egx = gx + edx, egz = gz + edz;
                    boolean showEast = (egx >= 0 && egx < gridW && egz >= 0 && egz < gridH)
                            ? !flatSolid[egx + egz * gridW + ySlice] : true;
                    int sgx = gx + sdx, sgz = gz + sdz;
                    boolean showSouth = (sgx >= 0 && sgx < gridW && sgz >= 0 && sgz < gridH)
                            ? !flatSolid[sgx + sgz * gridW + ySlice] : true;

                    // Fully enclosed cells draw nothing.
                    if (!showTop && !showEast && !showSouth) continue;

                    int[] t = transform(gx, gz, renderFacing, gridW, gridH);
                    int cx = anchorX + (t[0] - t[1]) * HALF_W;
                    // Isometric projection: each step in t0 moves 4 px right and 2 px down, each
                    // step in t1 moves 4 px left and 2 px down, and each level raises the tile 8
                    // px.
                    int cy = anchorY + (t[0] + t[1]) * HALF_H - relY * ELEV_SCALE;

                    // Side faces are 4 px wide and 10 px tall (TILE_H + ELEV_SCALE - HALF_H),
                    // hanging from the tile's middle row past the 8 px level step.
                    if (showEast)
                        texFill(img, cx, cy + HALF_H, cx + HALF_W,
                                cy + TILE_H + ELEV_SCALE, argbToAbgr(flatEast[idx]));
                    if (showSouth)
                        texFill(img, cx - HALF_W, cy + HALF_H, cx,
                                cy + TILE_H + ELEV_SCALE, argbToAbgr(flatSouth[idx]));
                    if (showTop)
                        drawTopFace(img, cx, cy, argbToAbgr(flatTop[idx]));
                }
            }
        }
        // The upload happens once, after every pixel has been written.
        texture.upload();
    }

    /**
     * Returns the gz whose projected t0 + t1 equals diag for this gx; it may fall outside
     * 0..gridH-1, and callers skip those values.
     */
    private static int gzForDiag(int gx, int diag,
                                  net.minecraft.core.Direction facing, int gridW, int gridH) {
        return switch (facing) {
            case SOUTH -> diag - gx;
            case NORTH -> gridW + gridH - 2 - diag - gx;
            case EAST  -> gridH - 1 + gx - diag;
            default    -> /* WEST */ diag - gridW + 1 + gx;
        };
    }

    /**
     * Maps grid cells to view axes for the facing. NORTH mirrors both axes; EAST and WEST swap
     * them, so t0 spans gridH under EAST and gridW under WEST.
     */
    private static int[] transform(int gx, int gz,
                                    net.minecraft.core.Direction facing, int gridW, int gridH) {
        return switch (facing) {
            case SOUTH -> new int[]{gx,              gz};
            case NORTH -> new int[]{gridW-1-gx,      gridH-1-gz};
            case EAST  -> new int[]{gridH-1-gz,      gx};
            default    -> /* WEST */ new int[]{gz,  gridW-1-gx};
        };
    }

    /** Offsets in grid-cell space for the two side-facing neighbor lookups.
     *  edx/edz = east face neighbor; sdx/sdz = south face neighbor. */
    private static int[] neighborOffsets(net.minecraft.core.Direction facing) {
        // The east offset is the grid cell one step along +t0 and the south offset is one step
        // along +t1, so faces stay on the camera-facing sides after rotation.
        return switch (facing) {
            case SOUTH -> new int[]{1, 0, 0, 1};
            case NORTH -> new int[]{-1, 0, 0, -1};
            case EAST  -> new int[]{0,-1,  1, 0};
            default    -> /* WEST */ new int[]{0, 1, -1, 0};
        };
    }

    /**
     * Left cycles SOUTH → EAST → NORTH → WEST → SOUTH; rotateRight walks the same cycle backwards.
     */
    private static net.minecraft.core.Direction rotateLeft(net.minecraft.core.Direction d) {
        return switch (d) {
            case NORTH -> net.minecraft.core.Direction.WEST;
            case EAST  -> net.minecraft.core.Direction.NORTH;
            case SOUTH -> net.minecraft.core.Direction.EAST;
            default    -> net.minecraft.core.Direction.SOUTH;
        };
    }

    private static net.minecraft.core.Direction rotateRight(net.minecraft.core.Direction d) {
        return switch (d) {
            case NORTH -> net.minecraft.core.Direction.EAST;
            case WEST  -> net.minecraft.core.Direction.NORTH;
            case SOUTH -> net.minecraft.core.Direction.WEST;
            default    -> net.minecraft.core.Direction.SOUTH;
        };
    }

    private int markerTexX() {
        int gx = (playerCX - minCX) * 16 + playerLocalX;
        int gz = (playerCZ - minCZ) * 16 + playerLocalZ;
        int[] t = transform(gx, gz, renderFacing, gridW, gridH);
        return anchorX + (t[0] - t[1]) * HALF_W + HALF_H;
    }

    private int markerTexY() {
        int gx = (playerCX - minCX) * 16 + playerLocalX;
        int gz = (playerCZ - minCZ) * 16 + playerLocalZ;
        int[] t = transform(gx, gz, renderFacing, gridW, gridH);
        // Level relative to the window base that redrawPixels draws from (displayY - 20).
        int relY = playerY - (displayY - MAP_BELOW);
        return anchorY + (t[0] + t[1]) * HALF_H - relY * ELEV_SCALE + HALF_H;
    }

    private void drawMissingPlane(com.mojang.blaze3d.platform.NativeImage img,
                                   int gridOffX, int gridOffZ) {
        int cs = 16;
        for (int diag = 0; diag < cs * 2 - 1; diag++)
            for (int lx = 0; lx < cs; lx++) {
                int lz = diag - lx;
                if (lz < 0 || lz >= cs) continue;
                int gx = gridOffX + lx, gz = gridOffZ + lz;
                int[] t = transform(gx, gz, renderFacing, gridW, gridH);
                int cx = anchorX + (t[0] - t[1]) * HALF_W;
                // There is no elevation term, so the plane sits at the window's lowest level.
                int cy = anchorY + (t[0] + t[1]) * HALF_H;
                drawTopFace(img, cx, cy, MISSING_ABGR);
            }
    }

    private static void drawTopFace(com.mojang.blaze3d.platform.NativeImage img,
                                     int cx, int cy, int abgr) {
        int w = img.getWidth(), h = img.getHeight();
        for (int dy = 0; dy < TILE_H; dy++) {
            // Row half-widths give a 4, 8, 8, 4 px diamond for the 8x4 tile.
            int hw = dy < HALF_H ? (dy + 1) * HALF_W / HALF_H : (TILE_H - dy) * HALF_W / HALF_H;
            int x1 = Math.max(0, cx - hw), x2 = Math.min(w, cx + hw), py = cy + dy;
            if (py < 0 || py >= h) continue;
            for (int px = x1; px < x2; px++) img.setPixelABGR(px, py, abgr);
        }
    }

    /** Fill a region of a NativeImage with an ABGR color, clamped to image bounds. */
    private static void texFill(com.mojang.blaze3d.platform.NativeImage img,
                                 int x1, int y1, int x2, int y2, int abgr) {
        int w = img.getWidth(), h = img.getHeight();
        // If the clamped range is empty, nothing is written.
        x1 = Math.max(0, x1); y1 = Math.max(0, y1);
        x2 = Math.min(w, x2); y2 = Math.min(h, y2);
        for (int py = y1; py < y2; py++)
            for (int px = x1; px < x2; px++)
                img.setPixelABGR(px, py, abgr);
    }

    private static void drawMarker(GuiGraphicsExtractor g, int cx, int cy) {
        // A 7×7 black square with a 5×5 white square inside it.
        g.fill(cx-3, cy-3, cx+4, cy+4,  0xFF000000);
        g.fill(cx-2, cy-2, cx+3, cy+3,  0xFFFFFFFF);
    }

    /**
     * brightness is a percentage applied to each colour channel with alpha kept: at 50, 200
     * becomes 100. Zero is passed through unchanged.
     */
    private static int applyBrightness(int argb, int brightness) {
        if (argb == 0) return 0;
        int a = argb >>> 24;
        int r = ((argb >> 16) & 0xFF) * brightness / 100;
        int g = ((argb >>  8) & 0xFF) * brightness / 100;
        int b = ( argb        & 0xFF) * brightness / 100;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Converts an ARGB color to the ABGR layout written into the texture pixels. */
    private static final int argbToAbgr(int argb) {
        // Swaps the red and blue bytes: 0xFF112233 becomes 0xFF332211.
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF,
                g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    private void releaseTexture() {
        if (texture != null) {
            Minecraft.getInstance().getTextureManager().release(TEX_ID);
            texture = null;
        }
    }
}
