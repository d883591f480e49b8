// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.resources;

/** A namespaced id such as isometricchunk:minimap. */
public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
