package com.daldania.nicelight.asyncloader.mixin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// The jigsaw placer emits a warning for a missing structure pool every time a piece requires it.
// This mixin redirects that warning to drop empty pool ids and log each remaining pool only once.
@Pseudo
@Mixin(targets = "net.minecraft.class_3778$class_4182", remap = false)
public abstract class JigsawPlacerSilentMixin {

    /**
     * Shared by all placer instances and threads. Entries are never removed, so each pool id warns
     * once per run.
     */
    private static final Set<String> NICELIGHT$LOGGED_POOLS = ConcurrentHashMap.newKeySet();

    @Redirect(
        method = "method_19306",
        at = @At(
            value = "INVOKE",
            target = "Lorg/slf4j/Logger;warn(Ljava/lang/String;Ljava/lang/Object;)V"
        ),
        remap = false,
        require = 0
    )
    private void nicelight$suppressEmptyPoolWarning(Logger logger, String format, Object argument) {
        // A null argument drops the warning entirely.
        if (argument == null) return;
        String poolName = String.valueOf(argument).trim();

        // 1. Filter empty or <unregistered> pools completely
        if (poolName.isEmpty() || "minecraft:".equals(poolName) || "<unregistered>".equals(poolName)) {
            return;
        }

        // 2. Log the pool warning only once per pool ID
        if (NICELIGHT$LOGGED_POOLS.add(poolName)) {
            // add returns false for an id already seen, so repeats stay silent.
            logger.warn("[Nicelight-Deduplicated] Missing jigsaw pool: {}", poolName);
        }
    }
}
