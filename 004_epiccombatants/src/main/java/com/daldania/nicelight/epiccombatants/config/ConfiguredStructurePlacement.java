/*
 * Defines a random-spread structure placement whose frequency, salt, spacing and separation come
 * from the mod's editable structure config instead of the datapack JSON, unless the JSON is marked
 * as a snapshot. CONFIG_CODEC decodes the JSON and passes the values to the constructor, which
 * chooses between the decoded numbers and the live ModConfig entry named by config_key. TYPE ties
 * that codec to a registered placement type, which type() reports back to the game.
 */
package com.daldania.nicelight.epiccombatants.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ConfiguredStructurePlacement extends RandomSpreadStructurePlacement {
    /**
     * Collects the placement types under the nicelight_epic_combatants namespace so they can be
     * registered as a group.
     */
    public static final DeferredRegister<StructurePlacementType<?>> TYPES = DeferredRegister.create(Registries.STRUCTURE_PLACEMENT, "nicelight_epic_combatants");
    /**
     * Salt, spacing and separation are required in the JSON even though a non-snapshot decode
     * replaces them with config values; frequency defaults to 1.0 and locate_offset to zero.
     */
    public static final MapCodec<ConfiguredStructurePlacement> CONFIG_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Vec3i.offsetCodec(16).optionalFieldOf("locate_offset", Vec3i.ZERO).forGetter(s -> s.locateOffset()),
            StructurePlacement.FrequencyReductionMethod.CODEC.optionalFieldOf("frequency_reduction_method", StructurePlacement.FrequencyReductionMethod.DEFAULT).forGetter(s -> s.frequencyReductionMethod()),
            Codec.floatRange(0.0F, 1.0F).optionalFieldOf("frequency", 1.0F).forGetter(s -> s.frequency()),
            Codec.intRange(0, Integer.MAX_VALUE).fieldOf("salt").forGetter(s -> s.salt()),
            StructurePlacement.ExclusionZone.CODEC.optionalFieldOf("exclusion_zone").forGetter(s -> s.exclusionZone()),
            Codec.intRange(1, 4096).fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            Codec.intRange(0, 4095).fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
            RandomSpreadType.CODEC.optionalFieldOf("spread_type", RandomSpreadType.LINEAR).forGetter(RandomSpreadStructurePlacement::spreadType),
            Codec.STRING.fieldOf("config_key").forGetter(s -> s.configKey),
            // Encoded placements are always marked as snapshots so their stored values are kept on decode
            Codec.BOOL.optionalFieldOf("config_snapshot", false).forGetter(ignored -> true))
            .apply(instance, ConfiguredStructurePlacement::new));
    /**
     * The placement type is a functional interface that returns the codec, hence the nested
     * lambda.
     */
    public static final DeferredHolder<StructurePlacementType<?>, StructurePlacementType<ConfiguredStructurePlacement>> TYPE =
            TYPES.register("configured_random_spread", () -> () -> CONFIG_CODEC);

    /**
     * Kept so encoding can write config_key back out.
     */
    private final String configKey;

    public ConfiguredStructurePlacement(Vec3i locateOffset, StructurePlacement.FrequencyReductionMethod method,
                                        float frequency, int salt, Optional<StructurePlacement.ExclusionZone> exclusionZone,
                                        int spacing, int separation, RandomSpreadType spreadType, String configKey,
                                        boolean snapshotMarker) {
        // With the marker false, the config entry wins: an entry with enabled false gives
        // frequency 0.0, so the structure never places, and enabled true with chance 0.25 gives
        // 0.25. A snapshot keeps the decoded numbers, so an encoded placement decodes to the same
        // values even after the config changes. Spread type always comes from the JSON.
        super(locateOffset, method, snapshotMarker ? frequency : settings(configKey).enabled ? settings(configKey).chance : 0.0F,
                snapshotMarker ? salt : settings(configKey).salt, exclusionZone,
                snapshotMarker ? spacing : settings(configKey).spacing,
                snapshotMarker ? separation : settings(configKey).separation,
                spreadType);
        this.configKey = configKey;
        // Only the keys npc and mobs are accepted.
        if (!configKey.equals("npc") && !configKey.equals("mobs")) {
            throw new IllegalArgumentException("Unknown structure config key: " + configKey);
        }
        // Compares the effective values after config substitution, so a config entry with spacing
        // 8 and separation 8 is rejected even when the JSON numbers were valid.
        if (spacing() <= separation()) {
            throw new IllegalArgumentException("Spacing must exceed separation");
        }
    }

    /**
     * Does a fresh ModConfig lookup on every call; the constructor may call it up to five times.
     */
    private static EditableConfigs.Placement settings(String key) {
        return ModConfig.getInstance().structures.get(key);
    }

    @Override
    public StructurePlacementType<?> type() {
        // Encoding goes through the codec of the type returned here.
        return TYPE.get();
    }
}
