/*
 * Carries four long coin balances from server to client and, once on the client thread, hands them
 * to the open CoinPouchMenu so its shown balances refresh. The buffer constructor reads the longs
 * in the same bronze, silver, gold, platinum order that encode writes them, so the two must change
 * together. ServerboundPouchActionPacket sends one of these after each deposit or withdraw action
 * it carries out.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.menu.CoinPouchMenu;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundSyncPouchPacket {

    private final long bronze;
    private final long silver;
    private final long gold;
    private final long platinum;

    public ClientboundSyncPouchPacket(long bronze, long silver, long gold, long platinum) {
        this.bronze = bronze;
        this.silver = silver;
        this.gold = gold;
        this.platinum = platinum;
    }

    /**
     * Reads back the four values in exactly encode's order; reordering either side would silently
     * swap coin types.
     */
    public ClientboundSyncPouchPacket(FriendlyByteBuf buf) {
        this.bronze = buf.readLong();
        this.silver = buf.readLong();
        this.gold = buf.readLong();
        this.platinum = buf.readLong();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(bronze);
        buf.writeLong(silver);
        buf.writeLong(gold);
        buf.writeLong(platinum);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The update is queued onto the main thread and only runs when the client dist is active.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // If f_91074_ is null or the open menu is no longer a CoinPouchMenu, for example
            // because the pouch was closed before the packet arrived, the balances are dropped
            // without error.
            if (Minecraft.m_91087_().f_91074_ != null) {
                AbstractContainerMenu currentMenu = Minecraft.m_91087_().f_91074_.f_36096_;
                if (currentMenu instanceof CoinPouchMenu pouchMenu) {
                    pouchMenu.updateClientBalances(bronze, silver, gold, platinum);
                }
            }
        }));
        // Marked handled at once, even though the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
