/*
 * Keeps four per-player tables in memory, keyed by player UUID: production totals, last-online
 * epoch seconds, last known balance and display name. init points the cache at a file in the
 * world's data directory and loads it, and the accessors then read and write the tables. shutdown
 * saves and empties them, so init must come before any saving. The file holds one fixed-layout
 * record per player.
 */
package net.aldenor.emc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.aldenor.AldeNor;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Server-side cache for collector production, last-online times, balances, and names.
 * Persisted to world save data.
 */
public final class CollectorDataCache {
    private CollectorDataCache() {}

    /**
     * Totals that drop to zero or below are removed. The key set of this map decides which players
     * save writes to disk.
     */
    private static final Map<UUID, Long> productionMap = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastOnlineMap = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastKnownBalance = new ConcurrentHashMap<>();
    private static final Map<UUID, String> nameMap = new ConcurrentHashMap<>();
    /**
     * Null before init and after shutdown; load and save do nothing while it is null.
     */
    private static File dataFile;

    // ----------------------- Lifecycle -----------------------

    public static void init(MinecraftServer server) {
        // Cleared first so entries from a previously loaded world do not mix with the ones read
        // from this world's file.
        productionMap.clear();
        lastOnlineMap.clear();
        lastKnownBalance.clear();
        nameMap.clear();
        dataFile = server.getWorldPath(LevelResource.DATA)
                .resolve("aldenor_collector_data.dat").toFile();
        load();
    }

    public static void shutdown() {
        // Must run before the clears below; otherwise save would write a count of 0 and no
        // records.
        save();
        productionMap.clear();
        lastOnlineMap.clear();
        lastKnownBalance.clear();
        nameMap.clear();
        dataFile = null;
    }

    // ----------------------- Production -----------------------

    public static void addProduction(UUID player, long amount) {
        // Worked example: a stored 50 plus an amount of -50 merges to 0, so the entry is removed
        // and getProduction returns 0 again.
        productionMap.merge(player, amount, Long::sum);
        if (productionMap.get(player) <= 0) {
            productionMap.remove(player);
        }
    }

    public static long getProduction(UUID player) {
        return productionMap.getOrDefault(player, 0L);
    }

    // ----------------------- Last Online -----------------------

    public static void setLastOnline(UUID player, long epochSeconds) {
        lastOnlineMap.put(player, epochSeconds);
    }

    public static long getLastOnline(UUID player) {
        return lastOnlineMap.getOrDefault(player, 0L);
    }

    // ----------------------- Balances -----------------------

    public static void updateBalance(UUID player, long balance) {
        lastKnownBalance.put(player, balance);
    }

    public static long getBalance(UUID player) {
        return lastKnownBalance.getOrDefault(player, 0L);
    }

    // ----------------------- Names -----------------------

    public static void updateName(UUID player, String name) {
        nameMap.put(player, name);
    }

    public static String getName(UUID player) {
        // The same "Unknown" fallback is written by save for players with production but no
        // recorded name.
        return nameMap.getOrDefault(player, "Unknown");
    }

    // ----------------------- Bulk Access -----------------------

    public static Map<UUID, Long> getAllBalances() {
        // Returns a copy, so callers can iterate or modify it without affecting the live table.
        return new HashMap<>(lastKnownBalance);
    }

    public static Map<UUID, String> getAllNames() {
        return new HashMap<>(nameMap);
    }

    public static Map<UUID, Long> getAllProduction() {
        return new HashMap<>(productionMap);
    }

    // ----------------------- Persistence -----------------------

    private static void load() {
        // A missing file is treated as a fresh world and leaves all tables empty.
        if (dataFile == null || !dataFile.exists()) return;
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(dataFile)))) {
            // Layout: an int record count, then per record the UUID as two longs, production, last
            // online, balance (all longs), and the name as modified UTF-8.
            int entryCount = dis.readInt();
            for (int i = 0; i < entryCount; i++) {
                UUID uuid = new UUID(dis.readLong(), dis.readLong());
                long production = dis.readLong();
                long lastOnline = dis.readLong();
                long balance = dis.readLong();
                String name = dis.readUTF();
                productionMap.put(uuid, production);
                lastOnlineMap.put(uuid, lastOnline);
                lastKnownBalance.put(uuid, balance);
                nameMap.put(uuid, name);
            }
        } catch (IOException e) {
            // Records read before the failure stay in the tables; the rest are lost until the next
            // save overwrites the file.
            AldeNor.LOGGER.warn("Failed to load collector data cache", e);
        }
    }

    private static void save() {
        if (dataFile == null) return;
        try {
            // Creates the world's data directory if it does not exist yet.
            dataFile.getParentFile().mkdirs();
            try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dataFile)))) {
                // Only players present in productionMap are written, so a balance, name or
                // last-online time for a player without production is not persisted.
                dos.writeInt(productionMap.size());
                for (UUID uuid : productionMap.keySet()) {
                    dos.writeLong(uuid.getMostSignificantBits());
                    dos.writeLong(uuid.getLeastSignificantBits());
                    dos.writeLong(productionMap.getOrDefault(uuid, 0L));
                    dos.writeLong(lastOnlineMap.getOrDefault(uuid, 0L));
                    dos.writeLong(lastKnownBalance.getOrDefault(uuid, 0L));
                    dos.writeUTF(nameMap.getOrDefault(uuid, "Unknown"));
                }
            }
        } catch (IOException e) {
            AldeNor.LOGGER.warn("Failed to save collector data cache", e);
        }
    }
}
