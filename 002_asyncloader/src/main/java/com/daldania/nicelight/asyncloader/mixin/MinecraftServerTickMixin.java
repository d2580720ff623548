package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.AdaptiveThrottle;
import com.daldania.nicelight.asyncloader.ChunkPrefetchPredictor;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ─── SERVER TICK HOOK ─────────────────────────────────────────────────────
 * Mixin into net.minecraft.server.MinecraftServer to drive:
 *
 *   MOD 5 – Adaptive throttle (AdaptiveThrottle)
 *   MOD 7 – Chunk prefetch (ChunkPrefetchPredictor)
 *
 * Both are driven from the server thread.
 */
@Pseudo
@Mixin(targets = "net.minecraft.server.MinecraftServer", remap = false)
public abstract class MinecraftServerTickMixin {

    /**
     * Injects at TAIL of the server's tick method (method_3748), so it runs after
     * the rest of the tick; require = 0 keeps the mixin safe if the target is missing.
     */
    @Inject(
        method = "method_3748",
        at = @At("TAIL"),
        remap = false,
        require = 0
    )
    private void nicelight$onServerTick(BooleanSupplier shouldKeepTicking, CallbackInfo ci) {
        // This runs on every tick, with no config check. The cast goes through Object because the
        // mixin class is not a subtype of the target at compile time.
        MinecraftServer server = (MinecraftServer) (Object) this;

        // MOD 5: keep AdaptiveThrottle's server reference fresh
        AdaptiveThrottle.setServer(server);

        // MOD 7: chunk prefetch predictor tick
        ChunkPrefetchPredictor.onServerTick(server);
    }
}
