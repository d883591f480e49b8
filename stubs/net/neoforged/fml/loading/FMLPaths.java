// Stand-in for the host's class (NeoForge), written for this project's build; not the real one.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    public Path get() {
        return path;
    }

    /** The host points the game folder here before the mod runs. */
    public void set(Path path) {
        this.path = path.toAbsolutePath();
    }
}
