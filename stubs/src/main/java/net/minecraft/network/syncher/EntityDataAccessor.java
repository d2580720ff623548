// Stand-in for Minecraft's EntityDataAccessor (host): the id and kind of one synched value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
