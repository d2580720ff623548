/*
 * Sends a player's four int coin counts to the client, where
 * MerchantTradeScreenHandler.updateClientWealth stores them for the trade screen. Values go over
 * the wire in platinum, gold, silver, bronze order, which is the reverse of the pouch sync packet.
 * Handling is queued to the main thread and runs only on the client dist.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.client.MerchantTradeScreenHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundSyncWealthPacket {

    private final int platinum;
    private final int gold;
    private final int silver;
    private final int bronze;

    public ClientboundSyncWealthPacket(int platinum, int gold, int silver, int bronze) {
        this.platinum = platinum;
        this.gold = gold;
        this.silver = silver;
        this.bronze = bronze;
    }

    /**
     * Reads with m_130242_ in the exact order encode writes with m_130130_; swapping any two lines
     * on either side would mix up coin tiers without any error.
     */
    public ClientboundSyncWealthPacket(FriendlyByteBuf buf) {
        this.platinum = buf.m_130242_();
        this.gold = buf.m_130242_();
        this.silver = buf.m_130242_();
        this.bronze = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(platinum);
        buf.m_130130_(gold);
        buf.m_130130_(silver);
        buf.m_130130_(bronze);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            MerchantTradeScreenHandler.updateClientWealth(platinum, gold, silver, bronze);
        }));
        ctx.get().setPacketHandled(true);
    }
}
