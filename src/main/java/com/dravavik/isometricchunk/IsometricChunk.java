/*
 * Mod entry point that registers the client config spec and, only when running on the client
 * distribution, attaches key-mapping registration to the mod event bus.
 */
package com.dravavik.isometricchunk;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(IsometricChunk.MODID)
public class IsometricChunk {
    public static final String MODID = "isometricchunk";
    public static final Logger LOGGER = LogUtils.getLogger();

    public IsometricChunk(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, IsometricChunkConfig.SPEC);
        // Key-mapping registration is skipped on a dedicated server, so no listener is added
        // there.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modEventBus.addListener(IsometricChunkClient::onRegisterKeyMappings);
        }
    }
}
