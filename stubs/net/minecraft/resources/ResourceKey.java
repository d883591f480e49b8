// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.resources;

/** The key of an entry in a registry, e.g. a dimension. */
public record ResourceKey<T>(Identifier registry, Identifier location) {
    public static <T> ResourceKey<T> create(Identifier registry, Identifier location) {
        return new ResourceKey<>(registry, location);
    }
}
