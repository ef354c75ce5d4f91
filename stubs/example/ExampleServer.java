// Example host: does what the loader and a server would do around the mod, and no more.
// Usage: <world folder> [<player> <production> <x> <y> <z> <count>]
package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.aldenor.AldeNor;
import net.aldenor.emc.CollectorDataCache;
import net.aldenor.emc.CollectorTracker;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public final class ExampleServer {
    public static void main(String[] args) {
        new AldeNor().onInitialize();
        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);

        // Loading fills the name and production maps with the same players.
        for (UUID player : CollectorDataCache.getAllNames().keySet()) {
            System.out.printf("%s: production %d, balance %d, last online %d%n", CollectorDataCache.getName(player),
                    CollectorDataCache.getProduction(player), CollectorDataCache.getBalance(player),
                    CollectorDataCache.getLastOnline(player));
            CollectorTracker.getCollectors(player).forEach((key, count) -> System.out.printf(
                    "  collector in %s at %d %d %d: %d%n", key.dimension(), key.pos().x(), key.pos().y(), key.pos().z(), count));
        }

        if (args.length >= 7) {
            // An offline-mode server derives the player's UUID from the name.
            UUID player = UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[1]).getBytes(StandardCharsets.UTF_8));
            CollectorDataCache.updateName(player, args[1]);
            CollectorDataCache.setLastOnline(player, System.currentTimeMillis() / 1000);
            CollectorTracker.add(player, Level.OVERWORLD, new BlockPos(Integer.parseInt(args[3]),
                    Integer.parseInt(args[4]), Integer.parseInt(args[5])), Integer.parseInt(args[6]));
            CollectorDataCache.addProduction(player, Long.parseLong(args[2]));
        }
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }
}
