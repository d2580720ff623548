// Stand-in for Minecraft's ClientboundContainerSetSlotPacket (host): one menu slot's stack sent to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<Object> {
    private final int containerId, stateId, slot;
    private final ItemStack item;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) {
        this.containerId = containerId; this.stateId = stateId; this.slot = slot; this.item = item.m_41777_();
    }
}
