/*
 * Summons one of four bosses when a player uses a monolith key from the ba_bt namespace on a
 * matching ba_bt block or entity, and puts a monolith back when that boss dies. Both right-click
 * handlers reduce their target to a registry id and a position and pass them to
 * processInteraction. processInteraction picks a boss from the item and target ids, cancels the
 * event, spawns the boss, and clears ba_bt monolith blocks and entities around the target. The
 * target position, the target id and an entity flag are stored in the boss's persistent data, and
 * onBossDeathRestoreMonolith reads them back to rebuild the monolith at that spot.
 */
package com.daldania.nicelight;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "nicelight")
public class BossSummonEventHandler {

    /**
     * Runs at highest priority and only for the main hand, so a click that fires for both hands is
     * handled once. The target is reduced to the registry id of the block at the clicked position.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;
        ResourceLocation targetRL = net.minecraftforge.registries.ForgeRegistries.BLOCKS
                .getKey(event.getLevel().m_8055_(event.getPos()).m_60734_());
        processInteraction(event, event.getLevel(), event.getEntity(), event.getItemStack(), targetRL, event.getPos(),
                false, null);
    }

    /**
     * Entity variant: the target's entity-type id is used, and the target itself is passed on so
     * it can be removed after a successful summon.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND)
            return;
        ResourceLocation targetRL = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES
                .getKey(event.getTarget().m_6095_());
        processInteraction(event, event.getLevel(), event.getEntity(), event.getItemStack(), targetRL,
                event.getTarget().m_20183_(), true, event.getTarget());
    }

    private static void processInteraction(PlayerInteractEvent event, Level level, Player player, ItemStack itemStack,
            ResourceLocation targetRL, BlockPos targetPos, boolean isEntity, Entity targetEntity) {
        ResourceLocation currentItemRL = net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getKey(itemStack.m_41720_());
        // Either id can be missing from its registry; the click is then left to normal handling,
        // untouched.
        if (currentItemRL == null || targetRL == null)
            return;

        String itemId = currentItemRL.toString();
        String targetId = targetRL.toString();
        // Stays null unless one item/target pair below matches, and the first matching branch
        // wins. Matching uses substrings of the target id, so for example the land key on a target
        // id like ba_bt:land_monolith yields nicelight:boss_1. Any other item leaves the event
        // alone.
        String bossToSummonId = null;

        // Key check logic
        if (itemId.equals("ba_bt:land_monolith_key") && targetId.contains("ba_bt:") && targetId.contains("land"))
            bossToSummonId = "nicelight:boss_1";
        else if (itemId.equals("ba_bt:ocean_monolith_key") && targetId.contains("ba_bt:") && targetId.contains("ocean"))
            bossToSummonId = "nicelight:boss_2";
        else if (itemId.equals("ba_bt:core_monolith_key") && targetId.contains("ba_bt:") && targetId.contains("core"))
            bossToSummonId = "nicelight:boss_3";
        else if (itemId.equals("ba_bt:end_monolith_key") && targetId.contains("ba_bt:") && targetId.contains("end"))
            bossToSummonId = "nicelight:boss_20";

        if (bossToSummonId != null) {
            // The event is cancelled with SUCCESS before the boss type is looked up, so the click
            // is consumed even if no boss is spawned later.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            // Everything below runs only past the m_5776_ check, and the cast to ServerLevel
            // relies on that guard.
            if (!level.m_5776_()) {
                ServerLevel serverLevel = (ServerLevel) level;
                // parseRL splits the hard-coded id at its colon into namespace and path.
                EntityType<?> bossType = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES
                        .getValue(parseRL(bossToSummonId));

                if (bossType != null) {
                    Entity entity = bossType.m_20615_(serverLevel);
                    // Only a BossEntity is placed. Any other type under that id skips the spawn,
                    // the effects, the key use and the cleanup below.
                    if (entity instanceof BossEntity boss) {
                        // Adding 0.5 to x and z centres the boss on the target block rather than
                        // on its corner.
                        boss.m_7678_(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5, 0.0f,
                                0.0f);
                        boss.m_6518_(serverLevel, serverLevel.m_6436_(targetPos), MobSpawnType.COMMAND, null, null);
                        serverLevel.m_7967_(boss);

                        // Hiệu ứng boss xuất hiện
                        serverLevel.m_5594_(null, targetPos, SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0f, 1.0f);
                        serverLevel.m_8767_(ParticleTypes.f_123813_, targetPos.m_123341_() + 0.5, targetPos.m_123342_(),
                                targetPos.m_123343_() + 0.5, 3, 0.5, 0.5, 0.5, 0.1);
                        serverLevel.m_8767_(ParticleTypes.f_123746_, targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 1,
                                targetPos.m_123343_() + 0.5, 100, 1.0, 1.0, 1.0, 0.2);

                        // These tags link the summon to onBossDeathRestoreMonolith. The position
                        // is stored as a single number that BlockPos.m_122022_ decodes on death,
                        // and the full target id string is kept so the restore can look it up in
                        // either registry.
                        CompoundTag bossData = boss.getPersistentData();
                        bossData.m_128356_("MonolithPos", targetPos.m_121878_());
                        bossData.m_128359_("MonolithId", targetId);
                        bossData.m_128379_("MonolithIsEntity", isEntity);

                        // The key is used up by one unless m_7500_ holds for the player.
                        if (!player.m_7500_())
                            itemStack.m_41774_(1);
                        // A clicked entity target is removed directly, because the scans below
                        // only catch ids whose path contains monolith, which the key match does
                        // not require.
                        if (isEntity && targetEntity != null)
                            targetEntity.m_146870_();

                        // Dọn dẹp Monolith (biến thành không khí)
                        for (int x = -1; x <= 1; x++) {
                            for (int y = -2; y <= 2; y++) {
                                for (int z = -1; z <= 1; z++) {
                                    // The scan covers a 3 by 5 by 3 box, one block either side in
                                    // x and z and two above and below, so 45 positions. Only
                                    // blocks in the ba_bt namespace whose path contains monolith
                                    // are replaced by Blocks.f_50016_, the same block the restore
                                    // path checks against.
                                    BlockPos scanPos = targetPos.m_7918_(x, y, z);
                                    ResourceLocation blockId = net.minecraftforge.registries.ForgeRegistries.BLOCKS
                                            .getKey(serverLevel.m_8055_(scanPos).m_60734_());
                                    if (blockId != null && blockId.m_135827_().equals("ba_bt")
                                            && blockId.m_135815_().contains("monolith")) {
                                        serverLevel.m_46597_(scanPos, Blocks.f_50016_.m_49966_());
                                    }
                                }
                            }
                        }

                        // Entities are searched in the target's block box grown by 3 on every
                        // side, and filtered by the same namespace and path rule as the blocks.
                        List<Entity> monolithEntities = serverLevel.m_45976_(Entity.class,
                                new AABB(targetPos).m_82400_(3.0));
                        for (Entity e : monolithEntities) {
                            ResourceLocation eId = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES
                                    .getKey(e.m_6095_());
                            if (eId != null && eId.m_135827_().equals("ba_bt") && eId.m_135815_().contains("monolith"))
                                e.m_146870_();
                        }

                        player.m_5661_(Component.m_237113_("§cMột thế lực đen tối đã được giải phóng!"), true);
                    }
                }
            }
        }
    }

    /**
     * Runs for every living death but acts only on a BossEntity that still carries both
     * MonolithPos and MonolithId, which processInteraction writes at summon time. It returns early
     * on the m_5776_ side, so the ServerLevel cast below is only reached past that check.
     */
    @SubscribeEvent
    public static void onBossDeathRestoreMonolith(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_())
            return;

        if (event.getEntity() instanceof BossEntity boss) {
            CompoundTag data = boss.getPersistentData();
            if (data.m_128441_("MonolithPos") && data.m_128441_("MonolithId")) {
                BlockPos monolithPos = BlockPos.m_122022_(data.m_128454_("MonolithPos"));
                ResourceLocation monolithRes = parseRL(data.m_128461_("MonolithId"));
                ServerLevel serverLevel = (ServerLevel) boss.m_9236_();

                // Tạo khối đỡ dưới chân để Monolith đứng lên
                if (serverLevel.m_8055_(monolithPos.m_7495_()).m_60795_()) {
                    serverLevel.m_46597_(monolithPos.m_7495_(), Blocks.f_50080_.m_49966_());
                }

                // HỒI SINH MONOLITH
                if (ForgeRegistries.ENTITY_TYPES.containsKey(monolithRes)) {
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(monolithRes);
                    if (type != null) {
                        Entity monolith = type.m_20615_(serverLevel);
                        if (monolith != null) {
                            monolith.m_7678_(monolithPos.m_123341_() + 0.5, monolithPos.m_123342_(),
                                    monolithPos.m_123343_() + 0.5, 0.0f, 0.0f);
                            serverLevel.m_7967_(monolith);
                        }
                    }
                } else {
                    Block block = ForgeRegistries.BLOCKS.getValue(monolithRes);
                    if (block != null && block != Blocks.f_50016_)
                        serverLevel.m_46597_(monolithPos, block.m_49966_());
                    else
                        serverLevel.m_46597_(monolithPos, Blocks.f_50090_.m_49966_());
                }

                // Hiệu ứng hồi sinh của Monolith
                serverLevel.m_8767_(ParticleTypes.f_123810_, monolithPos.m_123341_() + 0.5, monolithPos.m_123342_() + 1.0,
                        monolithPos.m_123343_() + 0.5, 100, 0.5, 0.5, 0.5, 0.1);
                // Only MonolithPos is removed, yet that is enough: the check above needs both
                // tags, so a later death event for the same boss does not restore the monolith a
                // second time.
                data.m_128473_("MonolithPos");
            }
        }
    }

    /**
     * Splits at the first colon (char code 58): nicelight:boss_1 gives namespace nicelight and
     * path boss_1, while an id without a colon falls back to the minecraft namespace.
     */
    private static net.minecraft.resources.ResourceLocation parseRL(String combined) {
        int idx = combined.indexOf(58);
        return idx >= 0
                ? new net.minecraft.resources.ResourceLocation(combined.substring(0, idx), combined.substring(idx + 1))
                : new net.minecraft.resources.ResourceLocation("minecraft", combined);
    }
}
