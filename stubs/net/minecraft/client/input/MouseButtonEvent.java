// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.input;

/** A mouse button event at a GUI position; button 0 is the left one. */
public record MouseButtonEvent(double x, double y, int button) {
}
