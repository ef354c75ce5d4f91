// Stand-in for Minecraft's ResourceKey: a typed key that names a registry entry, such as a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {}
