// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A full-screen GUI; the game's Gui sizes it, sends it input and renders it each frame. */
public abstract class Screen {
    public int width, height;
    protected final Font font = new Font();

    /** The title is shown by the host's screen chrome, which this host does not draw. */
    protected Screen(Component title) {}

    /** Sizes the screen to the GUI, then lets it set itself up. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** Called when another screen, or none, takes this one's place. */
    public void removed() {}

    public boolean isPauseScreen() {
        return true;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double deltaX, double deltaY) {
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}
}
