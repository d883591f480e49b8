// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

/** The game's GUI: the open screen, the HUD, and the GUI-scaled window size. */
public class Gui {
    public final Hud hud = new Hud();
    public int width = 480, height = 270;
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    /** Opens the screen, sized to the GUI; null closes the open one. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(width, height);
    }

    public static class Hud {
        /** The player has hidden the HUD (F1). */
        public boolean hidden;

        public boolean isHidden() {
            return hidden;
        }
    }
}
