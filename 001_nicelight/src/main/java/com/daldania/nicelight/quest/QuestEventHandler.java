/*
 * Keeps quest progress and boss training in step with what players do, and pushes quest state to
 * each client. Player lifecycle events (attach, clone, login, respawn, dimension change) give each
 * player the quest capability, carry it across clones and resend it through syncQuestData. Dragon
 * mounting and the per-tick travel tracker advance quest 1. Skill casts, boss attacks and hurt
 * events for bosses 23 and 103 drive a training state machine. That state machine counts
 * consecutive guards or dodges in handleTrainingSuccess and, at the goal, resets the boss and
 * advances quest 2. The lastPlayerPositions map is shared between ticks of the same player.
 */
package com.daldania.nicelight.quest;

import com.daldania.nicelight.BossEntity;
import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.NpcSpawnSavedData;
import com.daldania.nicelight.combat.PlayerGuardSkillRegistry;
import com.daldania.nicelight.network.NpcMarkerSyncPacket;
import com.daldania.nicelight.network.OpenIntroDialoguePacket;
import com.daldania.nicelight.network.QuestSyncPacket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

/**
 * Quest progression events.
 */
@Mod.EventBusSubscriber(modid = "nicelight", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class QuestEventHandler {

    /**
     * Holds each player's position from the previous end-of-tick while riding a bookofdragons
     * entity; the entry is removed whenever the player is not riding one, so a new ride starts
     * without a baseline.
     */
    private static final Map<UUID, Vec3> lastPlayerPositions = new HashMap<>();

    /**
     * Copies quest indices 0 to 9 into three parallel arrays and sends them with the tracked NPC,
     * end-portal flag and stronghold position to this player only, then sends the NPC marker as
     * well, so every quest sync also refreshes the marker.
     */
    public static void syncQuestData(ServerPlayer player, PlayerQuestData data) {
        int[] progArray = new int[10];
        boolean[] abandonedArray = new boolean[10];
        boolean[] unlockedArray = new boolean[10];
        for (int i = 0; i < 10; i++) {
            progArray[i] = data.getProgress(i);
            abandonedArray[i] = data.isAbandoned(i);
            unlockedArray[i] = data.isUnlocked(i);
        }
        NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), 
            new QuestSyncPacket(progArray, abandonedArray, unlockedArray, data.getTrackedNpc(), data.isEndPortalCompleted(), data.getStrongholdPos()));
            
        syncNpcMarkerData(player);
    }

    /**
     * Reads the NPC spawn record from the world saved data of the level fetched with
     * Level.f_46428_ and sends one marker packet; it returns silently when the server or that
     * level is null.
     */
    public static void syncNpcMarkerData(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        ServerLevel level = server.m_129880_(Level.f_46428_);
        if (level == null) return;
        NpcSpawnSavedData data = NpcSpawnSavedData.get(level);
        BlockPos pos = data.getSpawnPos();
        // A spawn flag with a null position counts as not spawned, and the packet then carries
        // BlockPos.f_121853_ so the position field is never null.
        boolean hasSpawned = data.hasSpawned() && pos != null;
        NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new NpcMarkerSyncPacket(hasSpawned, hasSpawned ? pos : BlockPos.f_121853_));
    }

	    @SubscribeEvent
	    public static void onAttachCapabilitiesPlayer(net.minecraftforge.event.AttachCapabilitiesEvent<net.minecraft.world.entity.Entity> event) {
	        // Attaches only when no quest capability is present yet, so a second attach for the
	        // same player entity is skipped.
	        if (event.getObject() instanceof Player && !((Entity)event.getObject()).getCapability(PlayerQuestProvider.PLAYER_QUEST).isPresent()) {
	            event.addCapability(new ResourceLocation("nicelight", "player_quest"), new PlayerQuestProvider());
	        }
	    }

	    @SubscribeEvent
	    public static void onPlayerCloned(net.minecraftforge.event.entity.player.PlayerEvent.Clone event) {
	        // The original entity's capabilities must be revived before they can be read for the
	        // copy, and they are invalidated again after the attribute copies below.
	        event.getOriginal().reviveCaps();
	        event.getOriginal().getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(oldStore -> {
	            event.getEntity().getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(newStore -> {
	                newStore.copyFrom(oldStore);
	            });
	        });

	        AttributeInstance oldHp = event.getOriginal().m_21051_(Attributes.f_22276_);
	        AttributeInstance newHp = event.getEntity().m_21051_(Attributes.f_22276_);
	        if (oldHp != null && newHp != null) {
	            double oldBase = oldHp.m_22115_();
	            // Only a base value above 20.0 carries over: a base of 26.0 is copied and the new
	            // entity is then set to its m_21233_ value, while a base of 20.0 leaves the new
	            // entity's own default.
	            if (oldBase > 20.0) {
	                newHp.m_22100_(oldBase);
	                event.getEntity().m_21153_(event.getEntity().m_21233_());
	            }
	        }

	        // The stamina attribute is looked up by registry name; if that attribute is not
	        // registered the copy is skipped entirely.
	        Attribute stamAttr = ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_("epicfight:staminar"));
	        if (stamAttr != null) {
	            AttributeInstance oldStam = event.getOriginal().m_21051_(stamAttr);
	            AttributeInstance newStam = event.getEntity().m_21051_(stamAttr);
	            if (oldStam != null && newStam != null) {
	                double oldBase = oldStam.m_22115_();
	                // The stamina base is only ever raised on clone, never lowered: an old 18.0
	                // over a new 15.0 is copied, while an old 12.0 over a new 15.0 is left alone.
	                if (oldBase > newStam.m_22115_()) {
	                    newStam.m_22100_(oldBase);
	                }
	            }
	        }

	        event.getOriginal().invalidateCaps();

	        if (event.getEntity() instanceof ServerPlayer player) {
	            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
	                syncQuestData(player, data);
	            });
	        }
	    }

	    @SubscribeEvent
	    public static void onPlayerChangedDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
	        if (event.getEntity() instanceof ServerPlayer player) {
	            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
	                syncQuestData(player, data);
	            });
	        }
	    }

	    @SubscribeEvent
	    public static void onPlayerLoggedIn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                syncQuestData(player, data);
                // While the intro is unseen, each login applies a hidden effect of 36000 ticks (30
                // minutes at 20 ticks per second) and opens the intro dialogue; once it is seen,
                // the effect is removed so a leftover one does not persist.
                if (!data.hasSeenMeliaIntro()) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 36000, 0, false, false, false));
                    NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new OpenIntroDialoguePacket());
                } else {
                    player.m_21195_(MobEffects.f_19610_);
                }
            });
        }
    }

	    @SubscribeEvent
	    public static void onPlayerRespawned(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
	        if (event.getEntity() instanceof ServerPlayer player) {
	            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
	                syncQuestData(player, data);
	            });
	        }
	    }

	    @SubscribeEvent
	    public static void onEntityJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
	        if (event.getEntity() instanceof ServerPlayer player) {
	            ServerPlayerPatch patch = (ServerPlayerPatch) EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
	            if (patch != null && patch.getEventListener() != null) {
	                // Registers a skill-cast listener under a fixed UUID, so guard and dodge
	                // skills can count as training successes even when no boss attack is
	                // cancelled.
	                patch.getEventListener().addEventListener(
	                    PlayerEventListener.EventType.SKILL_CAST_EVENT, 
	                    UUID.fromString("11111111-2222-3333-4444-555555555555"), 
	                    event2 -> {
	                        String skillName = event2.getSkillContainer().getSkill().toString().toLowerCase();
	                        boolean isGuard = PlayerGuardSkillRegistry.isGuardSkill(skillName);
	                        // Dodge detection goes by the lower-cased skill name: anything with
	                        // dodge or roll, or with step but no digit, so "step" counts while
	                        // "step2" does not.
	                        boolean isDodge = skillName.contains("dodge") || skillName.contains("roll") || (skillName.contains("step") && !skillName.matches(".*\\d.*"));
	                        
	                        if (isGuard || isDodge) {
	                            // Only bosses within 5 blocks of the player's bounding box are
	                            // checked.
	                            List<BossEntity> bosses = player.m_9236_().m_45976_(BossEntity.class, player.m_20191_().m_82400_(5.0));
	                            for (BossEntity boss : bosses) {
	                                // Only bosses 23 and 103 run training, and only for the player
	                                // whose UUID is stored as their training target.
	                                if (boss.bossId != 23 && boss.bossId != 103) continue;
	                                if (!player.m_20148_().equals(boss.trainingTargetUUID)) continue;
	                                
	                                // State 2 accepts a guard only; state 4 accepts either a dodge
	                                // or a guard; any other state ignores the cast.
	                                if (isGuard && boss.getTrainingState() == 2) {
	                                    handleTrainingSuccess(player, boss, 2, "§eĐỡ đòn thành công!");
	                                } 
	                                else if (boss.getTrainingState() == 4) {
	                                    if (isDodge) handleTrainingSuccess(player, boss, 4, "§eNé đòn thành công!");
	                                    else if (isGuard) handleTrainingSuccess(player, boss, 4, "§eĐỡ đòn thành công!");
	                                }
	                            }
	                        }
	                    }
	                );
	            }
	        }
	    }

	    @SubscribeEvent
	    public static void onEntityMount(net.minecraftforge.event.entity.EntityMountEvent event) {
	        if (event.isMounting() && event.getEntityMounting() instanceof ServerPlayer player) {
	            Entity mounted = event.getEntityBeingMounted();
	            if (mounted != null) {
	                // Matches by the namespace of the mounted entity's registry key, so every
	                // entity type under bookofdragons qualifies.
	                String entityId = ForgeRegistries.ENTITY_TYPES.getKey(mounted.m_6095_()).toString();
	                if (entityId.startsWith("bookofdragons:")) {
	                    player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
	                        // Advances only from stage 7, so mounting again at any other stage
	                        // changes nothing.
	                        if (data.getProgress(1) == 7) {
	                            data.advanceProgress(1);
	                            syncQuestData(player, data);
	                            player.m_213846_(Component.m_237113_("§aNhiệm vụ: Đã cưỡi rồng thành công! Hãy nói chuyện với NPC để tiếp tục."));
	                        }
	                    });
	                }
	            }
	        }
	    }

	    @SubscribeEvent
	    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
	        if (event.phase == net.minecraftforge.event.TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
	            UUID playerId = player.m_20148_();
	            Vec3 currentPos = player.m_20182_();
	            if (player.m_20202_() != null) {
	                String entityId = ForgeRegistries.ENTITY_TYPES.getKey(player.m_20202_().m_6095_()).toString();
	                if (entityId.startsWith("bookofdragons:")) {
	                    if (lastPlayerPositions.containsKey(playerId)) {
	                        Vec3 lastPos = lastPlayerPositions.get(playerId);
	                        double dist = currentPos.m_82554_(lastPos);
	                        // Ticks with no movement and jumps of 100 blocks or more are skipped.
	                        // Rounding means a tick covering 0.4 blocks adds 0 and one covering
	                        // 0.6 adds 1.
	                        if (dist > 0.0 && dist < 100.0) {
	                            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
	                                if (data.getProgress(1) == 10) {
	                                    data.addDragonRiddenDistance((int)Math.round(dist));
	                                    // Once the running total reaches 7000 while quest 1 is at
	                                    // stage 10, the quest advances once; after that the stage
	                                    // check stops further counting.
	                                    if (data.getDragonRiddenDistance() >= 7000) {
	                                        data.advanceProgress(1);
	                                        syncQuestData(player, data);
	                                        player.m_213846_(Component.m_237113_("§aNhiệm vụ: Đã cưỡi rồng đủ 7000 block! Hãy nói chuyện với NPC để nhận thưởng."));
	                                    }
	                                }
	                            });
	                        }
	                    }
	                    // The position is stored after the distance check, so each comparison
	                    // covers exactly one tick of movement.
	                    lastPlayerPositions.put(playerId, currentPos);
	                } else {
	                    lastPlayerPositions.remove(playerId);
	                }
	            } else {
	                lastPlayerPositions.remove(playerId);
	            }
	        }
	    }

	    /**
	     * Adds one success to the boss's counter and ends training at 8 for state 2 or 10 for any
	     * other state: the eighth guard in state 2 shows "(8/8)" and finishes. On finishing, the
	     * boss's target fields are cleared, it is moved back to spawnPosition when one is set, and
	     * quest 2 is completed at its current progress and then advanced. The tracked NPC switches
	     * to 4 when progress reaches the quest limit.
	     */
	    public static void handleTrainingSuccess(ServerPlayer player, BossEntity boss, int trainingState, String successMessage) {
	        boss.trainingCount++;
	        int targetGoal = trainingState == 2 ? 8 : 10;
	        player.m_213846_(Component.m_237113_(successMessage + " (" + boss.trainingCount + "/" + targetGoal + ")"));
	        if (boss.trainingCount >= targetGoal) {
	            boss.setTrainingState(0);
	            boss.m_6710_(null);
	            boss.trainingTargetUUID = null;
	            boss.m_6703_(null);
	            boss.m_6598_(null);
	            if (boss.spawnPosition != null) {
	                boss.m_6021_(boss.spawnPosition.f_82479_, boss.spawnPosition.f_82480_, boss.spawnPosition.f_82481_);
	            }
	            player.m_213846_(Component.m_237113_(trainingState == 2 ? "§aTốt lắm! Khả năng phòng thủ của ngươi rất vững chắc." : "§aTuyệt vời! Ngươi có phản xạ cực tốt. Nhận lấy phần thưởng này."));
            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                QuestManager.completeQuest(player, 2, data.getProgress(2));
                data.advanceProgress(2);
                if (data.getProgress(2) >= QuestManager.getQuestLimit(2)) {
                    data.setTrackedNpc(4);
                }
                syncQuestData(player, data);
            });
	        }
	    }

	    /**
	     * Runs last and also receives cancelled events, so a hit that another handler already
	     * cancelled is read as a successful guard or dodge.
	     */
	    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	    public static void onBossAttack(LivingAttackEvent event) {
	        if (event.getEntity().m_9236_().m_5776_()) return;
	        if (event.getEntity() instanceof ServerPlayer player && event.getSource().m_7639_() instanceof BossEntity boss) {
    	       // Ignores other bosses, bosses with no training target, and players other than the
    	       // stored target.
    	       if ((boss.bossId != 23 && boss.bossId != 103) || boss.trainingTargetUUID == null || !boss.trainingTargetUUID.equals(player.m_20148_())) return;
            // In state 5 every hit is cancelled and counted as a hit taken; the tenth hit calls
            // resetTraining and ends the session.
            if (boss.getTrainingState() == 5) {
                event.setCanceled(true);
                boss.trainingCount++;
                player.m_213846_(Component.m_237113_("§cBạn đã trúng đòn! (" + boss.trainingCount + "/10)"));
                if (boss.trainingCount >= 10) {
                    boss.resetTraining();
                    player.m_213846_(Component.m_237113_("§cBạn đã bị tiêu diệt! Huấn luyện kết thúc."));
                }
            } else if (boss.getTrainingState() == 2) {
                if (!event.isCanceled()) {
                    // An uncancelled hit in state 2 succeeds only when the player's m_21254_ check
                    // is true; otherwise the counter drops to 0, so the 8 guards must be
                    // consecutive: a miss at 5/8 starts over from 0.
                    if (!player.m_21254_()) {
                        event.setCanceled(true);
                        if (boss.trainingCount > 0) boss.trainingCount = 0;
                        player.m_213846_(Component.m_237113_("§cQuá chậm! Bạn đã trúng đòn!"));
                    } else {
                        event.setCanceled(true);
                        handleTrainingSuccess(player, boss, 2, "§eĐỡ đòn thành công!");
                    }
                } else {
                    event.setCanceled(true);
                    handleTrainingSuccess(player, boss, 2, "§eĐỡ đòn thành công!");
                }
            } else if (boss.getTrainingState() == 4) {
                // In state 4 an uncancelled hit always resets the counter. A hit cancelled
                // elsewhere succeeds, with the message chosen by m_21254_ to tell a guard from a
                // dodge.
                if (!event.isCanceled()) {
                    if (boss.trainingCount > 0) boss.trainingCount = 0;
                    event.setCanceled(true);
                    player.m_213846_(Component.m_237113_("§cQuá chậm! Bạn đã trúng đòn!"));
                } else {
                    event.setCanceled(true);
                    if (player.m_21254_()) handleTrainingSuccess(player, boss, 4, "§eĐỡ đòn thành công!");
                    else handleTrainingSuccess(player, boss, 4, "§eNé đòn thành công!");
                }
            }
	        }
	    }

	    @SubscribeEvent(priority = EventPriority.HIGHEST)
	    public static void onLivingHurt(LivingHurtEvent event) {
	        // Stops early when the level's m_5776_ check is true; the ServerPlayer test below also
	        // limits the work to server-side players.
	        if (event.getEntity().m_9236_().m_5776_()) return;
	        if (event.getEntity() instanceof ServerPlayer player && event.getSource().m_7639_() instanceof BossEntity boss) {
	            // Unlike onBossAttack, there is no training-target check here, so any player hurt
	            // by boss 23 or 103 is affected.
	            if (boss.bossId != 23 && boss.bossId != 103) return;
	            // State 5 zeroes and cancels the damage, and any other nonzero state fixes the
	            // damage at 3.0 whatever the original amount. Running at highest priority sets
	            // this before later hurt handlers see the event.
	            if (boss.getTrainingState() == 5) {
	                event.setAmount(0.0f);
	                event.setCanceled(true);
	            } else if (boss.getTrainingState() > 0) {
	                event.setAmount(3.0f);
	            }
	        }
	    }

	    @SubscribeEvent
	    public static void onLivingDeath(LivingDeathEvent event) {
	    }
	}
