/*
 * Exercises CollectorTracker's per-player map of collector positions and counts, which is saved at
 * shutdown and loaded at init. One test traces add, updateCount and remove before and after a
 * restart. The other damages the saved file to check a partial load with a logged warning, and
 * that init on another world starts empty.
 */
package net.aldenor.emc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectorTrackerTest {
    static final UUID ALEX = UUID.randomUUID(), STEVE = UUID.randomUUID();
    /**
     * The coordinates sit at the edges of the fields BlockPos.asLong packs: y -2048 and 2047 are
     * the 12-bit extremes, and x -30000000 and z 29999999 fit within 26 bits.
     */
    static final BlockPos POS = new BlockPos(-30000000, -2048, 29999999), OTHER = new BlockPos(5, 2047, -7);

    @TempDir
    Path world;

    @Test
    void tracksCollectorsAndKeepsThemAcrossRestart() {
        CollectorTracker.init(new MinecraftServer(world));
        CollectorTracker.add(ALEX, Level.OVERWORLD, POS, 1);
        // A second add at the same dimension and position replaces the count, so ALEX's overworld
        // entry ends at 4, not 5.
        CollectorTracker.add(ALEX, Level.OVERWORLD, POS, 4);
        CollectorTracker.add(ALEX, Level.NETHER, POS, 2);
        CollectorTracker.updateCount(ALEX, Level.NETHER, POS, 3);
        // updateCount for a collector STEVE never added creates nothing, which is why his map is
        // empty below.
        CollectorTracker.updateCount(STEVE, Level.NETHER, POS, 3);
        CollectorTracker.add(STEVE, Level.OVERWORLD, OTHER, 1);
        CollectorTracker.remove(STEVE, Level.OVERWORLD, OTHER);
        Map<CollectorTracker.CollectorKey, Integer> expected = Map.of(
                new CollectorTracker.CollectorKey("minecraft:overworld", POS), 4,
                new CollectorTracker.CollectorKey("minecraft:the_nether", POS), 3);
        assertEquals(expected, CollectorTracker.getCollectors(ALEX));
        assertEquals(Map.of(), CollectorTracker.getCollectors(STEVE));

        CollectorTracker.shutdown();
        // Shutdown clears the in-memory maps, so this empty result shows the later match came from
        // the file.
        assertEquals(Map.of(), CollectorTracker.getCollectors(ALEX));
        CollectorTracker.init(new MinecraftServer(world));
        assertEquals(expected, CollectorTracker.getCollectors(ALEX));
        assertEquals(Map.of(), CollectorTracker.getCollectors(STEVE));
        CollectorTracker.shutdown();
    }

    @Test
    void damagedFileKeepsWhatWasReadAndOtherWorldStartsEmpty(@TempDir Path otherWorld) throws Exception {
        CollectorTracker.init(new MinecraftServer(world));
        CollectorTracker.add(ALEX, Level.OVERWORLD, POS, 1);
        CollectorTracker.add(STEVE, Level.OVERWORLD, OTHER, 2);
        CollectorTracker.shutdown();
        Path file = world.resolve("data/aldenor_collector_positions.dat");
        byte[] both = Files.readAllBytes(file);
        // Keep the first written player whole and cut the second one short.
        ByteBuffer header = ByteBuffer.wrap(both);
        UUID first = new UUID(header.getLong(4), header.getLong(12));
        // The test does not fix the order in which players are written, so the first UUID, read
        // from byte offset 4, decides which player should survive the cut.
        UUID second = first.equals(ALEX) ? STEVE : ALEX;
        Files.write(file, Arrays.copyOf(both, 4 + 20 + 33 + 10));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The load warning goes to System.err, so a buffer captures it, and finally restores the
        // real stream even if init throws.
        System.setErr(new PrintStream(log, true));
        try {
            CollectorTracker.init(new MinecraftServer(world));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("WARN aldenor - Failed to load collector tracker data"), log.toString());
        assertEquals(1, CollectorTracker.getCollectors(first).size());
        assertEquals(Map.of(), CollectorTracker.getCollectors(second));

        CollectorTracker.init(new MinecraftServer(otherWorld));
        assertEquals(Map.of(), CollectorTracker.getCollectors(first));
        CollectorTracker.shutdown();
    }
}
