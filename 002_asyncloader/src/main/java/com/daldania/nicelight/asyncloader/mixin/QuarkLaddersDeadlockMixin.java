/*
 * Cancels a Quark client player-tick handler at its head for any tick in which m_46805_ on the
 * player's m_9236_ result returns false for the player's m_20183_ position; every other tick runs
 * the handler unchanged.
 */
package com.daldania.nicelight.asyncloader.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Quark's "Enhanced Ladders" client player-tick handler when the chunk
 * at the player's block position is not loaded.
 */
@Pseudo
@Mixin(targets = "org.violetmoon.quark.content.tweaks.module.EnhancedLaddersModule$Client", remap = false)
public abstract class QuarkLaddersDeadlockMixin {

    @Inject(method = "onPlayerTick", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void nicelight$onPlayerTickHead(TickEvent.PlayerTickEvent event, CallbackInfo ci) {
        // A null event, player or m_9236_ result returns early without cancelling, so the handler
        // still runs.
        if (event == null) return;
        Player player = event.player;
        if (player == null || player.m_9236_() == null) return;
        BlockPos pos = player.m_20183_();
        // Cancelling at HEAD skips the handler's whole body for this tick only; the check repeats
        // on the next tick.
        if (!player.m_9236_().m_46805_(pos)) {
            ci.cancel();
        }
    }
}
