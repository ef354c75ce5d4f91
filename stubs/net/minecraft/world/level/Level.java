// Stand-in for Minecraft's Level: only the dimension keys that callers pass.
package net.minecraft.world.level;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new Identifier("minecraft", "overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(new Identifier("minecraft", "the_nether"));
}
