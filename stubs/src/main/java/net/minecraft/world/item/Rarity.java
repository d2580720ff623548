// Stand-in for Minecraft's Rarity (host): only the members this project calls.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
