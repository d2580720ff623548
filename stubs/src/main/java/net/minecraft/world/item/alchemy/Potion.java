// Stand-in for Minecraft's Potion (host): a potion kind known by its id.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;

public class Potion {
    private final ResourceLocation id;

    public Potion(ResourceLocation id) { this.id = id; }

    /** The id it is registered under (e.g. minecraft:healing). */
    public ResourceLocation standinId() { return id; }

    @Override public String toString() { return id.toString(); }
}
