// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.client;

import java.util.LinkedHashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/** A named key binding; presses of its key are counted until consumed. */
public class KeyMapping {
    /** The mappings listed in the Controls; only these receive presses. */
    private static final Set<KeyMapping> REGISTERED = new LinkedHashSet<>();

    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public static Set<KeyMapping> registered() {
        return REGISTERED;
    }

    /** A press of the given key code, as the keyboard handler reports it. */
    public static void click(int key) {
        for (KeyMapping mapping : REGISTERED)
            if (mapping.key == key) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }
    public int getKey() { return key; }
    public Category getCategory() { return category; }

    /** A group of mappings in the Controls, titled by key.category.<namespace>.<path>. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
