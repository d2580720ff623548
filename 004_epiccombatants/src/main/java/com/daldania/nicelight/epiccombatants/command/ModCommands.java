/*
 * Builds the admin command tree rooted at necombat and runs its actions against the command
 * source's level and position. A Forge event handler passes the dispatcher to register, which
 * gates the whole tree behind permission level 2 and routes each branch to one private handler.
 * The spawn handlers create an entity at the source, run its spawn setup and add it to the level.
 * The style, armor and clear handlers collect the mod's combatants inside a cube around the source
 * and change or remove them. Each handler reports through a translation key and returns an int
 * that becomes the command's result.
 */
package com.daldania.nicelight.epiccombatants.command;

import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.KnightArmorManager;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.registry.ModEntities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers and handles central admin commands for spawning and configuring Epic Combatants.
 * This available with /necombat command.
 */
@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModCommands {

    /**
     * Runs on the Forge bus named in the class annotation each time this event is posted, and
     * keeps no state between calls.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every branch below sits under the root's requires check, so none is reachable without
        // permission level 2. Style and armor arguments are single words with suggestions only.
        // The style list comes from CombatStyle ids and the armor list is fixed here, but any word
        // is accepted and passed on to CombatStyle.fromName or KnightArmorManager.findSetById.
        // Leaving out the style after spawn npc or spawn mob uses sword.
        dispatcher.register(
                Commands.m_82127_("necombat")
                        .requires(source -> source.m_6761_(2)) // Operator permission level 2
                        
                        // ─── /necombat spawn <npc/mob> [style] ───
                        .then(Commands.m_82127_("spawn")
                                .then(Commands.m_82127_("npc")
                                        .executes(ctx -> spawnEntity(ctx.getSource(), true, "sword"))
                                        .then(Commands.m_82129_("style", StringArgumentType.word())
                                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                                        Arrays.stream(CombatStyle.values()).map(CombatStyle::getId),
                                                        builder
                                                ))
                                                .executes(ctx -> spawnEntity(ctx.getSource(), true, StringArgumentType.getString(ctx, "style")))
                                        )
                                )
                                .then(Commands.m_82127_("mob")
                                        .executes(ctx -> spawnEntity(ctx.getSource(), false, "sword"))
                                        .then(Commands.m_82129_("style", StringArgumentType.word())
                                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                                        Arrays.stream(CombatStyle.values()).map(CombatStyle::getId),
                                                        builder
                                                ))
                                                .executes(ctx -> spawnEntity(ctx.getSource(), false, StringArgumentType.getString(ctx, "style")))
                                        )
                                )
                                .then(Commands.m_82127_("merchant").executes(ctx -> spawnMerchant(ctx.getSource())))
                        )

                        // ─── /necombat style <style> ───
                        .then(Commands.m_82127_("style")
                                .then(Commands.m_82129_("style", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                                Arrays.stream(CombatStyle.values()).map(CombatStyle::getId),
                                                builder
                                        ))
                                        .executes(ctx -> changeNearbyStyle(ctx.getSource(), StringArgumentType.getString(ctx, "style")))
                                )
                        )

                        // ─── /necombat armor <set_name> ───
                        .then(Commands.m_82127_("armor")
                                .then(Commands.m_82129_("set", StringArgumentType.word())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                                                List.of("gothic", "crusader", "maximilian", "knight", "alla_tedesca", "dark_gothic", "dark_crusader", "dark_maximilian", "cuman_captain", "gilded_dark_gothic"),
                                                builder
                                        ))
                                        .executes(ctx -> changeNearbyArmor(ctx.getSource(), StringArgumentType.getString(ctx, "set")))
                                )
                        )

                        // ─── /necombat clear ───
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> clearNearby(ctx.getSource()))
                        )
        );
    }

    /**
     * Shared by both spawn branches: isNpc picks the entity type, and styleStr is resolved once up
     * front. Returns 1 when an entity was added. Returns 0 when the chosen type produced null,
     * after sending the spawn_failed message.
     */
    private static int spawnEntity(CommandSourceStack source, boolean isNpc, String styleStr) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // Block position derived from the exact source position, used only for the level lookup
        // whose result goes to m_6518_.
        BlockPos blockPos = BlockPos.m_274446_(pos);
        CombatStyle style = CombatStyle.fromName(styleStr);

        if (isNpc) {
            EpicNpcEntity npc = ModEntities.EPIC_NPC.get().m_20615_(level);
            if (npc != null) {
                // Position is set first, so the setup call and the add to the level both see the
                // entity at the source's coordinates. One angle comes from the source rotation and
                // the other is 0.
                npc.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0.0f);
                npc.m_6518_(level, level.m_6436_(blockPos), MobSpawnType.COMMAND, null, null);
                // Style is applied after m_6518_ and before m_7967_, so it is the last value
                // written before the entity joins the level.
                npc.setCombatStyle(style);
                level.m_7967_(npc);
                // Reports the resolved style's id rather than the raw argument, so the message
                // shows what fromName actually returned.
                source.m_288197_(() -> Component.m_237110_("command.nicelight_epic_combatants.spawn_npc_success", style.getId()), true);
                return 1;
            }
        } else {
            EpicCombatMobEntity mob = ModEntities.EPIC_COMBAT_MOB.get().m_20615_(level);
            if (mob != null) {
                mob.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0.0f);
                mob.m_6518_(level, level.m_6436_(blockPos), MobSpawnType.COMMAND, null, null);
                mob.setCombatStyle(style);
                level.m_7967_(mob);
                source.m_288197_(() -> Component.m_237110_("command.nicelight_epic_combatants.spawn_mob_success", style.getId()), true);
                return 1;
            }
        }

        // Reached only when the chosen entity type returned null; both branches fall through to
        // this shared failure path.
        source.m_81352_(Component.m_237115_("command.nicelight_epic_combatants.spawn_failed"));
        return 0;
    }

    /**
     * Uses the same create, position, setup and add sequence as spawnEntity, without a style step.
     * Returns 1 on success and 0 with spawn_merchant_failed when creation yields null.
     */
    private static int spawnMerchant(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        BlockPos blockPos = BlockPos.m_274446_(pos);
        
        NpcBazaarMerchant merchant = ModEntities.NPC_BAZAAR_MERCHANT.get().m_20615_(level);
        if (merchant != null) {
            merchant.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, source.m_81376_().f_82471_, 0.0f);
            merchant.m_6518_(level, level.m_6436_(blockPos), MobSpawnType.COMMAND, null, null);
            level.m_7967_(merchant);
            // The merchant's personal name is read here, after m_6518_ and m_7967_ have run.
            source.m_288197_(() -> Component.m_237110_("command.nicelight_epic_combatants.spawn_merchant_success", merchant.getNpcPersonalName()), true);
            return 1;
        }
        
        source.m_81352_(Component.m_237115_("command.nicelight_epic_combatants.spawn_merchant_failed"));
        return 0;
    }

    /**
     * Applies one style to every EpicNpcEntity and EpicCombatMobEntity in the cube and returns how
     * many were changed. The result is 0 when none are nearby.
     */
    private static int changeNearbyStyle(CommandSourceStack source, String styleStr) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // Cube extending 10 blocks each way from the source: for a source at (100, 64, -30) it
        // spans x 90 to 110, y 54 to 74 and z -40 to -20.
        AABB box = new AABB(pos.f_82479_ - 10.0, pos.f_82480_ - 10.0, pos.f_82481_ - 10.0, pos.f_82479_ + 10.0, pos.f_82480_ + 10.0, pos.f_82481_ + 10.0);
        CombatStyle style = CombatStyle.fromName(styleStr);
        
        int count = 0;
        // Passing null as the excluded entity skips no entity; the predicate limits results to the
        // two combatant types.
        List<Entity> entities = level.m_6249_((Entity) null, box, e -> e instanceof EpicNpcEntity || e instanceof EpicCombatMobEntity);
        // The instanceof branches repeat the filter so each type gets its own typed setCombatStyle
        // call. Every listed entity matches one branch, so count ends equal to the list size.
        for (Entity e : entities) {
            if (e instanceof EpicNpcEntity npc) {
                npc.setCombatStyle(style);
                count++;
            } else if (e instanceof EpicCombatMobEntity mob) {
                mob.setCombatStyle(style);
                count++;
            }
        }
        
        // The message lambda can only capture an effectively final local, so count is copied
        // before the message is built.
        int finalCount = count;
        source.m_288197_(() -> Component.m_237110_("command.nicelight_epic_combatants.style_updated", style.getId(), finalCount), true);
        return count;
    }

    /**
     * Equips the named set on every combatant in the same 10-block cube used by changeNearbyStyle
     * and returns the number equipped.
     */
    private static int changeNearbyArmor(CommandSourceStack source, String setName) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        AABB box = new AABB(pos.f_82479_ - 10.0, pos.f_82480_ - 10.0, pos.f_82481_ - 10.0, pos.f_82479_ + 10.0, pos.f_82480_ + 10.0, pos.f_82481_ + 10.0);
        // Resolved once before the loop, so every matched entity receives the same set.
        KnightArmorManager.ArmorSet set = KnightArmorManager.findSetById(setName);
        
        int count = 0;
        List<Entity> entities = level.m_6249_((Entity) null, box, e -> e instanceof EpicNpcEntity || e instanceof EpicCombatMobEntity);
        for (Entity e : entities) {
            // Only LivingEntity instances are equipped and counted, since equipArmorSet takes a
            // LivingEntity.
            if (e instanceof LivingEntity living) {
                KnightArmorManager.equipArmorSet(living, set);
                count++;
            }
        }
        
        int finalCount = count;
        source.m_288197_(() -> Component.m_237110_("command.nicelight_epic_combatants.armor_updated", set.id(), finalCount), true);
        return count;
    }

    /**
     * Calls m_146870_ on every combatant near the source and reports how many were found.
     */
    private static int clearNearby(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        Vec3 pos = source.m_81371_();
        // Reaches 20 blocks each way, twice the reach of the style and armor commands: a source at
        // (0, 64, 0) covers x -20 to 20, y 44 to 84 and z -20 to 20.
        AABB box = new AABB(pos.f_82479_ - 20.0, pos.f_82480_ - 20.0, pos.f_82481_ - 20.0, pos.f_82479_ + 20.0, pos.f_82480_ + 20.0, pos.f_82481_ + 20.0);
        
        List<Entity> entities = level.m_6249_((Entity) null, box, e -> e instanceof EpicNpcEntity || e instanceof EpicCombatMobEntity);
        for (Entity e : entities) {
            e.m_146870_();
        }
        
        // The count is the size of the matched list rather than a tally kept in the loop. It is
        // already effectively final, so the lambda needs no copy.
        int count = entities.size();
        source.m_288197_(() -> Component.m_237110_("command.nicelight_epic_combatants.clear_success", count), true);
        return count;
    }
}
