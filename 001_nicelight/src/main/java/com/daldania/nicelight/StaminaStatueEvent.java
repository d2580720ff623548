/*
 * Turns right-clicks on statues from two other mods, whether placed as blocks or spawned as
 * entities, into a trade. Holding the DA_U_UAT item at a cataclysm goddess statue raises the HP
 * attribute and the epicfight staminar attribute by 2 each, up to fixed caps, and uses up one
 * stone. Both handlers classify the target by registry namespace and path words, cancel the event,
 * then make every player change and message inside the branch where the level's m_5776_ check is
 * false. The irons_spellbooks statue only answers with a message, and only the block handler calls
 * playBlessingEffects.
 */
package com.daldania.nicelight;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mod.EventBusSubscriber(modid = "nicelight")
public class StaminaStatueEvent {

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event can fire for each hand, so handling only the main hand keeps one click from
        // granting two rewards.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        BlockState state = event.getLevel().m_8055_(event.getPos());
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // A block with no registry key is ignored.
        if (blockId == null) return;

        // The namespace must match exactly but the path only needs to contain one of the words, so
        // any irons_spellbooks path containing armor matches. The namespaces differ, so isTyros
        // and isGoddess are never both true.
        boolean isTyros = blockId.m_135827_().equals("irons_spellbooks")
                && (blockId.m_135815_().contains("tyros") || blockId.m_135815_().contains("statue")
                || blockId.m_135815_().contains("armor"));

        boolean isGoddess = blockId.m_135827_().equals("cataclysm")
                && (blockId.m_135815_().contains("goddess") || blockId.m_135815_().contains("statue")
                || blockId.m_135815_().contains("altar"));

        if (isTyros || isGoddess) {
            // Cancelled on both sides and before the held-item check, so the block's own
            // interaction never runs, even when the player only gets the need_stone message.
            event.setCanceled(true);

            // Where m_5776_ is true, the handler stops after cancelling and changes nothing.
            if (!event.getLevel().m_5776_()) {
                Player player = event.getEntity();
                ItemStack heldItem = player.m_21120_(InteractionHand.MAIN_HAND);
                Item daUuat = ItemRegistry.DA_U_UAT.get();

                // Compares the item, not the count, so any stack of the stone qualifies. Otherwise
                // the player is told to bring one and nothing is spent.
                if (heldItem.m_41720_() != daUuat) {
                    player.m_5661_(Component.m_237115_("message.nicelight.statue.need_stone"), false);
                    return;
                }

                // The Tyros statue grants nothing and does not consume the stone.
                if (isTyros) {
                    player.m_5661_(Component.m_237115_("message.nicelight.statue.tyros_empty"), false);
                } else if (isGoddess) {
                    // gainedAny decides whether the stone is spent: it becomes true if either
                    // attribute grows. Each grant appends its own part to message.
                    boolean gainedAny = false;
                    MutableComponent message = Component.m_237115_("message.nicelight.statue.stone_vanished");

                    AttributeInstance hpInstance = player.m_21051_(Attributes.f_22276_);
                    if (hpInstance != null) {
                        double currentHP = hpInstance.m_22115_();
                        // The cap is checked before adding, so the value can end above 100: 99
                        // becomes 101, while 100 or more gives nothing.
                        if (currentHP < 100.0) {
                            double hpGain = 2.0;
                            hpInstance.m_22100_(currentHP + hpGain);
                            // After the attribute is raised, the same 2.0 is also passed to
                            // m_5634_ on the player.
                            player.m_5634_((float) hpGain);

                            message.m_130946_(" ").m_7220_(Component.m_237110_("message.nicelight.statue.hp_gain", hpGain));
                            gainedAny = true;
                        }
                    }

                    // Looked up by id on each click. If no attribute is registered under
                    // epicfight:staminar, the stamina part is skipped and only the HP gain can
                    // count.
                    Attribute maxStaminaAttr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("epicfight", "staminar"));
                    if (maxStaminaAttr != null) {
                        AttributeInstance staminaInstance = player.m_21051_(maxStaminaAttr);
                        if (staminaInstance != null) {
                            double currentStamina = staminaInstance.m_22115_();

                            // Same pattern as HP with a cap of 150: 148 becomes 150, 149 becomes
                            // 151, and 150 or more gives nothing.
                            if (currentStamina < 150.0) {
                                double staminaGain = 2.0;
                                staminaInstance.m_22100_(currentStamina + staminaGain);

                                PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
                                if (patch != null) {
                                    // Sets current stamina to the patch's maximum, refilling the
                                    // player once the maximum has been raised.
                                    patch.setStamina(patch.getMaxStamina());
                                }

                                message.m_130946_(" ").m_7220_(Component.m_237110_("message.nicelight.statue.stamina_gain", staminaGain));
                                gainedAny = true;
                            }
                        }
                    }

                    // One stone is removed only when something was granted. When both attributes
                    // are at their caps, the stone stays and maxed_out is shown instead.
                    if (gainedAny) {
                        heldItem.m_41774_(1);
                        playBlessingEffects(event);
                        player.m_5661_(message, false);
                    } else {
                        player.m_5661_(Component.m_237115_("message.nicelight.statue.maxed_out"), false);
                    }
                }
            }
        }
    }

    /**
     * Entity version of the same flow. Matching, caps, messages and stone cost follow
     * onRightClickBlock, but no sound or particles play here.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Entity entity = event.getTarget();
        // The key of the target's entity type is matched, so every entity of a matching type
        // counts.
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (entityId == null) return;

        boolean isTyros = entityId.m_135827_().equals("irons_spellbooks")
                && (entityId.m_135815_().contains("tyros") || entityId.m_135815_().contains("statue")
                || entityId.m_135815_().contains("armor"));

        boolean isGoddess = entityId.m_135827_().equals("cataclysm")
                && (entityId.m_135815_().contains("goddess") || entityId.m_135815_().contains("statue")
                || entityId.m_135815_().contains("altar"));

        if (isTyros || isGoddess) {

            event.setCanceled(true);

            if (!event.getLevel().m_5776_()) {
                Player player = event.getEntity();
                ItemStack heldItem = player.m_21120_(InteractionHand.MAIN_HAND);
                Item daUuat = ItemRegistry.DA_U_UAT.get();

                if (heldItem.m_41720_() != daUuat) {
                    player.m_5661_(Component.m_237115_("message.nicelight.statue.need_stone"), false);
                    return;
                }

                if (isTyros) {
                    player.m_5661_(Component.m_237115_("message.nicelight.statue.tyros_empty"), false);
                } else if (isGoddess) {
                    boolean gainedAny = false;
                    MutableComponent message = Component.m_237115_("message.nicelight.statue.stone_vanished");

                    AttributeInstance hpInstance = player.m_21051_(Attributes.f_22276_);
                    if (hpInstance != null) {
                        double currentHP = hpInstance.m_22115_();
                        if (currentHP < 100.0) {
                            double hpGain = 2.0;
                            hpInstance.m_22100_(currentHP + hpGain);
                            player.m_5634_((float) hpGain);
                            message.m_130946_(" ").m_7220_(Component.m_237110_("message.nicelight.statue.hp_gain", hpGain));
                            gainedAny = true;
                        }
                    }

                    Attribute maxStaminaAttr = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("epicfight", "staminar"));
                    if (maxStaminaAttr != null) {
                        AttributeInstance staminaInstance = player.m_21051_(maxStaminaAttr);
                        if (staminaInstance != null) {
                            double currentStamina = staminaInstance.m_22115_();
                            if (currentStamina < 150.0) {
                                double staminaGain = 2.0;
                                staminaInstance.m_22100_(currentStamina + staminaGain);
                                PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
                                if (patch != null) patch.setStamina(patch.getMaxStamina());
                                message.m_130946_(" ").m_7220_(Component.m_237110_("message.nicelight.statue.stamina_gain", staminaGain));
                                gainedAny = true;
                            }
                        }
                    }

                    if (gainedAny) {
                        heldItem.m_41774_(1);
                        player.m_5661_(message, false);
                    } else {
                        player.m_5661_(Component.m_237115_("message.nicelight.statue.maxed_out"), false);
                    }
                }
            }
        }
    }

    /**
     * Plays two sounds at the clicked position. Only on a ServerLevel does it also send two
     * particle bursts: 30 particles 1.5 blocks above the block centre and 15 at 1.0 above, each
     * spread 0.5 on every axis with speed 0.1.
     */
    private static void playBlessingEffects(PlayerInteractEvent.RightClickBlock event) {
        event.getLevel().m_5594_(null, event.getPos(), SoundEvents.f_12275_, SoundSource.BLOCKS, 1.0F, 1.2F);
        event.getLevel().m_5594_(null, event.getPos(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.5F, 1.0F);
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123809_, event.getPos().m_123341_() + 0.5, event.getPos().m_123342_() + 1.5, event.getPos().m_123343_() + 0.5, 30, 0.5, 0.5, 0.5, 0.1);
            serverLevel.m_8767_(ParticleTypes.f_123748_, event.getPos().m_123341_() + 0.5, event.getPos().m_123342_() + 1.0, event.getPos().m_123343_() + 0.5, 15, 0.5, 0.5, 0.5, 0.1);
        }
    }
}
