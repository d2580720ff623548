/*
 * Intercepts right-clicks on End portal frames that do not yet hold an eye. A vanilla Ender Eye is
 * refused with a dialogue message. Any item EndPortalQuestManager accepts as a core is placed into
 * the frame instead, and if that completes the frame pattern, the 3x3 interior is filled with
 * portal blocks and the quest manager is told the portal centre. Clicks on other blocks, on frames
 * that already hold an eye, or with other items are left to normal handling.
 */
package com.daldania.nicelight.events;

import com.daldania.nicelight.quest.EndPortalQuestManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockPattern;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus without a side restriction, so both client and server interactions
 * arrive here.
 */
@Mod.EventBusSubscriber(modid = "nicelight")
public class EndPortalActivationHandler {

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        ItemStack stack = player.m_21120_(hand);

        // Check if it's an End Portal Frame
        if (state.m_60713_(Blocks.f_50258_)) {
            // Check if already has an eye
            if (state.m_61143_(EndPortalFrameBlock.f_53043_)) {
                // Not cancelled, so frames that already hold an eye keep their normal behaviour.
                return;
            }

            // Case 1: Holding a regular Ender Eye
            if (stack.m_150930_(Items.f_42545_)) {
                // Cancelling on both sides stops the normal eye placement, and SUCCESS marks the
                // click as handled.
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);

                // Show dialogue warning
                if (!level.m_5776_()) {
                    // The message is sent only when the level is not client-side.
                    player.m_213846_(Component.m_237115_("dialogue.nicelight.end_portal.no_ender_eye"));
                }
                return;
            }

            // Case 2: Holding a valid core item
            if (EndPortalQuestManager.isValidCore(stack.m_41720_())) {
                // The event is cancelled on both sides, but the item use, block change and portal
                // check run only on the non-client level.
                event.setCanceled(true);
                event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);

                if (!level.m_5776_()) {
                    // Consume item
                    if (!player.m_7500_()) {
                        // Players for whom m_7500_ is true keep the item.
                        stack.m_41774_(1);
                    }

                    // Set the block state to HAS_EYE
                    BlockState newState = state.m_61124_(EndPortalFrameBlock.f_53043_, true);
                    // Flag 2 sends the new state to clients, and the next call then informs nearby
                    // blocks of the frame change.
                    level.m_7731_(pos, newState, 2);
                    level.m_46672_(pos, Blocks.f_50258_);

                    // Play activation sounds
                    level.m_5594_(null, pos, SoundEvents.f_11859_, SoundSource.BLOCKS, 1.0F, 1.0F);

                    // Check for portal assembly
                    BlockPattern.BlockPatternMatch match = EndPortalFrameBlock.m_53077_().m_61184_(level, pos);
                    // A match means the whole frame shape now holds eyes, while null leaves this
                    // frame filled with no portal.
                    if (match != null) {
                        // Find the 3x3 interior of the frame to place portal blocks
                        BlockPos topLeft = match.m_61228_().m_7918_(-3, 0, -3);
                        
                        // The match corner offset by -3 in x and z gives the interior corner, and
                        // these loops fill i and j from 0 to 2, which is nine portal blocks.
                        for (int i = 0; i < 3; ++i) {
                            for (int j = 0; j < 3; ++j) {
                                BlockPos innerPos = topLeft.m_7918_(i, 0, j);
                                // Offset (1,0,1) from this interior corner is the middle portal
                                // block, which is used below for both the opening sound and the
                                // quest callback.
                                level.m_7731_(innerPos, Blocks.f_50257_.m_49966_(), 2);
                            }
                        }

                        // Broadcast portal opening to the world (portal opening sound)
                        level.m_6798_(1038, topLeft.m_7918_(1, 0, 1), 0);

                        // Trigger quest progress
                        EndPortalQuestManager.onPortalActivated(level, topLeft.m_7918_(1, 0, 1));
                    }
                }
            }
        }
    }
}
