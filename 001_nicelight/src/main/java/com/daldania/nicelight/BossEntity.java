/*
 * Runs one entity class for both combat bosses and quest NPCs, picking its behaviour from bossId,
 * which setupBossWeapon reads from the entity type's registry path (boss_N gives N, npc_N gives
 * 100 + N). A boss stays passive and takes no damage until hasTalked is set, either by
 * becomeHostile or from saved NBT. The flag reaches the client through the synced IN_COMBAT value,
 * where the tick uses it for dialogue screens. From then on the server tick drives the skill
 * manager, the periodic and animation-detected ultimates, leashing to spawnPosition and the boss
 * bars, while the damage handler adds dodges and the combo breaker. NPCs take no damage and handle
 * quest item turn-ins on right-click, except NPC 103, whose synced TRAINING_STATE enables
 * targeting, hit counting and a skill reward. On death, rewards go to recorded damagers under a
 * per-player cap of two, or to a world-wide count kept in BossDeathSavedData when no player
 * qualifies.
 */
package com.daldania.nicelight;

import com.daldania.nicelight.client.QuestBoardScreen;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestEventHandler;
import com.daldania.nicelight.quest.QuestManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public class BossEntity extends Monster {
    // 1. DATA OBSERVERS
    private static final EntityDataAccessor<Boolean> IN_COMBAT = SynchedEntityData.m_135353_(BossEntity.class,
            EntityDataSerializers.f_135035_);
    /**
     * Synced training stage for NPC 103. This class treats 0 as idle (no targets, no movement, no
     * attacks), 3 as attack practice in which hits from the trained player are counted, and 5 as
     * free practice in which the NPC takes no damage. Any value above 0 allows targeting and
     * raises speed and follow range in the tick.
     */
    private static final EntityDataAccessor<Integer> TRAINING_STATE = SynchedEntityData.m_135353_(BossEntity.class,
            EntityDataSerializers.f_135028_);

    /**
     * Combat switch for bosses. While it is false they refuse damage and their target goals stay
     * off. becomeHostile sets it, it is saved as HasTalked, and resetBoss leaves it set; only the
     * two training reset paths clear it.
     */
    public boolean hasTalked = false;
    /**
     * Set in setupBossWeapon from the registry path: boss_N gives N, npc_N gives 100 + N, and any
     * other path leaves 1. Most branches split on it: 1 to 40 fight (21 to 40 get their gear from
     * AdvancedBossLogic), above 100 are NPCs, and 103 is the trainer.
     */
    public int bossId = 1;
    /**
     * Written together with the weapon: ids 1 to 20 get their own number, NPCs 101 to 110 get 21
     * to 30, and every other id keeps 1. This class never reads it.
     */
    public int combatStyle = 1;
    /**
     * Client-side throttle on opening the story screen. It is counted down once per client tick
     * and set to 10 after a click or 100 after the automatic intro.
     */
    public int dialogueCooldown = 0;

    // Tinh Nhuệ (Boss) mechanic
    public int bossPhase = 1;
    public int passiveTimer = 0;
    /**
     * Decided in the death handler before the inherited death logic runs, then read afterwards to
     * gate the configured DropKey item.
     */
    public boolean dropsLoot = false;


    public int trainingState = 0;
    private static final int ATTACK_TRAINING_HIT_GOAL = 8;
    /**
     * The player being trained by NPC 103. It is saved as TrainingTargetUUID so a reload keeps the
     * session, and it is looked up every server tick to retarget or end training.
     */
    public UUID trainingTargetUUID = null;
    /**
     * Hits landed by the trained player during state 3. Completion fires when this reaches
     * ATTACK_TRAINING_HIT_GOAL.
     */
    public int trainingCount = 0;
    /**
     * While positive, NPC 103 stands still with no target. On the tick it reaches 0, the trained
     * player is targeted again.
     */
    public int trainingWaitTimer = 0;
    public double trainingStartHealth = 0.0;
    /**
     * Hold last tick's synced values on the client, so the tick can detect a rising edge (combat
     * just began, or training just left 0) and close a quest board or story screen once rather
     * than every tick.
     */
    public boolean previousInCombat = false;
    public int previousTrainingState = 0;

    public int boss14SpecialTimer = 0;
    /**
     * Read only by the damage handler: while it is false, boss 14 refuses hits whose source entity
     * is a player, with particles and a sound. This class never changes it.
     */
    public boolean boss14Vulnerable = true;

    /**
     * Leash anchor. It is loaded from NBT, otherwise taken from the position on the first tick,
     * and overwritten with the current position by becomeHostile. Teleport-home, out-of-range
     * checks and both reset methods all measure from it.
     */
    public net.minecraft.world.phys.Vec3 spawnPosition;
    /**
     * Counts server ticks in which the boss has no live target, or in which it or its target is
     * more than 35 blocks from spawnPosition. Above 100, the boss resets.
     */
    private int outOfCombatTimer = 0;

    /**
     * Shared by the random dodge and the combo breaker. It counts down once per server tick, and
     * canUseReactiveDodge refuses both while it is positive.
     */
    public int dodgeCooldown = 0;
    /**
     * Length of the current run of hits. lastHitTick holds the tick of the last counted hit; a hit
     * less than 30 ticks after it extends the run, otherwise the run restarts at 1.
     */
    public int consecutiveHits = 0;
    public int lastHitTick = 0;
    public int specialSkillTimer = 0;
    public int actionTimer = 0;
    public boolean isReflecting = false;
    /**
     * Horizontal speed and minimum upward speed given to an attacker pushed away by the combo
     * breaker. The push keeps any stronger upward speed the attacker already has.
     */
    private static final double COMBO_BREAKER_PUSH_STRENGTH = 0.55;
    private static final double COMBO_BREAKER_PUSH_UPWARD = 0.18;
    /**
     * 600 ticks. Both ultimate paths (periodic tick and detected animation) go through one shared
     * cooldown, so the big effects fire at most once per 30 seconds.
     */
    private static final int ULTIMATE_EFFECT_COOLDOWN_TICKS = 30 * 20;
    /**
     * Half-size, in blocks, of the cube that must contain at least one counted player for ultimate
     * effects to run at all.
     */
    private static final double ULTIMATE_EFFECT_AUDIENCE_RANGE = 32.0;
    /**
     * Half-sizes of the box around the impact point in which players take the 4.0 lightning
     * damage: 7 blocks across on X and Z, 4 blocks tall.
     */
    private static final double ULTIMATE_LIGHTNING_DAMAGE_XZ_RANGE = 3.5;
    private static final double ULTIMATE_LIGHTNING_DAMAGE_Y_RANGE = 2.0;
    private String lastUltimateEffectAnimation = "";
    /**
     * Ticks left until another ultimate effect may fire. It is decremented once per server tick,
     * before either path checks it.
     */
    private int ultimateEffectCooldown = 0;
    /**
     * Pending actions keyed by the tick at which they become due. scheduleDelayed fills the list
     * and runDueDelayedTasks drains it from the server tick. The list is not written to NBT, so
     * pending actions are lost when the entity is unloaded.
     */
    private final java.util.List<Map.Entry<Integer, Runnable>> delayedTasks = new java.util.ArrayList<>();

    /**
     * UUIDs of players whose hits, direct or through their projectile, reached the damage handler.
     * They are recorded before any immunity check, used to pick reward receivers on death, and
     * cleared by resetBoss.
     */
    public final java.util.Set<UUID> playersWhoDamaged = new java.util.HashSet<>();
    /**
     * Red health bar. The constructor renames it once bossId is known, and the tick sets its
     * progress to health over max health every server tick.
     */
    private final ServerBossEvent hpEvent = (ServerBossEvent) new ServerBossEvent(this.m_5446_(),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS).m_7003_(true);
    /**
     * Blue bar showing m_6103_ over max health. The tick shows it only for bosses 1 to 40 once
     * combat has started.
     */
    private final ServerBossEvent shieldEvent = new ServerBossEvent(net.minecraft.network.chat.Component.m_237113_(
                    "Shield"),
            BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Field initializers run before this body, so bossId is still 1 until setupBossWeapon reads
     * the registry path. The bar names are built afterwards, so they use the final id and display
     * name.
     */
    public BossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.m_21530_();
        // The weapon step has to come first: it sets bossId, which setupBossArmor and the bar
        // naming below depend on.
        this.setupBossWeapon();
        this.setupBossArmor();
        // The character is repeated bossId times, with a minimum of one. For example, bossId 3
        // gives three copies and NPC 103 gives 103, so bars of different ids never share a prefix.
        String hiddenId = "\u200b".repeat(Math.max(1, this.bossId));
        this.hpEvent.m_6456_(net.minecraft.network.chat.Component.m_237113_(hiddenId).m_7220_(this.m_5446_()));
        this.shieldEvent
                .m_6456_(net.minecraft.network.chat.Component.m_237113_(hiddenId)
                        .m_7220_(net.minecraft.network.chat.Component.m_237113_("Shield")));
        this.m_274367_(1.5f); // Allow Boss to step up 1-block walls (like smooth stones)
    }

    /**
     * Registers both synced values with their defaults (not in combat, training 0). They must
     * exist before getTrainingState or any set call reads them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(IN_COMBAT, false);
        this.f_19804_.m_135372_(TRAINING_STATE, 0);
    }

    public int getTrainingState() {
        return this.f_19804_.m_135370_(TRAINING_STATE);
    }

    /**
     * A server-side write reaches clients through the synced data, which the client tick and the
     * goal checks read.
     */
    public void setTrainingState(int state) {
        this.f_19804_.m_135381_(TRAINING_STATE, state);
    }

    /**
     * Ends a training session. It sets the state to 0, passes null to the three target setters
     * (their NPC guards always let null through), drops combat on both flags, refills health and
     * teleports to spawnPosition when it is known. trainingCount is left unchanged.
     */
    public void resetTraining() {
        this.setTrainingState(0);
        this.trainingTargetUUID = null;
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_6598_(null);
        this.hasTalked = false;
        this.f_19804_.m_135381_(IN_COMBAT, false);
        this.m_21153_(this.m_21233_());
        if (this.spawnPosition != null) {
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            this.m_6021_(this.spawnPosition.f_82479_, this.spawnPosition.f_82480_, this.spawnPosition.f_82481_);
        }
    }

    // Despawn check disabled
    public void m_6043_() {
    }

    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Spawn coordinates are written only when known. When they are absent on load, the first tick
     * takes the current position instead. The training target is also written only when present.
     */
    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("HasTalked", this.hasTalked);
        if (this.spawnPosition != null) {
            compound.m_128347_("SpawnX", this.spawnPosition.f_82479_);
            compound.m_128347_("SpawnY", this.spawnPosition.f_82480_);
            compound.m_128347_("SpawnZ", this.spawnPosition.f_82481_);
        }

        compound.m_128405_("TrainingState", getTrainingState());
        compound.m_128405_("TrainingCount", this.trainingCount);
        if (this.trainingTargetUUID != null) {
            compound.m_128362_("TrainingTargetUUID", this.trainingTargetUUID);
        }
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag compound) {
        super.m_7378_(compound);
        this.hasTalked = compound.m_128471_("HasTalked");
        // Restoring IN_COMBAT alongside hasTalked lets clients of a reloaded boss see combat right
        // away, without waiting for the tick's sync.
        if (this.hasTalked) {
            this.f_19804_.m_135381_(IN_COMBAT, true);
        }
        if (compound.m_128441_("SpawnX")) {
            this.spawnPosition = new net.minecraft.world.phys.Vec3(compound.m_128459_("SpawnX"),
                    compound.m_128459_("SpawnY"), compound.m_128459_("SpawnZ"));
        }

        if (compound.m_128441_("TrainingState")) {
            this.setTrainingState(compound.m_128451_("TrainingState"));
        }
        if (compound.m_128441_("TrainingCount")) {
            this.trainingCount = compound.m_128451_("TrainingCount");
        }
        if (compound.m_128403_("TrainingTargetUUID")) {
            this.trainingTargetUUID = compound.m_128342_("TrainingTargetUUID");
        }
    }

    /**
     * NPC ids use the inherited answer. Bosses answer true only when hasTalked is set and the
     * inherited answer is also true.
     */
    @Override
    public boolean m_6087_() {
        if (this.bossId > 100)
            return super.m_6087_();
        return this.hasTalked && super.m_6087_();
    }

    /**
     * NPC ids always answer false. Bosses pass the same hasTalked gate as the method above.
     */
    @Override
    public boolean m_6094_() {
        if (this.bossId > 100)
            return false;
        return this.hasTalked && super.m_6094_();
    }

    /**
     * Answers true for every NPC id and for any boss that has not talked. Only talked bosses, and
     * NPC 103 in attack practice (state 3), get the inherited answer.
     */
    @Override
    public boolean m_7313_(net.minecraft.world.entity.Entity entity) {
        // Cho phép Boss 103 nhận sát thương vật lý phàm trần
        if (this.bossId == 103 && this.getTrainingState() == 3)
            return super.m_7313_(entity);

        if (this.bossId > 100)
            return true;
        if (!this.hasTalked)
            return true;
        return super.m_7313_(entity);
    }

    /**
     * Right-click handler; the order of checks matters. Creative removal comes first, then for
     * NPCs the quest turn-in, then NPC 103's training and bare-hand gates, then the client-side
     * story screen. Ids up to 100 fall through to the inherited handler.
     */
    @Override
    protected InteractionResult m_6071_(net.minecraft.world.entity.player.Player player, InteractionHand hand) {
        // Creative player sneaking + right click removes the entity
        if (player.m_6144_() && player.m_7500_()) {
            // The entity is removed on the server only. Both sides return the same side-dependent
            // result, so the click is consumed.
            if (!this.m_9236_().m_5776_()) {
                this.m_146870_();
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        if (this.bossId > 100) {
            // Check for Turn-in Items
            int npcIndex = this.bossId - 101;
            boolean holdingTurnInItem = false;
            // We need to check holding item against relevant Quest Progress
            int currentProgress = player.getCapability(PlayerQuestProvider.PLAYER_QUEST).map(q -> q.getProgress(npcIndex))
                    .orElse(0);

            if (QuestManager.isBossQuest(npcIndex, currentProgress)) {
                int targetBoss = QuestManager.getTargetBoss(npcIndex, currentProgress);
                // The required item is nicelight:da_u_uat_ followed by the target boss number, so
                // target 7 needs da_u_uat_7. A null lookup means no turn-in.
                ResourceLocation itemRes = new ResourceLocation("nicelight", "da_u_uat_" + targetBoss);
                net.minecraft.world.item.Item requiredItem = ForgeRegistries.ITEMS.getValue(itemRes);

                if (requiredItem != null && player.m_21120_(hand).m_41720_() == requiredItem) {
                    holdingTurnInItem = true;
                }
            }

            if (holdingTurnInItem) {
                if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
                    // Only the server changes data: it re-reads progress inside the capability,
                    // consumes one matching item and advances once before deciding on the reward.
                    serverPlayer.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                        int progress = data.getProgress(npcIndex);
                        int targetBoss = QuestManager.getTargetBoss(npcIndex, progress);
                        ResourceLocation itemRes = new ResourceLocation("nicelight", "da_u_uat_" + targetBoss);
                        net.minecraft.world.item.Item requiredItem = ForgeRegistries.ITEMS.getValue(itemRes);

                        QuestManager.consumeItem(serverPlayer, requiredItem, 1);
                        data.advanceProgress(npcIndex);

                        // For NPC quests 1 & 2 the reward is held back while progress is 2
                        // (the boss fight stage).
                        // For all other NPC quests, award instantly.
                        boolean isBossCombatNpc = (npcIndex == 1 || npcIndex == 2);
                        // Example: slot 1 at progress 1 advances to 2 and stops there, so the
                        // reward waits for the boss fight stage. Slot 0 at progress 3 advances to
                        // 4, completes quest step 4, and advances again to 5.
                        if (!isBossCombatNpc || data.getProgress(npcIndex) != 2) {
                            // Grant the NPC reward
                            QuestManager.completeQuest(serverPlayer, npcIndex, data.getProgress(npcIndex));
                            // After quest completes, advance the progress so the player can get the NEXT
                            // quest
                            data.advanceProgress(npcIndex);
                        }

                        serverPlayer.m_9236_().m_5594_(null, serverPlayer.m_20183_(),
                                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.0f);
                        net.minecraft.network.chat.Component msg = net.minecraft.network.chat.Component
                                .m_237113_("§aNhiệm vụ hoàn thành! Bạn đã nhận được phần thưởng.");
                        serverPlayer.m_5661_(msg, true);
                        // The sync comes after every change, so the client's quest view shows the
                        // final progress.
                        QuestEventHandler.syncQuestData(serverPlayer, data);
                    });
                }
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }

            if (this.bossId == 103 && this.getTrainingState() > 0) {
                return InteractionResult.PASS; // Đang hội thoại hoặc huấn luyện thì không hiện menu
            }

            if (this.bossId == 103 && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_())) {
                return InteractionResult.PASS; // Mở menu huấn luyện khi bằng tay không
            }

            // The story screen opens on the client only and for the main hand only, so a click
            // that fires for both hands opens it once. The 10-tick cooldown is counted down in the
            // client tick.
            if (this.m_9236_().m_5776_() && hand == InteractionHand.MAIN_HAND && dialogueCooldown <= 0) {
                dialogueCooldown = 10; // Prevent spam
                openStoryScreen();
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Boss 2 is the only id that answers false. The same id also gets water path cost 0 in
     * setupBossWeapon and has its float goal disabled.
     */
    @Override
    public boolean m_6063_() {
        if (this.bossId == 2)
            return false;
        return super.m_6063_();
    }

    /**
     * Decides which effects may be applied. Harmful effects are refused first, for every id. Boss
     * 17 also refuses four listed beneficial effects, which the tick additionally strips each
     * server tick. The last check refuses four more effects for every id, including blindness, the
     * same effect applyUltimateDarkness puts on nearby players.
     */
    @Override
    public boolean m_7301_(MobEffectInstance effectInstance) {
        MobEffect effect = effectInstance.m_19544_();

        // Chặn toàn bộ hiệu ứng hận thù
        if (effect.m_19483_() == MobEffectCategory.HARMFUL)
            return false;

        // Boss 17 rejects regeneration, resistance, absorption and instant health
        if (this.bossId == 17) {
            if (effect == MobEffects.f_19605_ || effect == MobEffects.f_19606_ ||
                    effect == MobEffects.f_19617_ || effect == MobEffects.f_19601_) {
                return false;
            }
        }

        if (effect == MobEffects.f_19619_ || // Glowing
                effect == MobEffects.f_19620_ || // Levitation
                effect == MobEffects.f_19604_ || // Nausea
                effect == MobEffects.f_19610_) { // Blindness
            return false;
        }

        return super.m_7301_(effectInstance);
    }

    /**
     * Resolves bossId from the registry path, equips the mapped main-hand weapon with zero drop
     * chance, then rescales health and damage from config. Example: path boss_7 gives id 7 and
     * efn:nf_dual_sword, and npc_3 gives 103. A path such as boss_x throws in parseInt, prints the
     * trace, and leaves id 1 with the default weapon rather than the case-1 axe. Ids 41 to 100 and
     * above 110 keep the default weapon and style 1.
     */
    private void setupBossWeapon() {
        String weaponItem = "efn:yamato_dmc"; // Default fallback
        // Both values are reset first, so each repeated call recomputes them from the registry
        // path alone.
        this.combatStyle = 1;
        this.bossId = 1;

        try {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this.m_6095_());
            if (id != null) {
                if (id.m_135815_().startsWith("boss_")) {
                    this.bossId = Integer.parseInt(id.m_135815_().replace("boss_", ""));
                } else if (id.m_135815_().startsWith("npc_")) {
                    this.bossId = 100 + Integer.parseInt(id.m_135815_().replace("npc_", ""));
                }
            }

            if (this.bossId >= 21 && this.bossId <= 40) {
                AdvancedBossLogic.setupWeapon(this, this.bossId);
                weaponItem = ""; // Prevent default logic from overriding
            } else {
                switch (this.bossId) {
                    case 1:
                        weaponItem = "wom:iron_greataxe";
                        this.combatStyle = 1;
                        break;
                    case 2:
                        weaponItem = "efn:hf_blade";
                        this.combatStyle = 2;
                        break;
                    case 3:
                        weaponItem = "efn:hf_murasama";
                        this.combatStyle = 3;
                        break;
                    case 4:
                        weaponItem = "efn:co_tachi";
                        this.combatStyle = 4;
                        break;
                    case 5:
                        weaponItem = "efn:kusabimaru";
                        this.combatStyle = 5;
                        break;
                    case 6:
                        weaponItem = "efn:kusabimaru";
                        this.combatStyle = 6;
                        break;
                    case 7:
                        weaponItem = "efn:nf_dual_sword";
                        this.combatStyle = 7;
                        break;
                    case 8:
                        weaponItem = "efn:crimson_moon";
                        this.combatStyle = 8;
                        break;
                    case 9:
                        weaponItem = "efn:nf_shortsword_2";
                        this.combatStyle = 9;
                        break;
                    case 10:
                        weaponItem = "efn:air_tachi";
                        this.combatStyle = 10;
                        break;
                    case 11:
                        weaponItem = "wom:moonless";
                        this.combatStyle = 11;
                        break;
                    case 12:
                        weaponItem = "efn:ruinsgreatsword";
                        this.combatStyle = 12;
                        break;
                    case 13:
                        weaponItem = "wom:agony";
                        this.combatStyle = 13;
                        break;
                    case 14:
                        weaponItem = "efn:sword_of_pioneer";
                        this.combatStyle = 14;
                        break;
                    case 15:
                        weaponItem = "efn:nf_shortsword";
                        this.combatStyle = 15;
                        break;
                    case 16:
                        weaponItem = "efn:ruinsgreatsword";
                        this.combatStyle = 16;
                        break;
                    case 17:
                        weaponItem = "wom:blackstar";
                        this.combatStyle = 17;
                        break;
                    case 18:
                        weaponItem = "wom:satsujin";
                        this.combatStyle = 18;
                        break;
                    case 19:
                        weaponItem = "wom:solar";
                        this.combatStyle = 19;
                        break;
                    case 20:
                        weaponItem = "efn:meen_spear";
                        this.combatStyle = 20;
                        break;
                    case 101:
                        weaponItem = "wom:iron_greataxe";
                        this.combatStyle = 21;
                        break;
                    case 102:
                        weaponItem = "efn:co_tachi";
                        this.combatStyle = 22;
                        break;
                    case 103:
                        weaponItem = "efn:ruinsgreatsword";
                        this.combatStyle = 23;
                        break;
                    case 104:
                        weaponItem = "efn:nf_dual_sword";
                        this.combatStyle = 24;
                        break;
                    case 105:
                        weaponItem = "wom:satsujin";
                        this.combatStyle = 25;
                        break;
                    case 106:
                        weaponItem = "wom:hollow_longsword";
                        this.combatStyle = 26;
                        break;
                    case 107:
                        weaponItem = "wom:jabberwocky";
                        this.combatStyle = 27;
                        break;
                    case 108:
                        weaponItem = "wom:stone_greataxe";
                        this.combatStyle = 28;
                        break;
                    case 109:
                        weaponItem = "wom:golden_greataxe";
                        this.combatStyle = 29;
                        break;
                    case 110:
                        weaponItem = "wom:iron_greataxe";
                        this.combatStyle = 30;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (!weaponItem.isEmpty()) {
                // The id is split at the colon into namespace and path. Any exception here,
                // including a malformed id, is swallowed and leaves the hand as it was.
                String[] parts = weaponItem.split(":");
                ItemStack weapon = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1])));
                this.m_8061_(EquipmentSlot.MAINHAND, weapon);
                this.m_21409_(EquipmentSlot.MAINHAND, 0.0f); // Weapon never drops
            }
        } catch (Exception ignored) {
        }

        // Apply BASE HP and Damage from Config
        int index = this.bossId - 1;
        // Config lists are indexed by bossId - 1. NPC ids (index 100 and up) only get values if
        // the lists are that long; otherwise their attributes stay as registered.
        if (index >= 0 && index < NiceLightConfig.BOSS_HP.size()) {
            this.m_21051_(Attributes.f_22276_).m_22100_(NiceLightConfig.BOSS_HP.get(index));

            // We want TOTAL damage (modifiers + base) to equal BOSS_DAMAGE,
            // so the base value is set to BOSS_DAMAGE minus the modifier bonus.
            double currentTotalDmg = this.m_21051_(Attributes.f_22281_).m_22135_(); // Total (Base + Weapon)
            double baseDmg = this.m_21051_(Attributes.f_22281_).m_22115_(); // Base only
            // Example: config damage 20 with a weapon that adds 7 to the total gives a base of 13,
            // so the total reads 20. The bonus is total minus base, which does not depend on the
            // current base, so repeated calls give the same result.
            double weaponBonus = currentTotalDmg - baseDmg;

            this.m_21051_(Attributes.f_22281_).m_22100_(NiceLightConfig.BOSS_DAMAGE.get(index) - weaponBonus);
            // Health is refilled on every call. Because the tick repeats this call while its
            // counter is 20 or less, damage taken in that window is undone whenever the config has
            // an entry for this id.
            this.m_21153_(this.m_21233_());
        }

        // Only boss 2 gets a water path cost of 0.
        if (this.bossId == 2) {
            this.m_21441_(net.minecraft.world.level.pathfinder.BlockPathTypes.WATER, 0.0f);
        }
    }

    /**
     * Builds the four armor ids by adding suffixes to the mapped set name. For example,
     * dungeons_and_combat:copper gives copper_helmet, copper_chestplate, copper_leggings and
     * copper_boots; a slot whose lookup returns null is left as is. Ids 21 to 40 return early to
     * AdvancedBossLogic, so the zero drop chances at the end are not set here for them. Unmapped
     * ids get the fallback set.
     */
    private void setupBossArmor() {
        if (this.bossId >= 21 && this.bossId <= 40) {
            AdvancedBossLogic.setupArmor(this, this.bossId);
            return;
        }

        String baseArmor = "";
        switch (this.bossId) {
            case 1:
                baseArmor = "dungeons_and_combat:copper";
                break;
            case 2:
                baseArmor = "dungeons_and_combat:iron_metal";
                break;
            case 3:
                baseArmor = "dungeons_and_combat:steel";
                break;
            case 4:
                baseArmor = "dungeons_and_combat:bronze_dragon";
                break;
            case 5:
                baseArmor = "dungeons_and_combat:black_dragon_electric";
                break;
            case 6:
                baseArmor = "dungeons_and_combat:centinel_armor";
                break;
            case 7:
                baseArmor = "dungeons_and_combat:bounty_hunter";
                break;
            case 8:
                baseArmor = "dungeons_and_combat:blacksmith";
                break;
            case 9:
                baseArmor = "dungeons_and_combat:neptunium";
                break;
            case 10:
                baseArmor = "dungeons_and_combat:bronze";
                break;
            case 11:
                baseArmor = "dungeons_and_combat:netherite";
                break;
            case 12:
                baseArmor = "dungeons_and_combat:kamath_armor";
                break;
            case 13:
                baseArmor = "dungeons_and_combat:deserter_armor";
                break;
            case 14:
                baseArmor = "dungeons_and_combat:crimson";
                break;
            case 15:
                baseArmor = "dungeons_and_combat:ebony";
                break;
            case 16:
                baseArmor = "dungeons_and_combat:wolf_steel";
                break;
            case 17:
                baseArmor = "dungeons_and_combat:silver";
                break;
            case 18:
                baseArmor = "dungeons_and_combat:blessed_gold";
                break;
            case 19:
                baseArmor = "dungeons_and_combat:sandstone";
                break;
            case 20:
                baseArmor = "dungeons_and_combat:titanium";
                break;
            case 101:
                baseArmor = "dungeons_and_combat:green_dragon";
                break;
            case 102:
                baseArmor = "dungeons_and_combat:blue_dragon";
                break;
            case 103:
                baseArmor = "dungeons_and_combat:silver_dragon";
                break;
            case 104:
                baseArmor = "dungeons_and_combat:bronze_dragon";
                break;
            case 105:
                baseArmor = "dungeons_and_combat:copper_dragon";
                break;
            case 106:
                baseArmor = "dungeons_and_combat:black_dragon_electric";
                break;
            case 107:
                baseArmor = "dungeons_and_combat:molten_dark_steel";
                break;
            case 108:
                baseArmor = "dungeons_and_combat:molten_cryolite";
                break;
            case 109:
                baseArmor = "dungeons_and_combat:molten_blazing";
                break;
            case 110:
                baseArmor = "dungeons_and_combat:cryolite";
                break;
        }

        if (!baseArmor.isEmpty()) {
            try {
                String[] parts = baseArmor.split(":");
                String namespace = parts[0];
                String path = parts[1];

                net.minecraft.world.item.Item head = ForgeRegistries.ITEMS
                        .getValue(new ResourceLocation(namespace, path + "_helmet"));
                net.minecraft.world.item.Item chest = ForgeRegistries.ITEMS
                        .getValue(new ResourceLocation(namespace, path + "_chestplate"));
                net.minecraft.world.item.Item legs = ForgeRegistries.ITEMS
                        .getValue(new ResourceLocation(namespace, path + "_leggings"));
                net.minecraft.world.item.Item feet = ForgeRegistries.ITEMS
                        .getValue(new ResourceLocation(namespace, path + "_boots"));

                if (head != null)
                    this.m_8061_(EquipmentSlot.HEAD, new ItemStack(head));
                if (chest != null)
                    this.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
                if (legs != null)
                    this.m_8061_(EquipmentSlot.LEGS, new ItemStack(legs));
                if (feet != null)
                    this.m_8061_(EquipmentSlot.FEET, new ItemStack(feet));

            } catch (Exception ignored) {
            }
        } else {
            // Fallback armor when no armor set is mapped for this ID
            this.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
            this.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
            this.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
            this.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
        }

        // Armor never drops (drop chance 0)
        this.m_21409_(EquipmentSlot.HEAD, 0.0f);
        this.m_21409_(EquipmentSlot.CHEST, 0.0f);
        this.m_21409_(EquipmentSlot.LEGS, 0.0f);
        this.m_21409_(EquipmentSlot.FEET, 0.0f);
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        // Do NOT spawn random items like swords
    }

    /**
     * Scaling by 1.0 keeps the inherited dimensions unchanged.
     */
    @Override
    public net.minecraft.world.entity.EntityDimensions m_6972_(net.minecraft.world.entity.Pose pose) {
        return super.m_6972_(pose).m_20388_(1.0f);
    }

    /**
     * Builds the registered attribute set for one boss. bossIndex indexes the config lists
     * directly, matching the bossId - 1 that setupBossWeapon uses. The three EpicFight attributes
     * are added only when found in the registry, and any lookup error is ignored so the vanilla
     * set is still returned.
     */
    public static AttributeSupplier.Builder createAttributes(int bossIndex) {
        AttributeSupplier.Builder builder = Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, NiceLightConfig.BOSS_HP.get(bossIndex))
                .m_22268_(Attributes.f_22281_, NiceLightConfig.BOSS_DAMAGE.get(bossIndex))
                .m_22268_(Attributes.f_22279_, 0.45D) // Walk speed
                .m_22268_(Attributes.f_22277_, 64.0D) // Follow range
                .m_22268_(Attributes.f_22278_, 1.0D); // Knockback Resistance - 100% resistance to knockback

        // EpicFight specifics
        try {
            net.minecraft.world.entity.ai.attributes.Attribute armorAttr = ForgeRegistries.ATTRIBUTES
                    .getValue(new ResourceLocation("epicfight", "stun_armor"));
            net.minecraft.world.entity.ai.attributes.Attribute weightAttr = ForgeRegistries.ATTRIBUTES
                    .getValue(new ResourceLocation("epicfight", "weight"));
            net.minecraft.world.entity.ai.attributes.Attribute strikesAttr = ForgeRegistries.ATTRIBUTES
                    .getValue(new ResourceLocation("epicfight", "max_strikes"));

            if (armorAttr != null)
                builder.m_22268_(armorAttr, 2000.0D);
            if (weightAttr != null)
                builder.m_22268_(weightAttr, 1000.0D);
            if (strikesAttr != null)
                builder.m_22268_(strikesAttr, 4.0D);
        } catch (Exception ignored) {
        }

        return builder;
    }

    /**
     * NPC attributes are fixed rather than read from config. Speed and follow range of 0 keep an
     * NPC in place; the tick raises both for NPC 103 only while it is training.
     */
    public static AttributeSupplier.Builder createNpcAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1000.0D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.0D) // Walk speed 0
                .m_22268_(Attributes.f_22277_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Floating and looking at players are added for every id; the float goal's own check turns
     * floating off for boss 2. Combat goals are added only when bossId is at most 40 or equals 103
     * at the time this runs. Their start checks read bossId, hasTalked and the training state
     * live, so they follow later changes without being re-registered.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this) {
            @Override
            public boolean m_8036_() {
                // Boss 2 does not swim up in water
                return BossEntity.this.bossId != 2 && super.m_8036_();
            }
        });
        if (this.bossId <= 40 || this.bossId == 103) {
            // Priority 1 puts the custom AI ahead of the melee goal at 2.
            this.f_21345_.m_25352_(1, new GigaIntelligentBossAI(this));
            this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.5D, false) {
                @Override
                public boolean m_8036_() {
                    // NPC 103 melees only while training.
                    if (BossEntity.this.bossId == 103 && BossEntity.this.getTrainingState() == 0)
                        return false;
                    return super.m_8036_();
                }
            });

            // Forgetful Aggro: Bosses only attack if hurt BY someone ONCE they have talked
            this.f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
                @Override
                public boolean m_8036_() {
                    // The id check also keeps NPC 103 from retaliating through this goal, even
                    // while it is training.
                    return BossEntity.this.hasTalked && BossEntity.this.bossId <= 40 && super.m_8036_();
                }
            });
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
                @Override
                public boolean m_8036_() {
                    // A training NPC 103 targets players without needing hasTalked. Everyone else
                    // needs hasTalked and an id of at most 40.
                    if (BossEntity.this.bossId == 103 && BossEntity.this.getTrainingState() > 0)
                        return super.m_8036_();
                    return BossEntity.this.hasTalked && BossEntity.this.bossId <= 40 && super.m_8036_();
                }
            });
        }
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    /**
     * Per-tick driver. Both sides first sync the combat flag. The client then handles dialogue
     * screens and stops. The server runs delayed tasks, cooldowns, skills, ultimate detection, the
     * wall jump, training control, leashing, bars, phase changes and the periodic ultimate, in
     * that order.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // Boss 17 cannot keep regeneration, resistance, absorption or instant health
        if (!this.m_9236_().m_5776_() && this.bossId == 17) {
            this.m_21195_(MobEffects.f_19605_); // Regeneration
            this.m_21195_(MobEffects.f_19606_); // Resistance
            this.m_21195_(MobEffects.f_19617_); // Absorption
            this.m_21195_(MobEffects.f_19601_); // Instant Health
        }

        // Set only when NBT supplied no spawn position. becomeHostile later overwrites it with the
        // position where combat starts.
        if (this.spawnPosition == null) {
            this.spawnPosition = this.m_20182_();
        }
        // Gear and attributes are reapplied while the tick counter is 20 or less. Each pass also
        // refills health when the config has an entry for this id.
        if (this.f_19797_ <= 20) {
            this.setupBossWeapon();
            this.setupBossArmor();
        }

        // Sync talked state to client side
        if (!this.m_9236_().m_5776_()) {
            // Only the true direction is pushed from here. Clearing IN_COMBAT is left to the
            // training reset paths.
            if (this.hasTalked && !this.f_19804_.m_135370_(IN_COMBAT)) {
                this.f_19804_.m_135381_(IN_COMBAT, true);
            }
        } else {
            // Copies the server's combat state into the client's hasTalked. This copy only ever
            // sets it to true.
            if (this.f_19804_.m_135370_(IN_COMBAT)) {
                this.hasTalked = true;
            }
        }

        // Client side: Auto trigger intro dialogue
        if (this.m_9236_().m_5776_() && this.m_6084_()) {
            boolean currentInCombat = this.f_19804_.m_135370_(IN_COMBAT);
            // Fires on rising edges only. For example, IN_COMBAT false last tick and true now, or
            // training 0 last tick and 3 now, closes an open quest board or story screen once.
            if ((currentInCombat && !previousInCombat) || (getTrainingState() > 0 && previousTrainingState == 0)) {
                net.minecraft.client.gui.screens.Screen currentScreen = net.minecraft.client.Minecraft.m_91087_().f_91080_;
                if (currentScreen instanceof QuestBoardScreen || currentScreen instanceof BossStoryScreen) {
                    net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
                }
            }
            previousInCombat = currentInCombat;
            previousTrainingState = getTrainingState();

            {
                if (dialogueCooldown > 0)
                    dialogueCooldown--;

                // Legends (Boss 1-40) auto-intro vs Minions (NPCs 1-100) click-to-talk
                if (this.bossId <= 40 && !m_19880_().contains("hasStartedTalking")) {
                    // The hasStartedTalking tag is added on the client's copy of the entity, so
                    // the automatic intro opens at most once while this client keeps that entity.
                    // NPC ids never reach this block and must be clicked instead.
                    var player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
                    // Opens only when the local player is within 12 blocks, the cooldown has run
                    // out, and neither combat flag is set.
                    if (player != null && this.m_20270_(player) <= 12.0f && dialogueCooldown <= 0 && !this.hasTalked
                            && !this.f_19804_.m_135370_(IN_COMBAT)) {
                        m_20049_("hasStartedTalking");
                        dialogueCooldown = 100; // 5 seconds
                        openStoryScreen();
                    }
                }
            }
        }

        // Everything below runs on the server only.
        if (this.m_9236_().f_46443_)
            return;

        // Runs tasks that are already due. A task scheduled later in this tick is first checked on
        // the next tick.
        this.runDueDelayedTasks();

        if (this.dodgeCooldown > 0) {
            this.dodgeCooldown--;
        }
        if (this.ultimateEffectCooldown > 0) {
            this.ultimateEffectCooldown--;
        }

        if (this.hasTalked) {
            if (this.spawnPosition == null)
                this.becomeHostile();
        }

        // Skills Engine
        BossSkillManager.tickSkills(this);
        // Runs after the skill manager on every server tick. It shares the ultimate cooldown with
        // the periodic ultimate further down.
        this.triggerJsonUltimateEffectsIfNeeded();

        // Jump when blocked by a wall while chasing a target
        if (this.hasTalked && this.m_5448_() != null && this.m_20096_()) {
            // While chasing on the ground, a horizontal collision sets vertical speed to 0.55 and
            // keeps the horizontal speed, which lets the boss hop over obstacles.
            if (this.bossPhase > 0 && this.f_19862_) { // f_19862_ là horizontalCollision
                this.m_20334_(this.m_20184_().f_82479_, 0.55, this.m_20184_().f_82481_);
            }
        }

        // Boss 103 Training Logic
        if (this.bossId == 103 && getTrainingState() > 0) {
            // Training attributes are rewritten every tick. The wait branch's speed of 0 therefore
            // lasts only for ticks in which the timer is still positive, and normal speed returns
            // on the next tick.
            this.m_21051_(Attributes.f_22279_).m_22100_(0.45); // 0.45 speed
            this.m_21051_(Attributes.f_22277_).m_22100_(64.0);
            this.m_21051_(Attributes.f_22281_).m_22100_(3.0);

            if (this.trainingWaitTimer > 0) {
                this.trainingWaitTimer--;
                this.m_6710_(null); // Xóa hẳn target để không đuổi theo
                this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
                // Sau khi đếm ngược xong thì tìm lại người chơi
                if (this.trainingWaitTimer == 0 && this.trainingTargetUUID != null) {
                    // When the countdown reaches 0 on this tick, the trained player is targeted
                    // again immediately instead of waiting for the branch below.
                    net.minecraft.world.entity.player.Player p = this.m_9236_()
                            .m_46003_(this.trainingTargetUUID);
                    if (p != null)
                        this.m_6710_(p);
                }
            } else {
                net.minecraft.world.entity.player.Player p = null;
                if (this.trainingTargetUUID != null) {
                    p = this.m_9236_().m_46003_(this.trainingTargetUUID);
                }

                // End training if the player is gone, dead, or more than 35 blocks away
                if (p == null || !p.m_6084_() || p.m_20280_(this) > 1225.0) {
                    // The previous state is captured before resetTraining sets it to 0. A missing
                    // player ends training without any message. A present player is told; outside
                    // free practice (state 5) they also lose progress on quest slot 2.
                    int prevTrainingState = getTrainingState();
                    resetTraining();

                    if (p != null && p instanceof ServerPlayer sp) {
                        if (prevTrainingState == 5) {
                            sp.m_213846_(net.minecraft.network.chat.Component
                                    .m_237113_("§cHuấn luyện kết thúc (bạn đã đi quá xa hoặc kết thúc tự do)."));
                        } else {
                            sp.m_213846_(
                                    net.minecraft.network.chat.Component
                                            .m_237115_("message.nicelight.training.failed"));
                            // reset tiến độ
                            sp.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(q -> {
                                q.resetCurrentQuest(2);
                                QuestEventHandler.syncQuestData(sp, q);
                            });
                        }
                    }
                } else if (this.m_5448_() != p) {
                    // Otherwise the trained player is kept as target, overriding anything the
                    // goals picked.
                    this.m_6710_(p);
                }
            }
        } else if (this.bossId == 103 && getTrainingState() == 0) {
            // Outside training Boss 103 stays still and only serves the dialogue menu
            this.m_21051_(Attributes.f_22279_).m_22100_(0.0);
            this.m_21051_(Attributes.f_22277_).m_22100_(0.0);
        }

        if (this.hasTalked) {
            // Teleport back to spawn when falling too deep or rising too high
            if (this.spawnPosition != null) {
                // Example: with spawn at y 64, the boss is sent back below y 54 or above y 104.
                // Velocity is zeroed first, so it does not keep falling after the teleport.
                if (this.m_20186_() < this.spawnPosition.f_82480_ - 10.0
                        || this.m_20186_() > this.spawnPosition.f_82480_ + 40.0) {
                    this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                    this.m_6021_(this.spawnPosition.f_82479_, this.spawnPosition.f_82480_, this.spawnPosition.f_82481_);
                }
            }
            // A) Boss or target more than 35 blocks from spawn
            if (this.m_5448_() != null && this.m_5448_().m_6084_()) {
                if (this.spawnPosition != null) {
                    double dist = this.m_20238_(this.spawnPosition);
                    // Both the boss and its target are measured from spawnPosition, not from each
                    // other. Either one beyond 35 blocks (1225 is 35 squared) counts.
                    boolean tooFar = this.m_5448_().m_20238_(this.spawnPosition) > 1225.0;
                    if (dist > 1225.0 || tooFar) {
                        outOfCombatTimer++;
                        // More than 100 counted ticks calls resetBoss, which also zeroes this
                        // counter. resetBoss keeps hasTalked set, so a boss with no target keeps
                        // resetting every 101 ticks until its goals pick a target.
                        if (outOfCombatTimer > 100) {
                            resetBoss();
                        }
                    } else {
                        outOfCombatTimer = 0;
                    }
                }
            } else {
                // B) Không có ai mặt đối mặt
                outOfCombatTimer++;
                if (outOfCombatTimer > 100) { // 5 giây
                    resetBoss();
                }
            }
        }

        // Cập nhật HP Bar
        this.hpEvent.m_142711_(this.m_21223_() / this.m_21233_());
        // Example: 300 of 600 health shows half a red bar. The shield bar divides by the same max
        // health, so a shield equal to max health reads as full.
        float abs = this.m_6103_();
        this.shieldEvent.m_142711_(abs / this.m_21233_());

        // HP Bar tinh nhuệ cho Boss 103
        if (this.bossId == 103) {
            // NPC 103's health bar is visible only while training, and other NPCs keep theirs
            // hidden. Bosses keep whatever visibility their bar already has.
            this.hpEvent.m_8321_(this.getTrainingState() > 0);
        } else if (this.bossId > 100) {
            this.hpEvent.m_8321_(false);
        }

        // For bosses 1-40 the shield bar shows only once combat has started. Every other case
        // hides it. Phase transitions run either way.
        if (this.hasTalked && this.bossId <= 40) {
            this.shieldEvent.m_8321_(true);
        } else {
            this.shieldEvent.m_8321_(false);
        }
        // Runs every server tick for every id, whatever the bar branches above chose.
        processPhaseTransitions();

        // Ultimate skill every 160 ticks from phase 2 on
        if (this.hasTalked && this.m_5448_() != null && this.bossPhase >= 2 && this.f_19797_ % 160 == 0) {
            // Fires every 160 ticks in phase 2 while the boss has a target. Only ids 1 to 20 have
            // an animation here; ids 21 to 40 get ultimate effects only from the animation check
            // earlier in the tick. Example with nothing else triggering: effects fire at tick 160,
            // the 600-tick cooldown blocks the triggers at 320, 480 and 640, and the next effects
            // come at 800, while the animation itself plays every 160 ticks.
            String ultimateAnim = "";
            switch (this.bossId) {
                case 1:
                    ultimateAnim = "efn:biped/yamato/dmcyamato_judgementcut_just_mob";
                    break;
                case 2:
                    ultimateAnim = "efn:biped/hf_blade/skill/hf_blade_y";
                    break;
                case 3:
                    ultimateAnim = "efn:biped/hf_murasama/skill/hf_murasama_y";
                    break;
                case 4:
                    ultimateAnim = "wom:biped/combat/torment_airslam";
                    break;
                case 5:
                    ultimateAnim = "efn:biped/sekiro/kusabimaru/dragon_flash";
                    break;
                case 6:
                    ultimateAnim = "efn:biped/yamato/dmcyamato_rapidslash_mob";
                    break;
                case 7:
                    ultimateAnim = "efn:biped/nf_dual/nf_dual_skill";
                    break;
                case 8:
                    ultimateAnim = "efn:biped/scythe/scythe_scarlet_end";
                    break;
                case 9:
                    ultimateAnim = "efn:biped/yamato/dmcyamato_rapidslash_mob";
                    break;
                case 10:
                    ultimateAnim = "efn:biped/yamato/dmcyamato_judgementcut_just_mob";
                    break;
                case 11:
                    ultimateAnim = "efn:biped/ng_great/ng_great_chargeskill";
                    break;
                case 12:
                    ultimateAnim = "efn:biped/ng_great/ng_great_chargeskill";
                    break;
                case 13:
                    ultimateAnim = "wom:biped/combat/ruine_comet";
                    break;
                case 14:
                    ultimateAnim = "efn:biped/ng_greatsword/ng_great_charge1ing_mob";
                    break;
                case 15:
                    ultimateAnim = "efn:biped/yamato/dmcyamato_rapidslash_mob";
                    break;
                case 16:
                    ultimateAnim = "wom:biped/combat/ruine_chatiment";
                    break;
                case 17:
                    ultimateAnim = "efn:biped/ng_great/ng_great_chargeskill";
                    break;
                case 18:
                    ultimateAnim = "efn:biped/yamato/dmcyamato_judgementcut_just_mob";
                    break;
                case 19:
                    ultimateAnim = "efn:biped/sekiro/kusabimaru/dragon_flash";
                    break;
                case 20:
                    ultimateAnim = "efn:biped/nf_meen/nf_meen_charge_all_mob";
                    break;
            }
            if (!ultimateAnim.isEmpty()) {
                // The 100-tick effect and both particle bursts come with every periodic ultimate,
                // even when the shared cooldown holds back the larger effects.
                this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0, false, true));
                if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_, m_20185_(),
                            m_20186_() + 1.0, m_20189_(), 30, 0.8, 1.0, 0.8, 0.05);
                    serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, m_20185_(),
                            m_20186_() + 1.5, m_20189_(), 15, 0.5, 0.5, 0.5, 0.3);
                    triggerUltimateEffectsWithCooldown(serverLevel, ultimateAnim);
                }
                // The animation is started through the server's command dispatcher with this
                // entity as the source, so @s resolves to the boss.
                String cmd = "epicfight animator play @s " + ultimateAnim;
                this.m_9236_().m_7654_().m_129892_().m_230957_(this.m_20203_(), cmd);
            }
        }
    }

    /**
     * Starts combat once: NPC ids are ignored, and a second call does nothing. It pins
     * spawnPosition to where combat starts, targets the nearest player within 32 blocks if there
     * is one, passes max health to m_7911_ as resetBoss does, and plays an opening dash
     * (greatsword for boss 2, tachi for the rest).
     */
    public void becomeHostile() {
        if (this.bossId > 100)
            return;
        if (!this.hasTalked) {
            this.hasTalked = true;
            this.spawnPosition = this.m_20182_();
            var p = this.m_9236_().m_45930_(this, 32.0);
            if (p != null)
                this.m_6710_(p);
            this.m_7911_(this.m_21233_());
            // Opening dash animation
            if (this.bossId == 2) {
                executeAnim(m -> m.playAnimationSynchronized((AssetAccessor) Animations.GREATSWORD_DASH, 0F));
            } else {
                executeAnim(m -> m.playAnimationSynchronized((AssetAccessor) Animations.TACHI_DASH, 0F));
            }
        }
    }

    /**
     * Returns a boss to its starting numbers without ending combat: hasTalked stays set. Clearing
     * the contributors means only damage dealt after the reset counts toward death rewards. It is
     * called by the leash timer and after the boss kills a player.
     */
    public void resetBoss() {
        this.playersWhoDamaged.clear();
        this.m_21153_(this.m_21233_());
        this.m_7911_(this.m_21233_());
        this.bossPhase = 1;
        this.outOfCombatTimer = 0;
        this.hpEvent.m_6451_(BossEvent.BossBarColor.RED);
        this.shieldEvent.m_8321_(true);
        this.m_6710_(null);
        if (this.spawnPosition != null) {
            this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            this.m_6021_(this.spawnPosition.f_82479_, this.spawnPosition.f_82480_, this.spawnPosition.f_82481_);
        }
    }

    @SuppressWarnings("unused")
    private boolean isStuckInBlock() {
        net.minecraft.core.BlockPos pos = this.m_20183_();
        net.minecraft.world.level.block.state.BlockState state = this.m_9236_().m_8055_(pos);
        // Check if the block is solid at feet level OR the block above
        net.minecraft.world.level.block.state.BlockState stateAbove = this.m_9236_().m_8055_(pos.m_7494_());
        return state.m_280555_() || stateAbove.m_280555_();
    }

    /**
     * Runs the action only when the EpicFight capability is present and is a MobPatch. Otherwise
     * the animation request is dropped without any error.
     */
    public void executeAnim(java.util.function.Consumer<MobPatch<?>> action) {
        this.getCapability(EpicFightCapabilities.CAPABILITY_ENTITY).ifPresent(cap -> {
            if (cap instanceof MobPatch<?>) {
                action.accept((MobPatch<?>) cap);
            }
        });
    }

    /**
     * The due tick is the current tick plus the delay. For example, a task scheduled at tick 500
     * with delay 14 runs on the first server tick whose counter is 514 or more.
     */
    private void scheduleDelayed(int delayTicks, Runnable task) {
        this.delayedTasks.add(new java.util.AbstractMap.SimpleEntry<>(this.f_19797_ + delayTicks, task));
    }

    /**
     * Due tasks are collected first and run after the loop. A task that schedules another
     * therefore adds to the list outside the iteration, and tasks run in insertion order.
     */
    private void runDueDelayedTasks() {
        java.util.List<Runnable> due = new java.util.ArrayList<>();
        java.util.Iterator<Map.Entry<Integer, Runnable>> it = this.delayedTasks.iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Runnable> entry = it.next();
            if (entry.getKey() <= this.f_19797_) {
                due.add(entry.getValue());
                it.remove();
            }
        }
        due.forEach(Runnable::run);
    }

    /** Phase 2 once the boss is at half health or less; resetBoss puts it back to phase 1 and RED. */
    private void processPhaseTransitions() {
        // Example: with max health 600 the switch happens at 300 or less. The bossPhase == 1 check
        // makes it happen once per fight, until resetBoss.
        if (this.bossPhase == 1 && this.m_21223_() <= this.m_21233_() / 2) {
            this.bossPhase = 2;
            this.hpEvent.m_6451_(BossEvent.BossBarColor.YELLOW);
        }
    }

    /**
     * Server-side check for bosses with ids up to 40 once combat has started. It reads the
     * animation EpicFight is currently playing and, when its id matches a tracked ultimate, fires
     * effects through the shared cooldown, however that animation was started.
     */
    private void triggerJsonUltimateEffectsIfNeeded() {
        if (this.m_9236_().m_5776_() || !this.hasTalked || this.bossId > 40
                || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
        // Without an EpicFight patch, server animator or animation player there is nothing to
        // inspect, so the tick passes quietly.
        if (patch == null || patch.getServerAnimator() == null || patch.getServerAnimator().animationPlayer == null) {
            return;
        }

        String animationId = this.getCurrentEpicFightAnimationId(patch);
        if (animationId.isEmpty()) {
            return;
        }

        if (!isTrackedUltimateAnimation(animationId)) {
            return;
        }

        this.triggerUltimateEffectsWithCooldown(serverLevel, animationId);
    }

    /**
     * Returns the playing animation's registry id in lowercase, or an empty string when there is
     * no animation or no id, so callers can simply test isEmpty.
     */
    private String getCurrentEpicFightAnimationId(LivingEntityPatch<?> patch) {
        AssetAccessor<? extends DynamicAnimation> animation = patch.getServerAnimator().animationPlayer.getAnimation();
        if (animation == null || animation.registryName() == null) {
            return "";
        }
        return animation.registryName().toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches only with the right prefix plus a listed fragment. For example,
     * efn:biped/sekiro/kusabimaru/dragon_flash matches through dragon_flash, while the same
     * fragment under a wom: id would not.
     */
    private boolean isTrackedUltimateAnimation(String animationId) {
        return (animationId.startsWith("efn:") && isTrackedEfnUltimateAnimation(animationId))
                || (animationId.startsWith("wom:") && isTrackedWomUltimateAnimation(animationId));
    }

    /**
     * Uses substring tests, so suffixed variants such as the _mob ids used by the periodic
     * ultimate also match.
     */
    private boolean isTrackedEfnUltimateAnimation(String animationId) {
        return animationId.contains("dmcyamato_judgementcut_just")
                || animationId.contains("dmcyamato_rapidslash")
                || animationId.contains("dmcyamato_volcano")
                || animationId.contains("dmcyamato_helmbreaker")
                || animationId.contains("dragon_flash")
                || animationId.contains("scythe_scarlet_end")
                || animationId.contains("scythe_harvest")
                || animationId.contains("nf_dual_skill")
                || animationId.contains("nf_dual_stormatk")
                || animationId.contains("nf_shortsword_skill")
                || animationId.contains("nf_tachi_bloodlust")
                || animationId.contains("nf_sword_skill")
                || animationId.contains("nf_meen_charge_all")
                || animationId.contains("nf_meen_skill_max")
                || animationId.contains("ng_great_chargeskill")
                || animationId.contains("ng_great_charge1max")
                || animationId.contains("ng_great_charge1ing")
                || animationId.contains("ng_great_skill_clash")
                || animationId.contains("broadblade_executed")
                || animationId.contains("exsiliumgladius_aab")
                || animationId.contains("biped_stomp")
                || animationId.contains("hf_blade_y")
                || animationId.contains("hf_blade_air_y")
                || animationId.contains("hf_blade_dash_y_sp")
                || animationId.contains("hf_blade_zandatsu")
                || animationId.contains("hf_murasama_y")
                || animationId.contains("hf_murasama_air_y")
                || animationId.contains("hf_murasama_dash_y_sp")
                || animationId.contains("hf_murasama_zandatsu");
    }

    private boolean isTrackedWomUltimateAnimation(String animationId) {
        return animationId.contains("torment_airslam")
                || animationId.contains("torment_charged_attack")
                || animationId.contains("ruine_comet")
                || animationId.contains("ruine_chatiment")
                || animationId.contains("solar_quemadura")
                || animationId.contains("solar_horno")
                || animationId.contains("solar_obscuridad_dinamita")
                || animationId.contains("solar_obscuridad_impacto")
                || animationId.contains("moonless_fullmoon")
                || animationId.contains("moonless_crescent")
                || animationId.contains("moonless_rewinder")
                || animationId.contains("moonless_bypass")
                || animationId.contains("agony_buster_release")
                || animationId.contains("agony_sky_dive")
                || animationId.contains("agony_rising_eagle")
                || animationId.contains("antitheus_ascended_blackhole")
                || animationId.contains("antitheus_ascended_deathfall");
    }

    /**
     * The cooldown is taken before triggerUltimateEffects checks for an audience. An ultimate with
     * no player nearby still uses up the 600 ticks.
     */
    private void triggerUltimateEffectsWithCooldown(ServerLevel serverLevel, String ultimateAnim) {
        if (this.ultimateEffectCooldown > 0) {
            return;
        }

        this.lastUltimateEffectAnimation = ultimateAnim;
        this.ultimateEffectCooldown = ULTIMATE_EFFECT_COOLDOWN_TICKS;
        this.triggerUltimateEffects(serverLevel, ultimateAnim);
    }

    /**
     * Centres on the target if there is one, otherwise on the boss. Slam-type animations get
     * longer darkness (50 ticks instead of 28) and a louder, lower roar. Each boss id then adds
     * its own burst. Whether triggerSlamUltimate, with its lightning and damage, runs depends on
     * bossId rather than on isSlamUltimate, so a non-slam animation can still bring lightning.
     */
    private void triggerUltimateEffects(ServerLevel serverLevel, String ultimateAnim) {
        LivingEntity target = this.m_5448_();
        Vec3 impactPos = target != null ? target.m_20182_() : this.m_20182_();
        boolean slam = isSlamUltimate(ultimateAnim);

        // With no counted player within 32 blocks of the impact point, there is no darkness, roar,
        // particles, lightning or damage.
        if (!hasNearbyUltimateAudience(serverLevel, impactPos)) {
            return;
        }

        applyUltimateDarkness(serverLevel, impactPos, slam ? 50 : 28);
        playNightmareStalkerRoar(serverLevel, impactPos, slam ? 1.8f : 1.25f, slam ? 0.72f : 0.92f);

        // Every id from 1 to 40 has a case. Ids that share a burst are grouped, and the slam cases
        // differ only in particle and bolt count.
        switch (this.bossId) {
            case 1:
            case 10:
            case 18:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 70, 1.4, 0.8, 1.4, 0.25);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.3, impactPos.f_82481_, 34, 0.7, 0.5, 0.7, 0.12);
                break;
            case 2:
            case 3:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 65, 1.0, 0.6, 1.0, 0.18);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, m_20185_(), m_20186_() + 1.4,
                        m_20189_(), 38, 0.8, 0.4, 0.8, 0.35);
                break;
            case 4:
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123745_, 3);
                break;
            case 5:
            case 19:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 6, 1.0, 0.3, 1.0, 0.0);
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123796_, 2);
                break;
            case 6:
            case 9:
            case 15:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123765_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.2, impactPos.f_82481_, 45, 1.2, 0.5, 1.2, 0.08);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 36, 1.0, 0.4, 1.0, 0.25);
                break;
            case 7:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, impactPos.f_82479_,
                        impactPos.f_82480_ + 0.6, impactPos.f_82481_, 80, 1.5, 0.3, 1.5, 0.18);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 8, 1.3, 0.4, 1.3, 0.0);
                break;
            case 8:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 85, 1.1, 0.7, 1.1, 0.06);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.4, impactPos.f_82481_, 44, 0.9, 0.6, 0.9, 0.08);
                break;
            case 11:
            case 12:
            case 14:
            case 17:
            case 20:
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123813_, 4);
                break;
            case 13:
            case 16:
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123746_, 3);
                break;
            case 21:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 80, 1.2, 0.7, 1.2, 0.12);
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123797_, 3);
                break;
            case 22:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.2, impactPos.f_82481_, 95, 1.4, 0.7, 1.4, 0.22);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.4, impactPos.f_82481_, 40, 0.8, 0.5, 0.8, 0.14);
                break;
            case 23:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 12, 1.7, 0.4, 1.7, 0.0);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, impactPos.f_82479_,
                        impactPos.f_82480_ + 0.5, impactPos.f_82481_, 95, 1.7, 0.3, 1.7, 0.2);
                break;
            case 24:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123756_, impactPos.f_82479_,
                        impactPos.f_82480_ + 0.8, impactPos.f_82481_, 34, 1.2, 0.8, 1.2, 0.12);
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123744_, 2);
                break;
            case 25:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 85, 1.3, 0.6, 1.3, 0.35);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 10, 1.4, 0.4, 1.4, 0.0);
                break;
            case 26:
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123813_, 4);
                break;
            case 27:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 80, 1.1, 0.7, 1.1, 0.05);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.3, impactPos.f_82481_, 42, 0.8, 0.6, 0.8, 0.08);
                break;
            case 28:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123765_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 70, 1.3, 0.5, 1.3, 0.08);
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_175830_, 2);
                break;
            case 29:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 90, 1.4, 0.8, 1.4, 0.28);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.3, impactPos.f_82481_, 45, 0.9, 0.5, 0.9, 0.1);
                break;
            case 30:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123809_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 85, 1.2, 0.7, 1.2, 0.2);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.4, impactPos.f_82481_, 40, 0.8, 0.6, 0.8, 0.08);
                break;
            case 31:
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123797_, 4);
                break;
            case 32:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 70, 1.0, 0.6, 1.0, 0.06);
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123796_, 2);
                break;
            case 33:
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123745_, 4);
                break;
            case 34:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123771_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.3, impactPos.f_82481_, 70, 1.0, 0.7, 1.0, 0.09);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_235898_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 35, 0.9, 0.5, 0.9, 0.05);
                break;
            case 35:
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123745_, 5);
                break;
            case 36:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 70, 1.2, 0.5, 1.2, 0.3);
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123746_, 3);
                break;
            case 37:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 95, 1.5, 0.8, 1.5, 0.32);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.2, impactPos.f_82481_, 12, 1.6, 0.4, 1.6, 0.0);
                break;
            case 38:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.2, impactPos.f_82481_, 95, 1.2, 0.8, 1.2, 0.06);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 55, 1.0, 0.5, 1.0, 0.12);
                break;
            case 39:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, impactPos.f_82479_,
                        impactPos.f_82480_ + 0.5, impactPos.f_82481_, 90, 1.5, 0.3, 1.5, 0.2);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123766_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 12, 1.5, 0.4, 1.5, 0.0);
                break;
            case 40:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.2, impactPos.f_82481_, 110, 1.5, 0.9, 1.5, 0.06);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.1, impactPos.f_82481_, 110, 1.7, 0.8, 1.7, 0.3);
                triggerSlamUltimate(serverLevel, impactPos, net.minecraft.core.particles.ParticleTypes.f_123747_, 5);
                break;
            default:
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, impactPos.f_82479_,
                        impactPos.f_82480_ + 1.0, impactPos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                break;
        }
    }

    /**
     * Example: wom:biped/combat/torment_airslam counts as a slam, while
     * efn:biped/hf_blade/skill/hf_blade_y does not.
     */
    private boolean isSlamUltimate(String ultimateAnim) {
        String anim = ultimateAnim.toLowerCase(Locale.ROOT);
        return anim.contains("airslam")
                || anim.contains("comet")
                || anim.contains("chatiment")
                || anim.contains("chargeskill")
                || anim.contains("charge1ing")
                || anim.contains("charge_all")
                || anim.contains("dragon_flash");
    }

    /**
     * Runs in two stages. First an immediate burst, lightningCount visual bolts and one damage
     * pass at impactPos. Then, 14 ticks later, a second burst, one bolt fewer (at least one) and
     * another roar at the target's new position, or at the old point if there is no target.
     * Example: count 3 gives 3 bolts, then 2; count 1 gives 1, then 1. Only the first stage deals
     * damage.
     */
    private void triggerSlamUltimate(ServerLevel serverLevel, Vec3 impactPos,
            net.minecraft.core.particles.ParticleOptions particle,
            int lightningCount) {
        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, impactPos.f_82479_,
                impactPos.f_82480_ + 1.0, impactPos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.m_8767_(particle, impactPos.f_82479_, impactPos.f_82480_ + 0.35, impactPos.f_82481_, 90, 1.4, 0.35,
                1.4, 0.18);
        spawnVisualLightning(serverLevel, impactPos, lightningCount);
        applyUltimateLightningDamage(serverLevel, impactPos);

        // The delayed stage runs from the boss's own tick, 14 ticks from now. The check inside
        // drops it if the boss died or changed level in the meantime.
        this.scheduleDelayed(14, () -> {
            if (!this.m_6084_() || this.m_9236_() != serverLevel) {
                return;
            }
            LivingEntity delayedTarget = this.m_5448_();
            // The second stage follows the target's current position, so a player who ran away is
            // still hit by the visuals.
            Vec3 delayedPos = delayedTarget != null ? delayedTarget.m_20182_() : impactPos;
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123813_, delayedPos.f_82479_,
                    delayedPos.f_82480_ + 0.35, delayedPos.f_82481_, 5, 0.8, 0.2, 0.8, 0.02);
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, delayedPos.f_82479_,
                    delayedPos.f_82480_ + 1.0, delayedPos.f_82481_, 70, 1.1, 0.7, 1.1, 0.2);
            spawnVisualLightning(serverLevel, delayedPos, Math.max(1, lightningCount - 1));
            playNightmareStalkerRoar(serverLevel, delayedPos, 1.55f, 0.62f);
        });
    }

    /**
     * Inflating a zero-size box by 32 gives a cube 64 blocks wide centred on the point. Players
     * for which m_5833_ is true do not count.
     */
    private boolean hasNearbyUltimateAudience(ServerLevel serverLevel, Vec3 center) {
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(center, center)
                .m_82400_(ULTIMATE_EFFECT_AUDIENCE_RANGE);
        return !serverLevel.m_6443_(ServerPlayer.class, area, player -> !player.m_5833_()).isEmpty();
    }

    /**
     * Each qualifying player takes a flat 4.0 from the boss's m_269425_ source. Creative players
     * (m_7500_) and players for which m_5833_ is true are skipped.
     */
    private void applyUltimateLightningDamage(ServerLevel serverLevel, Vec3 center) {
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(center, center)
                .m_82377_(ULTIMATE_LIGHTNING_DAMAGE_XZ_RANGE, ULTIMATE_LIGHTNING_DAMAGE_Y_RANGE,
                        ULTIMATE_LIGHTNING_DAMAGE_XZ_RANGE);
        for (ServerPlayer player : serverLevel.m_45976_(ServerPlayer.class, area)) {
            if (player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
                player.m_6469_(this.m_269291_().m_269425_(), 4.0f);
            }
        }
    }

    /**
     * Each bolt lands at a random offset between -1.5 and just under 1.5 blocks on X and Z from
     * the centre, at the centre's height.
     */
    private void spawnVisualLightning(ServerLevel serverLevel, Vec3 center, int count) {
        for (int i = 0; i < count; i++) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
            if (bolt != null) {
                double offsetX = (this.f_19796_.m_188500_() - 0.5) * 3.0;
                double offsetZ = (this.f_19796_.m_188500_() - 0.5) * 3.0;
                bolt.m_6027_(center.f_82479_ + offsetX, center.f_82480_, center.f_82481_ + offsetZ);
                bolt.m_20874_(true); // Visual only
                serverLevel.m_7967_(bolt);
            }
        }
    }

    /**
     * Affects every player in a 48 by 24 by 48 box, creative players included. Each gets the
     * effect for durationTicks and a zoom packet lasting durationTicks + 20, capped at 80: 50
     * gives 70 and 28 gives 48.
     */
    private void applyUltimateDarkness(ServerLevel serverLevel, Vec3 center, int durationTicks) {
        AABB area = new AABB(center, center).m_82377_(24.0, 12.0, 24.0);
        for (ServerPlayer player : serverLevel.m_45976_(ServerPlayer.class, area)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, durationTicks, 0, false, false, false));
            NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new NiceLight.ZoomPacket(Math.min(80, durationTicks + 20)));
        }
    }

    /**
     * The roar comes from the born_in_chaos_v1 namespace. When the lookup returns null, nothing
     * plays.
     */
    private void playNightmareStalkerRoar(ServerLevel serverLevel, Vec3 pos, float volume, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("born_in_chaos_v1",
                "nightmare_stalker_roar"));
        if (sound != null) {
            serverLevel.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.HOSTILE, volume,
                    pitch);
        }
    }

    /**
     * Both dodge types require an expired cooldown, the server side, a living boss, an attack
     * outside the piercing list and, when an EpicFight patch exists, a boss that is not in an
     * inaction state. A boss without a patch counts as free to dodge.
     */
    private boolean canUseReactiveDodge(DamageSource source) {
        if (this.dodgeCooldown > 0 || this.m_9236_().m_5776_() || !this.m_6084_()) {
            return false;
        }
        if (isAntiDodgePiercingAttack(source)) {
            return false;
        }

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(this, LivingEntityPatch.class);
        return patch == null || !patch.getEntityState().inaction();
    }

    /**
     * Only EpicFight damage sources with a named animation are checked; every other source returns
     * false and stays dodgeable. Both spellings of the impaling id are listed, and matching is by
     * substring of the lowercased id.
     */
    private boolean isAntiDodgePiercingAttack(DamageSource source) {
        if (!(source instanceof EpicFightDamageSource epicFightSource)
                || epicFightSource.getAnimation() == null
                || epicFightSource.getAnimation().registryName() == null) {
            return false;
        }

        String animationId = epicFightSource.getAnimation().registryName().toString().toLowerCase(Locale.ROOT);
        return animationId.contains("heartpiercer")
                || animationId.contains("sharp_stab")
                || animationId.contains("impailing_thrust")
                || animationId.contains("impaling_thrust")
                || animationId.contains("piercing_fang")
                || animationId.contains("spearing_strike");
    }

    /**
     * The direction is boss to attacker, flattened to the ground. When the two overlap, it falls
     * back to the reverse of the boss's flattened look direction, then to +Z, before being
     * normalised. Only velocity is set; the ground covered follows from that speed.
     */
    private void pushAttackerBackFiveBlocks(Entity attacker) {
        Vec3 pushDir = attacker.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0, 0.0, 1.0);
        if (pushDir.m_82556_() < 0.0001) {
            pushDir = this.m_20154_().m_82542_(-1.0, 0.0, -1.0);
        }
        if (pushDir.m_82556_() < 0.0001) {
            pushDir = new Vec3(0.0, 0.0, 1.0);
        }
        pushDir = pushDir.m_82541_();

        attacker.m_20334_(
                pushDir.f_82479_ * COMBO_BREAKER_PUSH_STRENGTH,
                Math.max(attacker.m_20184_().f_82480_, COMBO_BREAKER_PUSH_UPWARD),
                pushDir.f_82481_ * COMBO_BREAKER_PUSH_STRENGTH);
        attacker.f_19864_ = true;
    }

    /**
     * Damage rules for NPC 103. In state 5 it takes nothing. In the other states except 3, hits
     * apply normally but may never leave health at 1 or less: at 5 health, a 4.5 hit would leave
     * 0.5, so health is set to 1 and the hit is refused. State 3 uses the same clamp, always
     * returns false, and counts hits from the trained player.
     */
    private boolean handleTrainingHurt(DamageSource source, float amount) {
        if (this.getTrainingState() == 5) {
            // Trạng thái thực hành (Chỉ là minh họa, không chết)
            if (source.m_7639_() instanceof Player sp) {
                sp.m_213846_(net.minecraft.network.chat.Component.m_237113_("§aĐánh trúng NPC Kaelen!"));
            }
            return false; // Không bao giờ chết
        }

        // Boss 103 never drops below 1 HP
        if (this.getTrainingState() != 3) {
            // Không ở trong cuộc luyện tập thì cấm giết
            if (this.m_21223_() - amount <= 1.0f) {
                this.m_21153_(1.0f);
                if (source.m_7639_() instanceof net.minecraft.world.entity.player.Player) {
                    this.m_5496_(net.minecraft.sounds.SoundEvents.f_12346_, 1.0F, 1.2F);
                }
                return false;
            }
            return super.m_6469_(source, amount);
        } else {
            // State 3: attack practice, count hits from the trained player
            if (this.m_21223_() - amount <= 1.0f) {
                this.m_21153_(1.0f);
            } else {
                super.m_6469_(source, amount);
            }

            // Only hits whose source entity is the stored trained player count. Other players'
            // hits still hurt but do not advance the count.
            if (source.m_7639_() instanceof Player sp && sp.m_20148_().equals(this.trainingTargetUUID)) {
                this.trainingCount++;
                sp.m_213846_(net.minecraft.network.chat.Component
                        .m_237110_("message.nicelight.training.attack_hit", this.trainingCount, ATTACK_TRAINING_HIT_GOAL));

                // On completion the NPC resets much like resetTraining, but keeps
                // trainingTargetUUID so the reward can still find the player. The skill book and
                // skill are granted through server commands that use the player's name. Then quest
                // slot 2 is completed and advanced, and once it reaches its limit the tracked NPC
                // becomes 4.
                if (this.trainingCount >= ATTACK_TRAINING_HIT_GOAL) {
                    // Training done -> reset and return to spawn
                    this.setTrainingState(0);
                    this.m_6710_(null);
                    this.m_6703_(null);
                    this.m_6598_(null);
                    this.hasTalked = false;
                    this.f_19804_.m_135381_(IN_COMBAT, false);

                    this.m_21153_(this.m_21233_());

                    if (this.spawnPosition != null) {
                        this.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
                        this.m_6021_(this.spawnPosition.f_82479_, this.spawnPosition.f_82480_,
                                this.spawnPosition.f_82481_);
                    }

                    if (this.trainingTargetUUID != null) {
                        net.minecraft.world.entity.player.Player p = this.m_9236_()
                                .m_46003_(this.trainingTargetUUID);
                        if (p instanceof net.minecraft.server.level.ServerPlayer spp) {
                            spp.m_213846_(net.minecraft.network.chat.Component
                                    .m_237115_("message.nicelight.training.attack_complete"));

                            // Cấp thẻ Kỹ Năng Sword Master
                            spp.m_20194_().m_129892_().m_230957_(spp.m_20194_().m_129893_(), "give "
                                    + spp.m_7755_().getString() + " epicfight:skillbook{skill:\"epicfight:swordmaster\"}");
                            spp.m_20194_().m_129892_().m_230957_(spp.m_20194_().m_129893_(),
                                    "epicfight skill add " + spp.m_7755_().getString() + " epicfight:swordmaster");
                            spp.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                                    "§a[Hệ Thống] Bạn đã nhận được Sách Kỹ Năng Bậc Thầy Kiếm Thuật (Sword Master)!"));

                            // Complete quest 2 step and sync
                            spp.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(q -> {
                                QuestManager.completeQuest(spp, 2, q.getProgress(2));
                                q.advanceProgress(2);
                                if (q.getProgress(2) >= QuestManager.getQuestLimit(2)) {
                                    q.setTrackedNpc(4);
                                }
                                QuestEventHandler.syncQuestData(spp, q);
                            });
                        }
                    }
                }
            }
            // Returns false even when damage was applied above.
            return false;
        }
    }

    /**
     * Damage gate for every id, with its checks in a fixed order: record the contributor, NPC
     * immunity, NPC 103's training rules, immunity before talking, immunity to other bosses,
     * retaliation, sources without an entity and tagged sources, boss 14's shield, the random
     * dodge for 21 to 40, the combo breaker, and only then the inherited damage call.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Contributors are recorded before any immunity check, so even a refused hit counts toward
        // rewards.
        if (!this.m_9236_().m_5776_() && amount > 0.0f) {
            Entity attacker = source.m_7639_();
            if (attacker instanceof ServerPlayer sp) {
                this.playersWhoDamaged.add(sp.m_20148_());
            } else if (attacker instanceof net.minecraft.world.entity.projectile.Projectile projectile
                    && projectile.m_19749_() instanceof ServerPlayer projectilePlayer) {
                this.playersWhoDamaged.add(projectilePlayer.m_20148_());
            }
        }

        if (this.bossId > 100 && this.bossId != 103)
            return false;

        // Xử lý luyện tập hoặc chưa nói chuyện
        if (this.bossId == 103) {
            return handleTrainingHurt(source, amount);
        }

        if (!this.hasTalked) {
            return false;
        }

        if (source.m_7639_() instanceof BossEntity)
            return false;

        // Nếu bị tấn công bởi thực thể (người chơi hoặc mob) thì đánh trả ngay
        if (!this.m_9236_().m_5776_() && source.m_7639_() instanceof LivingEntity attacker) {
            // Retargeting happens before the source checks below, so even a hit refused further
            // down turns the boss toward its attacker.
            if (this.bossId <= 40 && this.m_5448_() != attacker && attacker.m_6084_()) {
                this.m_6710_((LivingEntity) attacker);
            }
        }

        // Sources without an entity are refused unless tagged f_268738_. Sources tagged f_268524_
        // are always refused, with a sound when a player caused them.
        if (source.m_7639_() == null && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) {
            return false;
        }
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_)) {
            if (source.m_7639_() instanceof net.minecraft.world.entity.player.Player player) {
                this.m_5496_(net.minecraft.sounds.SoundEvents.f_12346_, 1.0F, 1.2F);
            }
            return false;
        }

        // Boss 14 takes no player damage while not vulnerable
        if (this.bossId == 14 && !this.boss14Vulnerable && source.m_7639_() instanceof Player) {
            if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123809_, this.m_20185_(),
                        this.m_20186_() + 1.0, this.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
            }
            this.m_5496_(net.minecraft.sounds.SoundEvents.f_12346_, 1.0F, 1.2F);
            return false;
        }

        // Make Bosses 21-40 smart: Chance to step back completely negating damage
        if (this.bossId >= 21 && this.bossId <= 40 && canUseReactiveDodge(source) && source.m_7639_() instanceof LivingEntity) {
            // A 20% chance per qualifying hit: the hit is negated and one of four dodge animations
            // plays at random. The 30-tick cooldown also stops the combo breaker below until it
            // runs out.
            if (this.f_19796_.m_188501_() < 0.2f) { // 20% chance to block/step back
                this.dodgeCooldown = 30; // 1.5 seconds cooldown
                String[] dodges = {
                        "epicfight:biped/skill/step_backward",
                        "epicfight:biped/skill/step_left",
                        "epicfight:biped/skill/step_right",
                        "epicfight:biped/skill/roll_backward"
                };
                String chosenDodge = dodges[this.f_19796_.m_188503_(dodges.length)];

                if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    // Hiệu ứng bóng mờ
                    serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, this.m_20185_(),
                            this.m_20186_() + 1.0, this.m_20189_(), 15, 0.5, 0.5, 0.5, 0.1);
                    this.m_5496_(net.minecraft.sounds.SoundEvents.f_12317_, 1.0F, 1.5F);

                    // Run dodge animation
                    String cmd = "epicfight animator play @s " + chosenDodge;
                    this.m_9236_().m_7654_().m_129892_().m_230957_(this.m_20203_(), cmd);
                }
                return false;
            }
        }

        // Logic Né Đòn Liên Tục (Combo Breaker)
        float finalAmount = amount;
        if (canUseReactiveDodge(source) && source.m_7639_() instanceof LivingEntity) {
            // Example with no dodge cooldown: hits at ticks 100, 120 and 140 count 1, 2 and 3, so
            // the third deals 0. A gap of 30 ticks or more restarts the count at 1. After a break,
            // the 20-tick cooldown makes canUseReactiveDodge refuse, so those hits are neither
            // counted nor dodged.
            if (this.f_19797_ - this.lastHitTick < 30) { // Trúng đòn trong 1.5s
                this.consecutiveHits++;
            } else {
                this.consecutiveHits = 1;
            }
            this.lastHitTick = this.f_19797_;

            // Nếu dính 3 đòn liên tiếp -> Dash xả đòn
            if (this.consecutiveHits >= 3) {
                finalAmount = 0.0f; // Bỏ qua sát thương của đòn thứ 3
                this.dodgeCooldown = 20; // 1 giây hồi
                this.consecutiveHits = 0;

                String[] dodges = {
                        "epicfight:biped/skill/step_backward",
                        "epicfight:biped/skill/step_left",
                        "epicfight:biped/skill/step_right",
                        "epicfight:biped/skill/roll_backward"
                };
                String chosenDodge = dodges[this.f_19796_.m_188503_(dodges.length)];
                if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                    serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, this.m_20185_(),
                            this.m_20186_() + 1.0, this.m_20189_(), 15, 0.5, 0.5, 0.5, 0.1);
                    this.m_5496_(net.minecraft.sounds.SoundEvents.f_12317_, 1.0F, 1.5F);

                    final net.minecraft.world.entity.Entity attackerEntity = source.m_7639_();
                    if (attackerEntity != null) {
                        // The push waits 6 ticks and only happens if both the attacker and the
                        // boss are still alive when it runs.
                        this.scheduleDelayed(6, () -> {
                                    if (attackerEntity.m_6084_() && this.m_6084_()) {
                                        pushAttackerBackFiveBlocks(attackerEntity);
                                    }
                                });
                    }
                }

                // Play EF dodge/roll animation for push effect!
                String cmd = "epicfight animator play " + this.m_20149_() + " " + chosenDodge;
                // Unlike the random dodge, this command sits outside the ServerLevel check and
                // names the boss through m_20149_ rather than @s.
                this.m_9236_().m_7654_().m_129892_().m_230957_(
                        this.m_20203_().m_81325_(4).m_81324_(), cmd);
            }
        }

        // A negated third hit still reaches the inherited method, with 0 damage.
        return super.m_6469_(source, finalAmount);
    }

    /**
     * Death handling on the server. It picks reward receivers, applies per-player and world kill
     * caps, runs the inherited death, then announces the death, restores the monolith, drops the
     * key and sends first-kill titles. NPC 103 counts as boss 23 for kill caps and rewards.
     */
    @Override
    public void m_6667_(DamageSource source) {
        int effectiveId = this.bossId;
        if (this.bossId == 103)
            effectiveId = 23;

        // Boss Death Boss Logic & Data Storing (Server Side)
        if (!this.m_9236_().m_5776_()) {
            java.util.Set<net.minecraft.server.level.ServerPlayer> contributors = new java.util.HashSet<>();
            net.minecraft.server.level.ServerLevel serverLevel = (net.minecraft.server.level.ServerLevel) this
                    .m_9236_();
            // 120 squared: receivers must be in this level and within 120 blocks of the boss.
            double rewardRangeSqr = 120.0D * 120.0D;

            // Damagers are resolved by UUID through the server's player list, so a player who has
            // left is skipped.
            for (java.util.UUID uuid : this.playersWhoDamaged) {
                net.minecraft.server.level.ServerPlayer damagedPlayer = serverLevel.m_7654_()
                        .m_6846_()
                        .m_11259_(uuid);
                if (damagedPlayer != null && damagedPlayer.m_9236_() == this.m_9236_()
                        && this.m_20280_(damagedPlayer) <= rewardRangeSqr) {
                    contributors.add(damagedPlayer);
                }
            }

            // The killing blow counts even if a reset cleared that player's earlier hits. A
            // projectile counts for the player who owns it.
            Entity sourceEntity = source.m_7639_();
            if (sourceEntity instanceof net.minecraft.server.level.ServerPlayer sourcePlayer
                    && sourcePlayer.m_9236_() == this.m_9236_()
                    && this.m_20280_(sourcePlayer) <= rewardRangeSqr) {
                contributors.add(sourcePlayer);
            } else if (sourceEntity instanceof net.minecraft.world.entity.projectile.Projectile projectile
                    && projectile.m_19749_() instanceof net.minecraft.server.level.ServerPlayer projectilePlayer
                    && projectilePlayer.m_9236_() == this.m_9236_()
                    && this.m_20280_(projectilePlayer) <= rewardRangeSqr) {
                contributors.add(projectilePlayer);
            }

            // With no qualifying damager, the nearest player within 120 blocks is credited
            // instead.
            if (contributors.isEmpty()) {
                net.minecraft.world.entity.player.Player nearest = this.m_9236_().m_45930_(this, 120.0D);
                if (nearest instanceof net.minecraft.server.level.ServerPlayer nearestPlayer
                        && this.m_20280_(nearestPlayer) <= rewardRangeSqr) {
                    contributors.add(nearestPlayer);
                }
            }

            if (!contributors.isEmpty()) {
                boolean anyPlayerReceivedLoot = false;
                for (net.minecraft.server.level.ServerPlayer player : contributors) {
                    net.minecraft.nbt.CompoundTag playerData = player.getPersistentData();
                    String killKey = "NiceLight_BossKills_" + effectiveId;
                    int currentKills = playerData.m_128451_(killKey);

                    // Each player keeps a persistent count per effective id. Kills 1 and 2 give
                    // rewards, later ones only a message, and the count grows every time. Example:
                    // a third kill reads 2, sends the message, and stores 3.
                    if (currentKills < 2) {
                        anyPlayerReceivedLoot = true;
                        giveBossRewardsToPlayer(player, effectiveId);
                    } else {
                        player.m_213846_(
                                net.minecraft.network.chat.Component
                                        .m_237113_(
                                                "§c[Hệ Thống] §fBạn đã nhận đủ giới hạn 2 lần quà từ Boss này!"));
                    }

                    playerData.m_128405_(killKey, currentKills + 1);
                }
                // The key drops if at least one receiver got rewards from this kill.
                this.dropsLoot = anyPlayerReceivedLoot;
            } else {
                // Without any receiver, the world-wide count decides: the first two kills of an id
                // drop the key, later ones do not, and every kill is counted.
                BossDeathSavedData data = BossDeathSavedData.get((net.minecraft.server.level.ServerLevel) this.m_9236_());
                int currentKills = data.getKillCount(effectiveId);

                if (currentKills < 2) {
                    this.dropsLoot = true;
                } else {
                    this.dropsLoot = false;
                }

                data.incrementKillCount(effectiveId);
            }
        }

        // The inherited death runs after dropsLoot is decided. The key drop below reads it.
        super.m_6667_(source);

        if (!this.m_9236_().m_5776_()) {
            // Uses the raw bossId, so NPC 103 gets the default death line even though it is
            // counted as 23 above.
            String translationKey = getDeathSpeechKey(this.bossId);
            net.minecraft.network.chat.Component message = net.minecraft.network.chat.Component
                    .m_237113_("§6[" + this.m_5446_().getString() + "] §f")
                    .m_7220_(net.minecraft.network.chat.Component.m_237115_(translationKey));
            // Sent to every player in this level, not only those nearby.
            this.m_9236_().m_6907_().forEach(p -> p.m_213846_(message));

            // Particle to signify death
            ((net.minecraft.server.level.ServerLevel) this.m_9236_()).m_8767_(
                    net.minecraft.core.particles.ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.0,
                    this.m_20189_(), 100, 1.0, 2.0, 1.0, 0.1);

            // Monolith and key settings come from this entity's persistent data, which this class
            // only reads.
            net.minecraft.nbt.CompoundTag data = this.getPersistentData();

            // Respawn Custom Monolith Block/Entity ngoài trời
            if (data.m_128441_("MonolithPos") && data.m_128441_("MonolithId")) {
                net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.m_122022_(data.m_128454_("MonolithPos"));
                String monolithIdStr = data.m_128461_("MonolithId");

                net.minecraft.resources.ResourceLocation res;
                // An id whose first colon comes after at least one character is split there, so
                // foo:bar gives namespace foo. Anything else, such as stone, goes whole into the
                // minecraft namespace.
                int idx = monolithIdStr.indexOf(':');
                if (idx > 0) {
                    res = new net.minecraft.resources.ResourceLocation(monolithIdStr.substring(0, idx),
                            monolithIdStr.substring(idx + 1));
                } else {
                    res = new net.minecraft.resources.ResourceLocation("minecraft", monolithIdStr);
                }

                boolean isEntity = data.m_128471_("MonolithIsEntity");

                if (isEntity) {
                    net.minecraft.world.entity.EntityType<?> type = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES
                            .getValue(res);
                    if (type != null) {
                        net.minecraft.world.entity.Entity monolith = type.m_20615_(this.m_9236_());
                        if (monolith != null) {
                            monolith.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
                            this.m_9236_().m_7967_(monolith);
                        }
                    }
                } else {
                    net.minecraft.world.level.block.Block block = net.minecraftforge.registries.ForgeRegistries.BLOCKS
                            .getValue(res);
                    if (block != null && block != net.minecraft.world.level.block.Blocks.f_50016_) {
                        this.m_9236_().m_46597_(pos, block.m_49966_());
                    }
                }
                ((net.minecraft.server.level.ServerLevel) this.m_9236_()).m_8767_(
                        net.minecraft.core.particles.ParticleTypes.f_123760_, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 50, 0.5, 0.5, 0.5, 0.1);
            }

            // ---- Drop key item if configured: ----
            if (this.dropsLoot && data.m_128441_("DropKey")) {
                String dropKeyStr = data.m_128461_("DropKey");
                net.minecraft.resources.ResourceLocation keyRes;
                int idx2 = dropKeyStr.indexOf(':');
                if (idx2 > 0) {
                    keyRes = new net.minecraft.resources.ResourceLocation(dropKeyStr.substring(0, idx2),
                            dropKeyStr.substring(idx2 + 1));
                } else {
                    keyRes = new net.minecraft.resources.ResourceLocation("minecraft", dropKeyStr);
                }

                net.minecraft.world.item.Item keyItem = net.minecraftforge.registries.ForgeRegistries.ITEMS
                        .getValue(keyRes);
                if (keyItem != null) {
                    this.m_19983_(new net.minecraft.world.item.ItemStack(keyItem, 1));
                }
            }

            // ---- One-time kill message and title for nearby players ----
            java.util.List<net.minecraft.world.entity.player.Player> nearbyPlayers = this.m_9236_()
                    .m_45976_(
                            net.minecraft.world.entity.player.Player.class,
                            this.m_20191_().m_82400_(50.0D));
            // Covers players within 50 blocks of the boss's bounding box, whether or not they
            // fought.
            for (net.minecraft.world.entity.player.Player p : nearbyPlayers) {
                net.minecraft.nbt.CompoundTag playerData = p.getPersistentData();
                String consumeKey = "HasConsumedStaminaBoss_" + this.bossId;

                // A one-time display per player and raw bossId. The flag is set before anything is
                // sent, so later kills of the same id show nothing, independently of the reward
                // cap above. Titles fade in over 10 ticks, stay 60 and fade out over 20.
                if (!playerData.m_128471_(consumeKey)) {
                    playerData.m_128379_(consumeKey, true);

                    // Send Chat Success Message
                    String bossName = this.m_5446_().getString();
                    p.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "§a[Hệ Thống] §fBạn đã tiêu diệt " + bossName + " và nhận được §dĐá U Uất§f!"), false);
                    NiceLight.CHANNEL.send(
                            PacketDistributor.PLAYER.with(
                                    () -> (net.minecraft.server.level.ServerPlayer) p),
                            new NiceLight.ZoomPacket(80));
                    if (p instanceof net.minecraft.server.level.ServerPlayer sp) {
                        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                                net.minecraft.network.chat.Component
                                        .m_237115_("title.nicelight.legend_slain")));
                        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                                net.minecraft.network.chat.Component
                                        .m_237110_("subtitle.nicelight.boss_slain", bossName)));
                        sp.f_8906_.m_9829_(
                                new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(10, 60, 20));
                    }
                    // Play sounds at the player's position
                    p.m_9236_().m_5594_(null, p.m_20183_(),
                            net.minecraft.sounds.SoundEvents.f_12496_, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F,
                            0.5F);
                    p.m_9236_().m_5594_(null, p.m_20183_(),
                            net.minecraft.sounds.SoundEvents.f_11891_, net.minecraft.sounds.SoundSource.PLAYERS, 0.5F,
                            0.8F);
                }
            }
        }
    }

    /**
     * After killing a player, the boss sends its kill line to that player and fully resets.
     */
    @Override
    public void m_5993_(Entity killed, int score, DamageSource source) {
        super.m_5993_(killed, score, source);
        if (!this.m_9236_().m_5776_() && killed instanceof net.minecraft.world.entity.player.Player p) {
            String translationKey = getKillSpeechKey(this.bossId);
            net.minecraft.network.chat.Component message = net.minecraft.network.chat.Component
                    .m_237113_("§6[" + this.m_5446_().getString() + "] §f")
                    .m_7220_(net.minecraft.network.chat.Component.m_237115_(translationKey));
            p.m_213846_(message);

            // Boss resets after killing a player
            this.resetBoss();
        }
    }

    /**
     * Ids 1 to 40 map to numbered keys, so 7 gives dialogue.nicelight.boss_death.7. Zero, negative
     * and NPC ids use the default key, and getKillSpeechKey follows the same rule.
     */
    private String getDeathSpeechKey(int id) {
        if (id < 1 || id > 40)
            return "dialogue.nicelight.boss_death.default";
        return "dialogue.nicelight.boss_death." + id;
    }

    private String getKillSpeechKey(int id) {
        if (id < 1 || id > 40)
            return "dialogue.nicelight.boss_kill.default";
        return "dialogue.nicelight.boss_kill." + id;
    }

    /**
     * Client-only. It is called from the client branches of the tick and the interaction handler.
     */
    @OnlyIn(Dist.CLIENT)
    private void openStoryScreen() {
        net.minecraft.client.Minecraft.m_91087_().m_91152_(new com.daldania.nicelight.BossStoryScreen(this));
    }

    /**
     * Only ids up to 40 and 103 hand the player to the two bars; the paired override below removes
     * them under the same condition.
     */
    @Override
    public void m_6457_(net.minecraft.server.level.ServerPlayer player) {
        super.m_6457_(player);
        if (this.bossId <= 40 || this.bossId == 103) {
            this.hpEvent.m_6543_(player);
            this.shieldEvent.m_6543_(player);
        }
    }

    @Override
    public void m_6452_(net.minecraft.server.level.ServerPlayer player) {
        super.m_6452_(player);
        if (this.bossId <= 40 || this.bossId == 103) {
            this.hpEvent.m_6539_(player);
            this.shieldEvent.m_6539_(player);
        }
    }

    /**
     * Target guard. Null is always accepted, so resets can always clear. A non-null target is
     * refused for NPC ids, except NPC 103 while training. The two overrides below apply the same
     * rule.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Block setting combat targets for NPCs and Boss 103 if NOT training
        if (target != null && this.bossId > 100) {
            if (this.bossId == 103 && this.getTrainingState() == 0)
                return;
            if (this.bossId != 103)
                return;
        }
        super.m_6710_(target);
    }

    @Override
    public void m_6703_(@Nullable LivingEntity livingEntity) {
        if (livingEntity != null && this.bossId > 100) {
            if (this.bossId == 103 && this.getTrainingState() == 0)
                return;
            if (this.bossId != 103)
                return;
        }
        super.m_6703_(livingEntity);
    }

    @Override
    public void m_6598_(@Nullable net.minecraft.world.entity.player.Player player) {
        if (player != null && this.bossId > 100) {
            if (this.bossId == 103 && this.getTrainingState() == 0)
                return;
            if (this.bossId != 103)
                return;
        }
        super.m_6598_(player);
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // Boss 103 does not attack outside training
        if (this.bossId == 103 && this.getTrainingState() == 0)
            return false;
        return super.m_7327_(entity);
    }

    private void dropCustomItem(String itemId, int count) {
        String[] parts = itemId.split(":");
        net.minecraft.world.item.Item item = ForgeRegistries.ITEMS
                .getValue(new ResourceLocation(parts[0], parts[1]));
        if (item != null && item != Items.f_41852_) {
            net.minecraft.world.entity.item.ItemEntity drop = this.m_19983_(new ItemStack(item, count));
            if (drop != null) {
                drop.m_149678_();
                drop.m_20331_(true);
            }
        }
    }

    /**
     * Ids 1 to 40, including 23 for NPC 103, get their own stone from DA_U_UATS at index id - 1,
     * the shared DA_U_UAT and the listed extras. Any other id gets only the shared stone.
     * Everything goes to the player through ItemHandlerHelper rather than dropping on the ground.
     */
    private void giveBossRewardsToPlayer(net.minecraft.server.level.ServerPlayer player, int effectiveId) {
        if (effectiveId >= 1 && effectiveId <= 40) {
            ItemStack daUuatX = new ItemStack(ItemRegistry.DA_U_UATS[effectiveId - 1].get(), 1);
            ItemHandlerHelper.giveItemToPlayer(player, daUuatX);

            ItemStack daUuat = new ItemStack(ItemRegistry.DA_U_UAT.get(), 1);
            ItemHandlerHelper.giveItemToPlayer(player, daUuat);

            switch (effectiveId) {
                case 1 -> {
                    giveCustomItemToPlayer(player, "ba_bt:land_monolith_key", 2);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                }
                case 2 -> {
                    giveCustomItemToPlayer(player, "ba_bt:ocean_monolith_key", 2);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 1);
                }
                case 3 -> {
                    giveCustomItemToPlayer(player, "ba_bt:ocean_monolith_key", 2);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 1);
                }
                case 4 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 1);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 1);
                }
                case 5 -> {
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 2);
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 1);
                }
                case 6 -> {
                    giveCustomItemToPlayer(player, "efn:deepdark_heart", 2);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 1);
                }
                case 7 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 1);
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 1);
                }
                case 8 -> {
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 1);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                }
                case 9 -> {
                    giveCustomItemToPlayer(player, "efn:deepdark_heart", 1);
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 2);
                }
                case 10 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 1);
                }
                case 11 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 2);
                    giveCustomItemToPlayer(player, "efn:deepdark_heart", 1);
                }
                case 12 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 2);
                }
                case 13 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 2);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 1);
                }
                case 14 -> {
                    giveCustomItemToPlayer(player, "efn:deepdark_heart", 2);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 2);
                }
                case 15 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 2);
                }
                case 16 -> {
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 3);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                }
                case 17 -> {
                    giveCustomItemToPlayer(player, "efn:deepdark_heart", 3);
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 2);
                }
                case 18 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 3);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 3);
                }
                case 19 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 3);
                    giveCustomItemToPlayer(player, "efn:deepdark_heart", 3);
                }
                case 20 -> {
                    giveCustomItemToPlayer(player, "ba_bt:end_monolith_key", 2);
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 5);
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 3);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 4);
                }
                case 21 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 1);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 1);
                }
                case 22 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 1);
                    giveCustomItemToPlayer(player, "minecraft:netherite_scrap", 1);
                }
                case 23 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 1);
                }
                case 24 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 2);
                    giveCustomItemToPlayer(player, "minecraft:netherite_scrap", 2);
                }
                case 25 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 2);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 2);
                }
                case 26 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 2);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 1);
                }
                case 27 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 3);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 2);
                }
                case 28 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 3);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 1);
                }
                case 29 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 3);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 3);
                }
                case 30 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 3);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 2);
                }
                case 31 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 4);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 3);
                }
                case 32 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 4);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 2);
                }
                case 33 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 4);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 4);
                }
                case 34 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 4);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 3);
                }
                case 35 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 5);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 4);
                }
                case 36 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 5);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 3);
                }
                case 37 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 5);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 5);
                }
                case 38 -> {
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 5);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 4);
                }
                case 39 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 6);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 6);
                }
                case 40 -> {
                    giveCustomItemToPlayer(player, "levelhearts:heart_container", 10);
                    giveCustomItemToPlayer(player, "minecraft:nether_star", 10);
                    giveCustomItemToPlayer(player, "fantasy_armor:moon_crystal", 10);
                    giveCustomItemToPlayer(player, "minecraft:netherite_block", 10);
                    giveCustomItemToPlayer(player, "minecraft:dragon_egg", 1);
                }
                default -> {
                }
            }
        } else {
            ItemStack daUuat = new ItemStack(ItemRegistry.DA_U_UAT.get(), 1);
            ItemHandlerHelper.giveItemToPlayer(player, daUuat);
        }
    }

    /**
     * Items whose lookup returns null or Items.f_41852_ are skipped, so an unknown id in the
     * reward table gives nothing instead of failing.
     */
    private void giveCustomItemToPlayer(net.minecraft.server.level.ServerPlayer player, String itemId, int count) {
        String[] parts = itemId.split(":");
        net.minecraft.world.item.Item item = ForgeRegistries.ITEMS
                .getValue(new ResourceLocation(parts[0], parts[1]));
        if (item != null && item != Items.f_41852_) {
            ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(item, count));
        }
    }

    /**
     * NPC ids return height times 1.6 plus 0.5, so a height of 1.8 gives 3.38. Bosses use the
     * inherited value.
     */
    @Override
    public float m_278726_() {
        if (this.bossId > 100) {
            return this.m_20206_() * 1.6f + 0.5f;
        }
        return super.m_278726_();
    }

    /**
     * NPC names are copied with m_6881_ before BOLD is added. Because the constructor builds the
     * bar names from this method, NPC bar names are bold too.
     */
    @Override
    public net.minecraft.network.chat.Component m_5446_() {
        net.minecraft.network.chat.Component name = super.m_5446_();
        if (this.bossId > 100) {
            return name.m_6881_().m_130940_(net.minecraft.ChatFormatting.BOLD);
        }
        return name;
    }

    /**
     * World-wide kill counter per boss id. The death handler uses it only when no player receiver
     * was found.
     */
    public static class BossDeathSavedData extends SavedData {
        private final Map<Integer, Integer> killCounts = new HashMap<>();

        public static BossDeathSavedData load(CompoundTag tag) {
            BossDeathSavedData data = new BossDeathSavedData();
            // Keys are boss ids stored as text. A key that does not parse is skipped instead of
            // failing the whole load.
            CompoundTag counts = tag.m_128469_("KillCounts");
            for (String key : counts.m_128431_()) {
                try {
                    int bossId = Integer.parseInt(key);
                    int count = counts.m_128451_(key);
                    data.killCounts.put(bossId, count);
                } catch (NumberFormatException ignored) {
                }
            }
            return data;
        }

        /**
         * Writes every entry under KillCounts, the layout load reads back.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag counts = new CompoundTag();
            for (Map.Entry<Integer, Integer> entry : killCounts.entrySet()) {
                counts.m_128405_(String.valueOf(entry.getKey()), entry.getValue());
            }
            tag.m_128365_("KillCounts", counts);
            return tag;
        }

        public static BossDeathSavedData get(net.minecraft.server.level.ServerLevel level) {
            // The level passed in is only used to reach the server. The data comes from the
            // storage of the server's m_129783_() level under nicelight_boss_deaths, so every
            // level shares one record, created empty the first time.
            return level.m_7654_().m_129783_().m_8895_()
                    .m_164861_(BossDeathSavedData::load, BossDeathSavedData::new, "nicelight_boss_deaths");
        }

        public int getKillCount(int bossId) {
            return killCounts.getOrDefault(bossId, 0);
        }

        /**
         * Flags the record through m_77762_ after each change.
         */
        public void incrementKillCount(int bossId) {
            killCounts.put(bossId, getKillCount(bossId) + 1);
            this.m_77762_();
        }
    }
}
