/*
 * Stores per level whether the spawn structure was placed and where players are sent. get loads it
 * from the level's data storage under nicelight_npc_spawn or creates an empty one. Each setter
 * flags the data as changed, so m_7176_ writes it on save and load rebuilds it.
 */
package com.daldania.nicelight;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class NpcSpawnSavedData extends SavedData {
    /**
     * The flag can be true while spawnPos is still null, because the join handler sets it before
     * placing the structure, so callers test both.
     */
    private boolean hasSpawned = false;
    private BlockPos spawnPos = null;

    public boolean hasSpawned() {
        return hasSpawned;
    }

    public void setSpawned(boolean spawned) {
        this.hasSpawned = spawned;
        this.m_77762_();
    }

    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    public void setSpawnPos(BlockPos pos) {
        this.spawnPos = pos;
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag compound) {
        compound.m_128379_("HasSpawnedNpcStructure", hasSpawned);
        if (spawnPos != null) {
            compound.m_128405_("SpawnPosX", spawnPos.m_123341_());
            compound.m_128405_("SpawnPosY", spawnPos.m_123342_());
            compound.m_128405_("SpawnPosZ", spawnPos.m_123343_());
        }
        return compound;
    }

    public static NpcSpawnSavedData load(CompoundTag compound) {
        NpcSpawnSavedData data = new NpcSpawnSavedData();
        data.hasSpawned = compound.m_128471_("HasSpawnedNpcStructure");
        // A null position writes no coordinate keys, so the presence of SpawnPosX decides whether
        // a position is restored.
        if (compound.m_128441_("SpawnPosX")) {
            data.spawnPos = new BlockPos(compound.m_128451_("SpawnPosX"), compound.m_128451_("SpawnPosY"), compound.m_128451_("SpawnPosZ"));
        }
        return data;
    }

    public static NpcSpawnSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(NpcSpawnSavedData::load, NpcSpawnSavedData::new, "nicelight_npc_spawn");
    }
}
