// Stand-in for Forge's ModifiableBiomeInfo: the biome info modifiers edit; here only the mob spawns.
package net.minecraftforge.common.world;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class ModifiableBiomeInfo {
    /** Runs every modifier over every phase in order on a fresh builder for this biome, as the loader does. */
    public static BiomeInfo.Builder applyBiomeModifications(Holder<Biome> biome, List<BiomeModifier> modifiers) {
        BiomeInfo.Builder builder = new BiomeInfo.Builder();
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values())
            for (BiomeModifier modifier : modifiers) modifier.modify(biome, phase, builder);
        return builder;
    }

    public static class BiomeInfo {
        public static class Builder {
            private final MobSpawnSettingsBuilder mobSpawnSettings = new MobSpawnSettingsBuilder();

            public MobSpawnSettingsBuilder getMobSpawnSettings() { return mobSpawnSettings; }
        }
    }
}
