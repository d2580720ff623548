// Stand-in for Minecraft's AbstractClientPlayer: a player on the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, net.minecraft.core.BlockPos.f_121853_, 0.0F, profile);
    }

    /** The host computing the field-of-view modifier: 1 (no speed or bow effects modelled), passed through ComputeFovModifierEvent. */
    public float standinFovModifier() {
        net.minecraftforge.client.event.ComputeFovModifierEvent event = new net.minecraftforge.client.event.ComputeFovModifierEvent(this, 1.0F);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        return event.getNewFovModifier();
    }
}
