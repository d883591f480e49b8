// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.network.chat;

/** A text shown to the player, named by its translation key. */
public record Component(String key) {
    public static Component translatable(String key) {
        return new Component(key);
    }
}
