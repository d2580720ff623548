/*
 * Carries everything the client needs to open an NPC dialogue screen: quest progress, hiring
 * state, the player's bronze wealth, companion stats and four skill slots. Required data comes
 * through one of three chained constructors; optional companion data and the silent-march flag are
 * set afterwards by withCompanionData and withSilentMarch, which mutate this instance and return
 * it so they chain onto the constructor. Encode and the buffer constructor must handle the same
 * fields in the same order. On the client, handle passes the whole packet to
 * ClientDialogueHandler.openScreen.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.client.ClientDialogueHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenNpcDialoguePacket {

    public final int entityId;
    public final Component npcDisplayName;
    public final Component dialogueText;
    public final Component questTitle;
    public final ItemStack requiredItem;
    public final int heldCount;
    public final int requiredCount;
    public final int rewardExp;
    public final boolean isAccepted;
    public final boolean isAllCompleted;
    public final int currentStage;
    public final boolean isHired;
    public final boolean isHiredByMe;
    public final long hireRemainingTicks;
    public final boolean isInGracePeriod;
    public final int playerEmeralds; // Carries the same bronze value as playerWealthBronze
    /**
     * Only playerEmeralds is written to the buffer; decode copies it into this field, so the two
     * always hold equal values on both sides.
     */
    public final int playerWealthBronze;
    public final boolean isCompletion;
    /**
     * The non-final fields start with these defaults and are encoded even if withCompanionData is
     * never called, so the client then receives, for example, friendship 50.0 and four empty,
     * unlocked skill slots.
     */
    public int currentStance = 0;
    public float friendship = 50.0f;
    public float currentHp = 70.0f;
    public float maxHp = 70.0f;
    public float attackDamage = 12.0f;
    public int growthDays = 0;
    public float dailyDamageBonus = 0.22f;
    public float maxDamage = 25.0f;
    /**
     * Four entries each, matching the fixed four-iteration loops in encode and decode.
     */
    public String[] skillIds = new String[] { "", "", "", "" };
    public boolean[] skillLocked = new boolean[] { false, false, false, false };
    public boolean isCreativePreview = false;
    public boolean isSilentMarch = false;

    /**
     * Sets the flag on this instance and returns it for chaining; it is the last value encode
     * writes.
     */
    public OpenNpcDialoguePacket withSilentMarch(boolean isSilentMarch) {
        this.isSilentMarch = isSilentMarch;
        return this;
    }

    /**
     * Full constructor; the two shorter ones delegate here, passing false for isCompletion and 0
     * for currentStance when those are omitted.
     */
    public OpenNpcDialoguePacket(int entityId, Component npcDisplayName, Component dialogueText,
            Component questTitle, ItemStack requiredItem, int heldCount, int requiredCount,
            int rewardExp, boolean isAccepted, boolean isAllCompleted, int currentStage,
            boolean isHired, boolean isHiredByMe, long hireRemainingTicks, boolean isInGracePeriod,
            int playerWealthBronze, boolean isCompletion, int currentStance) {
        this.entityId = entityId;
        this.npcDisplayName = npcDisplayName;
        this.dialogueText = dialogueText;
        this.questTitle = questTitle;
        this.requiredItem = requiredItem;
        this.heldCount = heldCount;
        this.requiredCount = requiredCount;
        this.rewardExp = rewardExp;
        this.isAccepted = isAccepted;
        this.isAllCompleted = isAllCompleted;
        this.currentStage = currentStage;
        this.isHired = isHired;
        this.isHiredByMe = isHiredByMe;
        this.hireRemainingTicks = hireRemainingTicks;
        this.isInGracePeriod = isInGracePeriod;
        this.playerEmeralds = playerWealthBronze;
        this.playerWealthBronze = playerWealthBronze;
        this.isCompletion = isCompletion;
        this.currentStance = currentStance;
    }

    public OpenNpcDialoguePacket(int entityId, Component npcDisplayName, Component dialogueText,
            Component questTitle, ItemStack requiredItem, int heldCount, int requiredCount,
            int rewardExp, boolean isAccepted, boolean isAllCompleted, int currentStage,
            boolean isHired, boolean isHiredByMe, long hireRemainingTicks, boolean isInGracePeriod,
            int playerWealthBronze, boolean isCompletion) {
        this(entityId, npcDisplayName, dialogueText, questTitle, requiredItem, heldCount, requiredCount,
                rewardExp, isAccepted, isAllCompleted, currentStage, isHired, isHiredByMe, hireRemainingTicks,
                isInGracePeriod, playerWealthBronze, isCompletion, 0);
    }

    /**
     * The final int, though named playerEmeralds, ends up in both wealth fields like in the other
     * overloads; this overload also passes false for isCompletion.
     */
    public OpenNpcDialoguePacket(int entityId, Component npcDisplayName, Component dialogueText,
            Component questTitle, ItemStack requiredItem, int heldCount, int requiredCount,
            int rewardExp, boolean isAccepted, boolean isAllCompleted, int currentStage,
            boolean isHired, boolean isHiredByMe, long hireRemainingTicks, boolean isInGracePeriod,
            int playerEmeralds) {
        this(entityId, npcDisplayName, dialogueText, questTitle, requiredItem, heldCount, requiredCount,
                rewardExp, isAccepted, isAllCompleted, currentStage, isHired, isHiredByMe, hireRemainingTicks,
                isInGracePeriod, playerEmeralds, false, 0);
    }

    /**
     * A null skill array leaves the current array in place, either the defaults or an earlier
     * call's, instead of clearing it. Non-null arrays are stored as given, and their length is not
     * checked here because encode pads or trims to four.
     */
    public OpenNpcDialoguePacket withCompanionData(float friendship, float currentHp, float maxHp,
            float attackDamage, int growthDays, float dailyDamageBonus, float maxDamage,
            String[] skillIds, boolean[] skillLocked, boolean isCreativePreview) {
        this.friendship = friendship;
        this.currentHp = currentHp;
        this.maxHp = maxHp;
        this.attackDamage = attackDamage;
        this.growthDays = growthDays;
        this.dailyDamageBonus = dailyDamageBonus;
        this.maxDamage = maxDamage;
        if (skillIds != null)
            this.skillIds = skillIds;
        if (skillLocked != null)
            this.skillLocked = skillLocked;
        this.isCreativePreview = isCreativePreview;
        return this;
    }

    /**
     * Shorter overload that fills dailyDamageBonus with 0.22 and maxDamage with 25.0, the same
     * values as the field defaults.
     */
    public OpenNpcDialoguePacket withCompanionData(float friendship, float currentHp, float maxHp,
            float attackDamage, int growthDays, String[] skillIds, boolean[] skillLocked,
            boolean isCreativePreview) {
        return withCompanionData(friendship, currentHp, maxHp, attackDamage, growthDays, 0.22f, 25.0f, skillIds,
                skillLocked, isCreativePreview);
    }

    /**
     * Reads field by field in encode's order; one mismatch would shift and corrupt every field
     * after it.
     */
    public OpenNpcDialoguePacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.npcDisplayName = buf.m_130238_();
        this.dialogueText = buf.m_130238_();
        this.questTitle = buf.m_130238_();
        this.requiredItem = buf.m_130267_();
        this.heldCount = buf.readInt();
        this.requiredCount = buf.readInt();
        this.rewardExp = buf.readInt();
        this.isAccepted = buf.readBoolean();
        this.isAllCompleted = buf.readBoolean();
        this.currentStage = buf.readInt();
        this.isHired = buf.readBoolean();
        this.isHiredByMe = buf.readBoolean();
        this.hireRemainingTicks = buf.readLong();
        this.isInGracePeriod = buf.readBoolean();
        this.playerEmeralds = buf.readInt();
        // Takes the same value as playerEmeralds, since only one int was sent for both.
        this.playerWealthBronze = this.playerEmeralds;
        this.isCompletion = buf.readBoolean();
        this.currentStance = buf.readInt();
        this.friendship = buf.readFloat();
        this.currentHp = buf.readFloat();
        this.maxHp = buf.readFloat();
        this.attackDamage = buf.readFloat();
        this.growthDays = buf.readInt();
        this.dailyDamageBonus = buf.readFloat();
        this.maxDamage = buf.readFloat();
        // Always allocates fresh four-entry arrays, whatever length the sender held.
        this.skillIds = new String[4];
        this.skillLocked = new boolean[4];
        for (int i = 0; i < 4; i++) {
            this.skillIds[i] = buf.m_130277_();
            this.skillLocked[i] = buf.readBoolean();
        }
        this.isCreativePreview = buf.readBoolean();
        this.isSilentMarch = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.m_130083_(this.npcDisplayName);
        buf.m_130083_(this.dialogueText);
        buf.m_130083_(this.questTitle);
        buf.m_130055_(this.requiredItem);
        buf.writeInt(this.heldCount);
        buf.writeInt(this.requiredCount);
        buf.writeInt(this.rewardExp);
        buf.writeBoolean(this.isAccepted);
        buf.writeBoolean(this.isAllCompleted);
        buf.writeInt(this.currentStage);
        buf.writeBoolean(this.isHired);
        buf.writeBoolean(this.isHiredByMe);
        buf.writeLong(this.hireRemainingTicks);
        buf.writeBoolean(this.isInGracePeriod);
        buf.writeInt(this.playerEmeralds);
        buf.writeBoolean(this.isCompletion);
        buf.writeInt(this.currentStance);
        buf.writeFloat(this.friendship);
        buf.writeFloat(this.currentHp);
        buf.writeFloat(this.maxHp);
        buf.writeFloat(this.attackDamage);
        buf.writeInt(this.growthDays);
        buf.writeFloat(this.dailyDamageBonus);
        buf.writeFloat(this.maxDamage);
        // Always writes exactly four id/lock pairs so the decoder can read a fixed count. A null
        // array, a short array or a null entry becomes "" and false, so skillIds of length 2 sends
        // slots 2 and 3 as "".
        for (int i = 0; i < 4; i++) {
            buf.m_130070_(this.skillIds != null && i < this.skillIds.length && this.skillIds[i] != null
                    ? this.skillIds[i]
                    : "");
            buf.writeBoolean(this.skillLocked != null && i < this.skillLocked.length && this.skillLocked[i]);
        }
        buf.writeBoolean(this.isCreativePreview);
        buf.writeBoolean(this.isSilentMarch);
    }

    /**
     * Runs on the main thread and only on the client dist, handing the decoded packet to the
     * dialogue screen.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> ClientDialogueHandler
                        .openScreen(this)));
        ctx.get().setPacketHandled(true);
    }
}
