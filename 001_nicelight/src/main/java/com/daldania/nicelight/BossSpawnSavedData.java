package com.daldania.nicelight;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Lưu trữ các công trình đã spawn boss.
 */
public class BossSpawnSavedData extends SavedData {

    /**
     * Keys of structures whose boss has already spawned. As a set, marking the same key twice
     * leaves one entry.
     */
    private final Set<String> spawnedStructures = new HashSet<>();

    public static BossSpawnSavedData load(CompoundTag tag) {
        BossSpawnSavedData data = new BossSpawnSavedData();
        ListTag list = tag.m_128437_("SpawnedStructures", 8); // 8 = String tag
        for (int i = 0; i < list.size(); i++) {
            // Duplicates in a saved list collapse into one key here.
            data.spawnedStructures.add(list.m_128778_(i));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // HashSet order is arbitrary, so the saved list order carries no meaning.
        for (String s : spawnedStructures) {
            list.add(StringTag.m_129297_(s));
        }
        tag.m_128365_("SpawnedStructures", list);
        return tag;
    }

    public boolean hasSpawned(String key) {
        return spawnedStructures.contains(key);
    }

    public void markSpawned(String key) {
        spawnedStructures.add(key);
        m_77762_(); // Đánh dấu cần lưu file
    }

    public static BossSpawnSavedData get(ServerLevel level) {
        // Sử dụng level.getServer().overworld() để đảm bảo việc lưu trữ nằm ở thế giới
        // chính,
        // bất kể boss được gọi từ dimension nào (Nether/End).
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(BossSpawnSavedData::load, BossSpawnSavedData::new, "nicelight_boss_spawns");
    }
}
