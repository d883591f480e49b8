// Stand-in for the host's class (Minecraft), written for this project's build; not the real one.
package net.minecraft.world.level.storage;

/** A saved world's data; here only its name. */
public class WorldData {
    private final String levelName;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}
