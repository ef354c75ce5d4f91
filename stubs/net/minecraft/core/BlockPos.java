// Stand-in for Minecraft's BlockPos: a block position that packs into one long
// (26 bits x, 26 bits z, 12 bits y, each two's complement).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public long asLong() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    public static BlockPos of(long packed) {
        // Shifting left then arithmetic right restores each field's sign.
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }
}
