package net.aldenor;

import net.aldenor.emc.CollectorDataCache;
import net.aldenor.emc.CollectorTracker;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: loads both stores when a server starts and saves them when it stops.
 */
public final class AldeNor implements ModInitializer {
    public static final String MOD_ID = "aldenor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            CollectorTracker.init(server);
            CollectorDataCache.init(server);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            CollectorTracker.shutdown();
            CollectorDataCache.shutdown();
        });
    }
}
