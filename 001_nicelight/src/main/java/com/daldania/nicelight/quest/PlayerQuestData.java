/*
 * Holds one player's quest state and writes it to and reads it from a CompoundTag. Most per-NPC
 * accessors accept indices 0 to 9 and quietly ignore or default anything else. getProgress and
 * setTrackedNpc also take 10, which stands for the end portal quest. Progress changes go through
 * QuestManager.getQuestLimit, so the quest limits must be available before advancing, tracking or
 * resetting. copyFrom and the save and load methods move the same set of fields between instances.
 */
package com.daldania.nicelight.quest;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;

public class PlayerQuestData {
    /**
     * Each slot counts the steps done for one NPC. advanceProgress stops at the quest limit, but
     * setProgress and loadNBTData store any value without checking it.
     */
    private final int[] npcProgress = new int[10];
    private final boolean[] abandoned = new boolean[10];
    private final boolean[] unlocked = new boolean[10];

    // 0-9 for NPCs, 10 for the end portal quest, -1 for None
    private int trackedNpc = -1;
    /**
     * Grows only through addDragonRiddenDistance and setDragonRiddenDistance, and neither one
     * bounds the value.
     */
    private int dragonRiddenDistance = 0;
    private boolean meliaIntroSeen = false;
    private boolean endPortalCompleted = false; // Final quest complete
    /**
     * Null means no position is known. The coordinates are saved only when this is set.
     */
    private BlockPos strongholdPos = null;

    public boolean isEndPortalCompleted() {
        return this.endPortalCompleted;
    }

    public void setEndPortalCompleted(boolean completed) {
        this.endPortalCompleted = completed;
    }

    public BlockPos getStrongholdPos() {
        return this.strongholdPos;
    }

    public void setStrongholdPos(BlockPos pos) {
        this.strongholdPos = pos;
    }

    public boolean hasSeenMeliaIntro() {
        return meliaIntroSeen;
    }

    public void setMeliaIntroSeen(boolean seen) {
        this.meliaIntroSeen = seen;
    }

    public int getDragonRiddenDistance() {
        return dragonRiddenDistance;
    }

    public void addDragonRiddenDistance(int amount) {
        this.dragonRiddenDistance += amount;
    }

    public void setDragonRiddenDistance(int amount) {
        this.dragonRiddenDistance = amount;
    }

    /**
     * Index 10 reports the end portal quest as 0 or 1, taken from endPortalCompleted. Any other
     * index outside 0 to 9 returns 0 instead of throwing.
     */
    public int getProgress(int npcIndex) {
        if (npcIndex == 10) {
            return this.endPortalCompleted ? 1 : 0;
        }
        if (npcIndex < 0 || npcIndex >= 10)
            return 0;
        return npcProgress[npcIndex];
    }

    public void setProgress(int npcIndex, int progress) {
        if (npcIndex < 0 || npcIndex >= 10)
            return;
        this.npcProgress[npcIndex] = progress;
    }

    /**
     * Nothing changes once the limit is reached. With a limit of 6, a progress of 6 stays at 6 and
     * the abandoned flag is left as it was.
     */
    public void advanceProgress(int npcIndex) {
        if (npcIndex < 0 || npcIndex >= 10)
            return;
        if (this.npcProgress[npcIndex] < QuestManager.getQuestLimit(npcIndex)) {
            this.npcProgress[npcIndex]++;
            this.abandoned[npcIndex] = false; // Reset abandonment on progress
        }
    }

    public boolean isAbandoned(int npcIndex) {
        if (npcIndex < 0 || npcIndex >= 10)
            return false;
        return abandoned[npcIndex];
    }

    public void setAbandoned(int npcIndex, boolean abandoned) {
        if (npcIndex < 0 || npcIndex >= 10)
            return;
        this.abandoned[npcIndex] = abandoned;
    }

    public boolean isUnlocked(int npcIndex) {
        if (npcIndex < 0 || npcIndex >= 10)
            return false;
        return unlocked[npcIndex];
    }

    public void setUnlocked(int npcIndex, boolean unlocked) {
        if (npcIndex < 0 || npcIndex >= 10)
            return;
        this.unlocked[npcIndex] = unlocked;
    }

    public int getTrackedNpc() {
        return trackedNpc;
    }

    /**
     * Index 10 is always accepted and -1 always clears tracking. An index from 0 to 9 is accepted
     * only if that NPC is not abandoned and its progress is still below the quest limit. Every
     * other value, such as 11, leaves the current choice in place.
     */
    public void setTrackedNpc(int npcIndex) {
        if (npcIndex == 10) {
            this.trackedNpc = 10;
            return;
        }
        if (npcIndex < 0 || npcIndex >= 10 || abandoned[npcIndex]) {
            if (npcIndex == -1) {
                this.trackedNpc = -1;
            }
            return;
        }
        if (getProgress(npcIndex) < QuestManager.getQuestLimit(npcIndex)) {
            this.trackedNpc = npcIndex;
        }
    }

    public void resetCurrentQuest(int npcIndex) {
        if (npcIndex < 0 || npcIndex >= 10)
            return;
        int progress = this.npcProgress[npcIndex];
        if (progress >= QuestManager.getQuestLimit(npcIndex))
            return;

        // Integer division rounds down to the start of the current block of three steps. For
        // example, progress 7 becomes 6, and progress 5 becomes 3.
        int questGroupStart = (progress / 3) * 3;
        this.npcProgress[npcIndex] = questGroupStart;
        this.abandoned[npcIndex] = false;
    }

    /**
     * The arrays are final, so their elements are copied one by one into this instance's own
     * arrays.
     */
    public void copyFrom(PlayerQuestData other) {
        for (int i = 0; i < 10; i++)
            this.npcProgress[i] = other.npcProgress[i];
        for (int i = 0; i < 10; i++)
            this.abandoned[i] = other.abandoned[i];
        for (int i = 0; i < 10; i++)
            this.unlocked[i] = other.unlocked[i];
        this.trackedNpc = other.trackedNpc;
        this.dragonRiddenDistance = other.dragonRiddenDistance;
        this.meliaIntroSeen = other.meliaIntroSeen;
        this.endPortalCompleted = other.endPortalCompleted;
        this.strongholdPos = other.strongholdPos;
    }

    /**
     * The ten-slot arrays are saved as lists of ints, with booleans stored as 1 or 0. All three
     * lists use the same index order as the arrays.
     */
    public void saveNBTData(CompoundTag nbt) {
        ListTag progressList = new ListTag();
        for (int i = 0; i < 10; i++) {
            progressList.add(IntTag.m_128679_(npcProgress[i]));
        }
        nbt.m_128365_("NpcQuestProgress", progressList);

        ListTag abandonedList = new ListTag();
        for (int i = 0; i < 10; i++) {
            abandonedList.add(IntTag.m_128679_(abandoned[i] ? 1 : 0));
        }
        nbt.m_128365_("NpcQuestAbandoned", abandonedList);

        ListTag unlockedList = new ListTag();
        for (int i = 0; i < 10; i++) {
            unlockedList.add(IntTag.m_128679_(unlocked[i] ? 1 : 0));
        }
        nbt.m_128365_("NpcQuestUnlocked", unlockedList);

        nbt.m_128405_("TrackedNpc", trackedNpc);
        nbt.m_128405_("DragonRiddenDistance", dragonRiddenDistance);
        nbt.m_128379_("MeliaIntroSeen", meliaIntroSeen);
        nbt.m_128379_("EndPortalCompleted", endPortalCompleted);

        if (strongholdPos != null) {
            nbt.m_128405_("StrongholdX", strongholdPos.m_123341_());
            nbt.m_128405_("StrongholdY", strongholdPos.m_123342_());
            nbt.m_128405_("StrongholdZ", strongholdPos.m_123343_());
        }
    }

    /**
     * Each list fills at most ten slots and stops early if the stored list is shorter. Slots it
     * does not reach keep their current values. A missing key also leaves its field alone, except
     * for meliaIntroSeen and strongholdPos.
     */
    public void loadNBTData(CompoundTag nbt) {
        if (nbt.m_128425_("NpcQuestProgress", 9)) {
            ListTag list = nbt.m_128437_("NpcQuestProgress", 3);
            for (int i = 0; i < 10 && i < list.size(); i++) {
                npcProgress[i] = list.m_128763_(i);
            }
        }
        if (nbt.m_128425_("NpcQuestAbandoned", 9)) {
            ListTag list = nbt.m_128437_("NpcQuestAbandoned", 3);
            for (int i = 0; i < 10 && i < list.size(); i++) {
                // Only a stored 1 counts as true. Any other number loads as false.
                abandoned[i] = list.m_128763_(i) == 1;
            }
        }
        if (nbt.m_128425_("NpcQuestUnlocked", 9)) {
            ListTag list = nbt.m_128437_("NpcQuestUnlocked", 3);
            for (int i = 0; i < 10 && i < list.size(); i++) {
                unlocked[i] = list.m_128763_(i) == 1;
            }
        }
        if (nbt.m_128441_("TrackedNpc")) {
            trackedNpc = nbt.m_128451_("TrackedNpc");
        }
        // Read even when the key is absent, so whatever value this lookup returns for a missing
        // key replaces the current flag.
        this.meliaIntroSeen = nbt.m_128471_("MeliaIntroSeen");
        if (nbt.m_128441_("DragonRiddenDistance")) {
            dragonRiddenDistance = nbt.m_128451_("DragonRiddenDistance");
        }
        if (nbt.m_128441_("EndPortalCompleted")) {
            endPortalCompleted = nbt.m_128471_("EndPortalCompleted");
        }
        // Only the X key is checked. Y and Z are read on the assumption that they were saved
        // together with X, as saveNBTData does.
        if (nbt.m_128441_("StrongholdX")) {
            strongholdPos = new BlockPos(nbt.m_128451_("StrongholdX"),
                    nbt.m_128451_("StrongholdY"), nbt.m_128451_("StrongholdZ"));
        } else {
            strongholdPos = null;
        }
    }

}
