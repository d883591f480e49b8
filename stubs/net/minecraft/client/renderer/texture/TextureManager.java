// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The textures the GUI can draw, by id. */
public class TextureManager {
    private final Map<Identifier, DynamicTexture> textures = new HashMap<>();

    public void register(Identifier id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public void release(Identifier id) {
        textures.remove(id);
    }

    public DynamicTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
