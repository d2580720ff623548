// Stand-in for Minecraft's NumberProvider (host): a number used by loot (rolls).
package net.minecraft.world.level.storage.loot.providers.number;

public interface NumberProvider {}
