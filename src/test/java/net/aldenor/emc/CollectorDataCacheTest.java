/*
 * Exercises CollectorDataCache through init, updates, shutdown and a fresh init over temporary
 * world folders. The tests pin down four things: production entries vanish at zero, and the getAll
 * maps are copies. After a restart only players with production keep their name, balance and
 * last-online time. A cut-short file or a different world changes what init loads.
 */
package net.aldenor.emc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectorDataCacheTest {
    static final UUID ALEX = UUID.randomUUID(), STEVE = UUID.randomUUID();

    @TempDir
    Path world;

    @Test
    void productionAddsUpAndDropsAtZero() {
        CollectorDataCache.init(new MinecraftServer(world));
        CollectorDataCache.addProduction(ALEX, 50);
        CollectorDataCache.addProduction(ALEX, 20);
        CollectorDataCache.addProduction(STEVE, 50);
        CollectorDataCache.addProduction(STEVE, -50);
        assertEquals(70, CollectorDataCache.getProduction(ALEX));
        // STEVE's 50 and -50 sum to 0, so his entry is dropped and getAllProduction holds only
        // ALEX's 70.
        assertEquals(0, CollectorDataCache.getProduction(STEVE));
        Map<UUID, Long> all = CollectorDataCache.getAllProduction();
        assertEquals(Map.of(ALEX, 70L), all);
        // Clearing the returned map leaves the cache at 70, so getAllProduction hands out a copy.
        all.clear();
        assertEquals(70, CollectorDataCache.getProduction(ALEX));
        CollectorDataCache.shutdown();
    }

    @Test
    void playerDataOfProducersSurvivesRestart() {
        CollectorDataCache.init(new MinecraftServer(world));
        CollectorDataCache.addProduction(ALEX, 9);
        CollectorDataCache.setLastOnline(ALEX, 1700000000L);
        CollectorDataCache.updateBalance(ALEX, -12);
        CollectorDataCache.updateName(ALEX, "Alex");
        CollectorDataCache.updateBalance(STEVE, 5);
        CollectorDataCache.updateName(STEVE, "Steve");
        // These clears must not touch the store either, as the next two assertions still see both
        // players.
        CollectorDataCache.getAllNames().clear();
        CollectorDataCache.getAllBalances().clear();
        assertEquals(Map.of(ALEX, "Alex", STEVE, "Steve"), CollectorDataCache.getAllNames());
        assertEquals(Map.of(ALEX, -12L, STEVE, 5L), CollectorDataCache.getAllBalances());

        CollectorDataCache.shutdown();
        CollectorDataCache.init(new MinecraftServer(world));
        assertEquals(9, CollectorDataCache.getProduction(ALEX));
        assertEquals(1700000000L, CollectorDataCache.getLastOnline(ALEX));
        assertEquals(-12, CollectorDataCache.getBalance(ALEX));
        assertEquals("Alex", CollectorDataCache.getName(ALEX));
        // STEVE had a name and balance but no production, so nothing of his comes back: the name
        // falls back to "Unknown" and the balance to 0.
        assertEquals("Unknown", CollectorDataCache.getName(STEVE));
        assertEquals(0, CollectorDataCache.getBalance(STEVE));
        CollectorDataCache.shutdown();
    }

    @Test
    void damagedFileKeepsWhatWasReadAndOtherWorldStartsEmpty(@TempDir Path otherWorld) throws Exception {
        CollectorDataCache.init(new MinecraftServer(world));
        CollectorDataCache.addProduction(ALEX, 1);
        CollectorDataCache.addProduction(STEVE, 2);
        CollectorDataCache.shutdown();
        Path file = world.resolve("data/aldenor_collector_data.dat");
        // Cutting the saved file to 4 + 49 + 10 = 63 bytes must leave exactly one of the two
        // players loadable, as the size check below expects, without init throwing.
        Files.write(file, Arrays.copyOf(Files.readAllBytes(file), 4 + 49 + 10));

        assertDoesNotThrow(() -> CollectorDataCache.init(new MinecraftServer(world)));
        assertEquals(1, CollectorDataCache.getAllProduction().size());

        // Init runs again without a shutdown in between; the other folder has no file, so the
        // store starts empty instead of keeping the first world's entry.
        CollectorDataCache.init(new MinecraftServer(otherWorld));
        assertEquals(Map.of(), CollectorDataCache.getAllProduction());
        CollectorDataCache.shutdown();
    }
}
