// Stand-in for Minecraft's LevelResource: a path relative to the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String path) {
    public static final LevelResource DATA = new LevelResource("data");
}
