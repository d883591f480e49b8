// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.gui;

/** The GUI font; this host keeps drawn text as strings, so it has no glyphs. */
public class Font {
}
