/*
 * Checks that the mod's lifecycle listeners carry both stores across a server restart. Data added
 * between start and stop is cleared from memory at stop and read back from the world folder at the
 * next start. Each start gets a new MinecraftServer over the same folder, so the data can only
 * come back through the saved files.
 */
package net.aldenor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.aldenor.emc.CollectorDataCache;
import net.aldenor.emc.CollectorTracker;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AldeNorTest {
    @Test
    void serverStopSavesAndNextStartLoads(@TempDir Path world) {
        new AldeNor().onInitialize();
        UUID steve = UUID.randomUUID();
        BlockPos pos = new BlockPos(10, 64, -5);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(new MinecraftServer(world));
        CollectorDataCache.addProduction(steve, 120);
        CollectorTracker.add(steve, Level.OVERWORLD, pos, 3);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(new MinecraftServer(world));
        // Stopping clears the in-memory store, so production reads as 0 until the next start loads
        // it again.
        assertEquals(0, CollectorDataCache.getProduction(steve));

        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(new MinecraftServer(world));
        assertEquals(120, CollectorDataCache.getProduction(steve));
        assertEquals(Map.of(new CollectorTracker.CollectorKey("minecraft:overworld", pos), 3),
                CollectorTracker.getCollectors(steve));
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(new MinecraftServer(world));
    }
}
