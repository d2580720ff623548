/*
 * Attaches one PlayerQuestData to a player and exposes it through the PLAYER_QUEST capability,
 * writing it to and reading it from NBT.
 */
package com.daldania.nicelight.quest;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * The player quest capability: one PlayerQuestData per player, saved and loaded with the player.
 */
public class PlayerQuestProvider implements ICapabilitySerializable<CompoundTag> {
    /**
     * Other code uses this token to look up the data, as in
     * player.getCapability(PlayerQuestProvider.PLAYER_QUEST).
     */
    public static Capability<PlayerQuestData> PLAYER_QUEST = CapabilityManager.get(new CapabilityToken<PlayerQuestData>() {});

    private final PlayerQuestData data = new PlayerQuestData();
    /**
     * The optional wraps the same data instance on every query, so all callers see and change one
     * object.
     */
    private final LazyOptional<PlayerQuestData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Any other capability, and every side, gets an empty optional.
        return cap == PLAYER_QUEST ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        // The data writes its own fields into the new tag, and loadNBTData reads them back from
        // the same kind of tag.
        data.saveNBTData(nbt);
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        data.loadNBTData(nbt);
    }
}
