// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.input;

/** A key press sent to a screen; key is a GLFW key code. */
public record KeyEvent(int key) {
}
