/*
 * Adds natural spawn entries to biomes from the settings held by ModConfig. During the ADD phase,
 * modify walks every configured entity and skips those without spawn settings or with spawning or
 * natural spawning off. For each remaining entity it checks the biome against the entry's filters
 * through matchesBiome and resolves the key to a registered type in the mod's namespace. It then
 * adds a spawner with the configured weight and group sizes. A single shared INSTANCE backs a unit
 * codec, so decoding yields that object; it holds no state, and ModConfig is read afresh on each
 * call.
 */
package com.daldania.nicelight.epiccombatants.config;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Modifies biome spawn settings to spawn Epic Combatant entities.
 * Applies user-defined config: biome targeting, spawn weight, group size.
 */
public class ConfigSpawnModifier implements BiomeModifier {

    public static final ConfigSpawnModifier INSTANCE = new ConfigSpawnModifier();

    public static final Codec<ConfigSpawnModifier> CODEC = Codec.unit(() -> INSTANCE);

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Every other phase returns at once, so entries are added only in ADD.
        if (phase != Phase.ADD) return;

        ModConfig config = ModConfig.getInstance();
        // With no entities map there is nothing to add for this biome.
        if (config.entities == null) return;

        for (Map.Entry<String, EntityConfig> entry : config.entities.entrySet()) {
            String entityId = entry.getKey();
            EntityConfig entityCfg = entry.getValue();

            if (entityCfg == null || entityCfg.spawn == null) continue;
            if (!entityCfg.spawn.enabled || !entityCfg.spawn.natural_spawn) continue;

            // Check biome match against config
            if (!matchesBiome(biome, entityCfg.spawn.biomes)) continue;

            // Resolve entity type
            EntityType<?> type = resolveEntityType(entityId);
            // Keys that name no registered entity type are skipped without error.
            if (type == null) continue;

            // NPC entries spawn as creatures, everything else as monsters
            MobCategory category = entityId.startsWith("npc_") || entityId.equals("epic_npc")
                    ? MobCategory.CREATURE : MobCategory.MONSTER;

            // Weight, min_group and max_group pass straight from the config, with no range checks
            // here.
            builder.getMobSpawnSettings().m_48376_(category,
                    new MobSpawnSettings.SpawnerData(type,
                            entityCfg.spawn.weight,
                            entityCfg.spawn.min_group,
                            entityCfg.spawn.max_group));
        }
    }

    @Override
    public Codec<? extends BiomeModifier> codec() {
        return CODEC;
    }

    /**
     * Returns true for a null or empty filter list, so such entries spawn in every biome.
     * Otherwise the first matching filter wins, and false means none matched. Null or empty
     * strings in the list are ignored.
     */
    private boolean matchesBiome(Holder<Biome> biome, List<String> biomeFilters) {
        if (biomeFilters == null || biomeFilters.isEmpty()) return true;

        for (String filter : biomeFilters) {
            if (filter == null || filter.isEmpty()) continue;

            if (filter.startsWith("#")) {
                // Biome tag filter like "#minecraft:is_overworld"
                String tagStr = filter.substring(1);
                ResourceLocation tagId = ResourceLocation.m_135820_(tagStr);
                // The minecraft: prefix is tried only when the first parse returned null. A filter
                // that still fails to parse is skipped.
                if (tagId == null) {
                    // Try adding minecraft: prefix
                    tagId = ResourceLocation.m_135820_("minecraft:" + tagStr);
                }
                if (tagId != null) {
                    TagKey<Biome> tag = TagKey.m_203882_(Registries.f_256952_, tagId);
                    if (biome.m_203656_(tag)) return true;
                }
            } else {
                // Direct biome ID like "minecraft:plains"
                ResourceLocation biomeId = ResourceLocation.m_135820_(filter);
                if (biomeId != null && biome.m_203373_(biomeId)) return true;
            }
        }

        return false;
    }

    private EntityType<?> resolveEntityType(String entityId) {
        // Keys are looked up in the mod's namespace, so epic_npc becomes
        // nicelight_epic_combatants:epic_npc. The containsKey check makes unknown ids return null.
        ResourceLocation rl = ResourceLocation.m_135820_("nicelight_epic_combatants:" + entityId);
        if (rl != null && ForgeRegistries.ENTITY_TYPES.containsKey(rl)) {
            return ForgeRegistries.ENTITY_TYPES.getValue(rl);
        }
        return null;
    }
}
