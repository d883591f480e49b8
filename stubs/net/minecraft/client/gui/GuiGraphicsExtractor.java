// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws one GUI frame into an image on the CPU: fills and texture blits go through the pose,
 * pixel by pixel (nearest texel, alpha blended); text is kept as the strings drawn.
 */
public class GuiGraphicsExtractor {
    private final NativeImage frame;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(NativeImage frame) {
        this.frame = frame;
    }

    public int guiWidth()  { return frame.getWidth(); }
    public int guiHeight() { return frame.getHeight(); }
    public Matrix3x2fStack pose() { return pose; }
    public List<String> texts() { return texts; }
    /** The frame drawn so far. */
    public NativeImage frame() { return frame; }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        paint(x1, y1, x2, y2, (lx, ly) -> argb);
    }

    public void blit(String pipeline, Identifier id, int x, int y, float u, float v,
                     int width, int height, int texWidth, int texHeight) {
        // The pipeline argument is ignored here, while the game uses it to choose how the textured
        // quad is rendered.
        DynamicTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        NativeImage src = texture == null ? null : texture.uploaded();
        if (src == null) return;
        paint(x, y, x + width, y + height, (lx, ly) -> {
            int sx = (int) Math.floor((u + lx - x) * src.getWidth() / texWidth);
            int sy = (int) Math.floor((v + ly - y) * src.getHeight() / texHeight);
            return sx < 0 || sy < 0 || sx >= src.getWidth() || sy >= src.getHeight() ? 0 : src.getPixel(sx, sy);
        });
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        // Font, position and colour are ignored here: only the string is recorded and no pixels
        // reach the frame, whereas the game's GUI draws the text at that position.
        texts.add(text);
    }

    private interface Source {
        int argb(float lx, float ly);
    }

    /** Paints every frame pixel whose centre, taken back through the pose, falls in [x1, x2) x [y1, y2). */
    private void paint(int x1, int y1, int x2, int y2, Source source) {
        Matrix3x2f inverse = pose.invert(new Matrix3x2f());
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int[] c : new int[][] { { x1, y1 }, { x2, y1 }, { x1, y2 }, { x2, y2 } }) {
            Vector2f p = pose.transformPosition(new Vector2f(c[0], c[1]));
            minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y); maxY = Math.max(maxY, p.y);
        }
        int fromX = Math.max(0, (int) Math.floor(minX)), toX = Math.min(frame.getWidth(), (int) Math.ceil(maxX));
        int fromY = Math.max(0, (int) Math.floor(minY)), toY = Math.min(frame.getHeight(), (int) Math.ceil(maxY));
        Vector2f local = new Vector2f();
        for (int py = fromY; py < toY; py++) {
            for (int px = fromX; px < toX; px++) {
                inverse.transformPosition(px + 0.5f, py + 0.5f, local);
                if (local.x < x1 || local.x >= x2 || local.y < y1 || local.y >= y2) continue;
                frame.setPixel(px, py, blend(source.argb(local.x, local.y), frame.getPixel(px, py)));
            }
        }
    }

    private static int blend(int src, int dst) {
        int a = src >>> 24;
        if (a == 255) return src;
        if (a == 0) return dst;
        int da = dst >>> 24;
        int outA = a + da * (255 - a) / 255;
        int out = outA << 24;
        for (int shift = 0; shift < 24; shift += 8) {
            int s = (src >> shift) & 0xFF, d = (dst >> shift) & 0xFF;
            int c = outA == 0 ? 0 : (s * a + d * da * (255 - a) / 255) / outA;
            out |= Math.min(255, c) << shift;
        }
        return out;
    }
}
