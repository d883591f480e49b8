/*
 * Checks what RunClient.loadMod leaves registered: the CLIENT config spec with its six values in
 * order, the single key mapping, and the config screen factory. It also checks that the packaged
 * language file and mods.toml carry the expected entries. loadMod builds the mod only once, so if
 * another test class has already loaded it, the call here only sets the game folder.
 */
package com.dravavik.isometricchunk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import com.dravavik.isometricchunk.example.RunClient;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    @TempDir
    static Path gameDir;

    @Test
    void loaderStartRegistersTheConfigTheMapKeyAndTheConfigScreen() throws IOException {
        RunClient.loadMod(gameDir);

        // assertSame requires the very SPEC object to be registered, not an equal copy.
        assertSame(IsometricChunkConfig.SPEC, RunClient.CONTAINER.getConfig(ModConfig.Type.CLIENT));
        // Comparing lists makes the order of the keys part of the check.
        assertEquals(List.of("display.enabled", "display.brightness", "display.scale", "display.corner",
                "display.map_size", "display.cache_ttl_seconds"), List.copyOf(IsometricChunkConfig.SPEC.getValues().keySet()));

        KeyMapping key = IsometricChunkClient.MAP_KEY;
        // The mod must register exactly one key mapping.
        assertEquals(List.of(key), List.copyOf(KeyMapping.registered()));
        // 77 is GLFW's code for M, the key the other tests press to open the map.
        assertEquals(77, key.getKey());
        assertEquals(Identifier.fromNamespaceAndPath("isometricchunk", "isometricchunk"), key.getCategory().id());

        // orElseThrow fails the test if no config screen factory was registered.
        IConfigScreenFactory configure = RunClient.CONTAINER.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, configure.createScreen(RunClient.CONTAINER, null));

        String lang = resource("/assets/isometricchunk/lang/en_us.json");
        // Each name must appear in double quotes, as a JSON key.
        for (String name : List.of(key.getName(), "key.category.isometricchunk.isometricchunk", "isometricchunk.mapscreen.title"))
            assertTrue(lang.contains('"' + name + '"'), name);
        assertTrue(resource("/META-INF/neoforge.mods.toml").contains("modId=\"" + IsometricChunk.MODID + "\""));
    }

    private static String resource(String path) throws IOException {
        // getResourceAsStream returns null for a missing resource, so the test then fails with an
        // exception.
        try (InputStream in = ModStartTest.class.getResourceAsStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
