// Stand-in for Minecraft's Identifier: a namespace and a path, written "namespace:path".
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
