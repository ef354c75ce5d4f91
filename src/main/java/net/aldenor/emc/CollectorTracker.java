/*
 * Records, for each owning player, which collector positions exist in which dimension and a
 * per-position integer count. Entries are keyed by a dimension identifier string plus block
 * position. init loads them from a file in the world's data directory, add, remove and updateCount
 * edit them during play, and shutdown writes them back and empties the table.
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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.aldenor.AldeNor;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Server-side tracking of collector positions and quantities per player.
 * Persisted to world save data.
 */
public final class CollectorTracker {
    private CollectorTracker() {}

    /**
     * The outer map goes from owner to an inner map; an owner's key is removed once its inner map
     * becomes empty.
     */
    private static final Map<UUID, Map<CollectorKey, Integer>> collectors = new ConcurrentHashMap<>();
    private static File dataFile;

    /**
     * Holds the dimension as its identifier string so it can be written with writeUTF. Record
     * equality means the same dimension and position always address the same entry.
     */
    public record CollectorKey(String dimension, BlockPos pos) {}

    // ----------------------- Lifecycle -----------------------

    public static void init(MinecraftServer server) {
        // Cleared so a previous world's collectors do not survive into this one.
        collectors.clear();
        dataFile = server.getWorldPath(LevelResource.DATA)
                .resolve("aldenor_collector_positions.dat").toFile();
        load();
    }

    public static void shutdown() {
        // Saving must come first, since clearing would leave nothing to write.
        save();
        collectors.clear();
        dataFile = null;
    }

    // ----------------------- Collector Management -----------------------

    public static void add(UUID owner, ResourceKey<Level> dimension, BlockPos pos, int count) {
        // Creates the owner's inner map on first use. A second add at the same key replaces the
        // earlier count.
        collectors.computeIfAbsent(owner, k -> new ConcurrentHashMap<>())
                .put(new CollectorKey(dimension.identifier().toString(), pos), count);
    }

    public static void remove(UUID owner, ResourceKey<Level> dimension, BlockPos pos) {
        Map<CollectorKey, Integer> map = collectors.get(owner);
        if (map != null) {
            map.remove(new CollectorKey(dimension.identifier().toString(), pos));
            // Dropping the emptied owner keeps empty groups out of the save file.
            if (map.isEmpty()) collectors.remove(owner);
        }
    }

    /**
     * Does nothing when the owner has no tracked collectors; it never creates an owner's map,
     * unlike add.
     */
    public static void updateCount(UUID owner, ResourceKey<Level> dimension, BlockPos pos, int count) {
        Map<CollectorKey, Integer> map = collectors.get(owner);
        if (map != null) {
            map.put(new CollectorKey(dimension.identifier().toString(), pos), count);
        }
    }

    public static Map<CollectorKey, Integer> getCollectors(UUID owner) {
        // Returns the stored inner map itself rather than a copy, or an immutable empty map when
        // the owner has none.
        return collectors.getOrDefault(owner, Map.of());
    }

    // ----------------------- Persistence -----------------------

    private static void load() {
        if (dataFile == null || !dataFile.exists()) return;
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(dataFile)))) {
            int playerCount = dis.readInt();
            for (int i = 0; i < playerCount; i++) {
                UUID uuid = new UUID(dis.readLong(), dis.readLong());
                // Per player: UUID as two longs, an int entry count, then per entry the dimension
                // string, the packed position long and the int count.
                int entries = dis.readInt();
                Map<CollectorKey, Integer> map = new ConcurrentHashMap<>();
                for (int j = 0; j < entries; j++) {
                    String dimension = dis.readUTF();
                    long packedPos = dis.readLong();
                    int count = dis.readInt();
                    // BlockPos.of reverses the asLong packing used by save.
                    map.put(new CollectorKey(dimension, BlockPos.of(packedPos)), count);
                }
                // Stored only after all of the player's entries are read, so a read failure
                // partway through drops that player's partial map.
                collectors.put(uuid, map);
            }
        } catch (IOException e) {
            // Players fully read before the failure remain loaded.
            AldeNor.LOGGER.warn("Failed to load collector tracker data", e);
        }
    }

    private static void save() {
        if (dataFile == null) return;
        try {
            dataFile.getParentFile().mkdirs();
            try (DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dataFile)))) {
                // The player count comes first, matching the readInt that load does before its
                // player loop.
                dos.writeInt(collectors.size());
                for (var entry : collectors.entrySet()) {
                    UUID uuid = entry.getKey();
                    dos.writeLong(uuid.getMostSignificantBits());
                    dos.writeLong(uuid.getLeastSignificantBits());
                    Map<CollectorKey, Integer> map = entry.getValue();
                    dos.writeInt(map.size());
                    for (var e : map.entrySet()) {
                        CollectorKey key = e.getKey();
                        dos.writeUTF(key.dimension());
                        dos.writeLong(key.pos().asLong());
                        dos.writeInt(e.getValue());
                    }
                }
            }
        } catch (IOException e) {
            AldeNor.LOGGER.warn("Failed to save collector tracker data", e);
        }
    }
}
