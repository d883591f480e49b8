// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    private RenderPipelines() {}

    /** The pipeline for textured GUI quads; this host has a single, CPU-side one. */
    public static final String GUI_TEXTURED = "gui_textured";
}
