/*
 * Drives the quest system end to end through a hosted server and its client: NPC dialogues, the
 * quest board, the intro, Kaelen's trainings and the dragon quest. Each test starts a Host, logs a
 * player in, then acts through interactions, clicks on rendered text and channel packets. It
 * checks the server's PlayerQuestData and, where sync matters, the client player's copy too. The
 * helpers share MC and the GuiGraphics lists standinDrawn and standinPlaced, so a screen is
 * rendered before it is read or clicked. Every test stops its host in finally, and tests that load
 * Epic Fight remove it again afterwards.
 */
package com.daldania.nicelight;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.client.ClientNpcMarkerData;
import com.daldania.nicelight.client.DragonEggScreen;
import com.daldania.nicelight.client.QuestBoardScreen;
import com.daldania.nicelight.network.QuestActionPacket;
import com.daldania.nicelight.network.QuestBoardActionPacket;
import com.daldania.nicelight.network.SelectDragonPacket;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestEventHandler;
import com.daldania.nicelight.quest.VoidIntroDialogueScreen;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.EpicFight;
import standin.Host;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

class QuestJobsTest {
    /**
     * The one client instance for all tests; its f_91080_ is read as the open screen and its
     * f_91074_ as the client player whose quest copy is compared with the server's.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Throws AssertionError when the player has no quest capability, so the test fails at the
     * lookup instead of with a later NullPointerException.
     */
    private static PlayerQuestData data(Player p) {
        return p.getCapability(PlayerQuestProvider.PLAYER_QUEST).orElseThrow(AssertionError::new);
    }

    /**
     * Builds the type registered as nicelight:npc_<n> (n=4 gives nicelight:npc_4) and casts it to
     * BossEntity, so every npc type used here must produce a BossEntity or the cast fails. It
     * places the NPC two blocks along x from near, at the same y and z, then adds it to the level.
     */
    private static BossEntity npc(Level level, int n, Entity near) {
        BossEntity npc = (BossEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nicelight", "npc_" + n)).m_20615_(level);
        npc.m_6034_(near.m_20185_() + 2, near.m_20186_(), near.m_20189_());
        level.m_7967_(npc);
        return npc;
    }

    /** Renders the open screen and returns everything it drew, wrapped lines joined. */
    private static String drawn() {
        // Cleared first so the result holds only this frame's text, not text left over from
        // earlier renders.
        GuiGraphics.standinDrawn.clear();
        MC.standinRender();
        return String.join("", GuiGraphics.standinDrawn);
    }

    /** Renders the open screen and clicks the middle of the nth drawn text ending with the given text. */
    private static void click(String text, int nth) {
        // Cleared so that skip(nth) counts only placements from this frame.
        GuiGraphics.standinPlaced.clear();
        MC.standinRender();
        // Matching on endsWith lets formatted or prefixed labels still match, and nth counts from
        // 0; with nth 1 the second matching button is clicked, for example the second row's track
        // button.
        GuiGraphics.Placed at = GuiGraphics.standinPlaced.stream().filter(d -> d.text().endsWith(text)).skip(nth)
                .findFirst().orElseThrow(() -> new AssertionError("not drawn: " + text));
        // Clicks at the horizontal centre of the label, using half its width as MC.f_91062_
        // measures it, one pixel below its top, with mouse button 0.
        MC.f_91080_.standinClick(at.x() + MC.f_91062_.m_92895_(at.text()) / 2.0, at.y() + 1, 0);
    }

    private static void click(String text) {
        click(text, 0);
    }

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private static int count(Player p, String id) {
        return p.m_150109_().m_18947_(item(id));
    }

    /**
     * Matches on a substring so a translation key inside a longer message still counts.
     */
    private static boolean received(ServerPlayer p, String text) {
        return p.standinReceived.stream().anyMatch(c -> c.getString().contains(text));
    }

    /** Boss 103's hit on the player, as the host's combat delivers it. */
    private static void hit(ServerPlayer p, BossEntity boss) {
        // The 4 points go through the player's normal hurt path from a source tied to the boss,
        // which is how the training code sees each hit; the training tests still expect full
        // health afterwards.
        p.m_6469_(p.m_269291_().m_269333_(boss), 4f);
    }

    /** Epic Fight present (its mod id loaded, its patches attached to new entities) or absent again. */
    private static void epicFight(boolean present) {
        // Loading must come before Host.start and login so the new player gets its Epic Fight
        // patch; removing the mod id afterwards keeps it from leaking into later tests.
        if (present) {
            EpicFight.load();
        } else {
            ModList.get().standinRemove("epicfight");
        }
    }

    /** An Epic Fight skill cast by the player. */
    private static void cast(ServerPlayer p, String skill) {
        // Needs the player to have been created while Epic Fight was loaded, because the patch
        // comes from getEntityPatch; the event carries only a skill container named by the given
        // id.
        EpicFightCapabilities.getEntityPatch(p, ServerPlayerPatch.class).getEventListener().standinTrigger(
                PlayerEventListener.EventType.SKILL_CAST_EVENT, new SkillCastEvent(new SkillContainer(new Skill(new ResourceLocation(skill)))));
    }

    @Test
    void N9_quests() {
        // Marking the hub as already spawned at hub keeps login from building it, so the test
        // controls where the hub is.
        Host host = Host.start();
        BlockPos hub = new BlockPos(40, 64, 40);
        NpcSpawnSavedData saved = NpcSpawnSavedData.get(host.overworld());
        saved.setSpawned(true);
        saved.setSpawnPos(hub);
        ServerPlayer p = host.login("Questor", 0);
        try {
            // The first NPC marker sits at the hub plus (15, 8, 56), which is (55, 72, 96) for
            // this hub.
            assertEquals(hub.m_7918_(15, 8, 56), ClientNpcMarkerData.getNpcPos(0));
            // One tick lets the login sync reach the client before client data is read.
            host.tick(1);
            PlayerQuestData server = data(p), client = data(MC.f_91074_);
            server.setUnlocked(4, true);
            server.setProgress(4, 1); // boss quest 1 accepted

            // npc_4 (quest 3): opening unlocks it; its first step needs items the player lacks.
            BossEntity npc4 = npc(host.overworld(), 4, p);
            host.tick(1);
            host.interact(p, npc4, InteractionHand.MAIN_HAND);
            assertTrue(drawn().contains("dialogue.nicelight.npc3.main_dialogue.0"));
            assertTrue(server.isUnlocked(3) && client.isUnlocked(3));
            assertEquals(0, server.getProgress(3));
            assertTrue(received(p, "dialogue.nicelight.quest.not_finished"));
            assertEquals(1, client.getProgress(4));
            // Two continues, then back, reach the options; forge_weapon must open a smithing menu
            // and close the dialogue screen.
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.back");
            click("dialogue.nicelight.option.forge_weapon");
            assertInstanceOf(SmithingMenu.class, p.f_36096_);
            assertNull(MC.f_91080_);

            // Handing the token of boss 1 to npc_5 completes boss quest 1 with its rewards; another token does nothing.
            BossEntity nyx = npc(host.overworld(), 5, p);
            // A token for another boss leaves progress at 1 and the item in hand.
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("nicelight:da_u_uat_2")));
            p.m_36157_(nyx, InteractionHand.MAIN_HAND);
            assertEquals(1, server.getProgress(4));
            assertEquals(1, count(p, "nicelight:da_u_uat_2"));
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("nicelight:da_u_uat_1")));
            p.m_36157_(nyx, InteractionHand.MAIN_HAND);
            assertEquals(3, server.getProgress(4));
            assertEquals(3, client.getProgress(4));
            assertEquals(0, count(p, "nicelight:da_u_uat_1"));
            assertEquals(5, count(p, "minecraft:emerald"));
            assertEquals(1, count(p, "nicelight:boss_2_waystone"));

            // Quest board on J: rows for quest 3, quest 4 and the End portal. Quest 3 shows ready once the client's
            // inventory (following the server's) holds its 32 steel ingots.
            ResourceLocation steel = new ResourceLocation("magistuarmory", "steel_ingot");
            // Registers the steel ingot only when no other test has done so in this JVM, since a
            // second registration of the same id is not attempted.
            if (!ForgeRegistries.ITEMS.containsKey(steel)) ForgeRegistries.ITEMS.register(steel, new Item(new Item.Properties()));
            MC.standinPressKey(GLFW.GLFW_KEY_J);
            assertInstanceOf(QuestBoardScreen.class, MC.f_91080_);
            // The ready tag is missing before the ingots arrive; after the server inventory gets
            // 32 and one tick passes, the client's render shows it.
            assertFalse(drawn().contains("npc_4§rnicelight.quest_board.ready_tag"));
            p.m_150109_().m_36054_(new ItemStack(item("magistuarmory:steel_ingot"), 32));
            host.tick(1);
            assertTrue(drawn().contains("npc_4§rnicelight.quest_board.ready_tag"));
            // The second track button makes npc 4 the tracked one on server and client alike.
            click("nicelight.quest_board.track", 1);
            assertEquals(4, server.getTrackedNpc());
            assertEquals(4, client.getTrackedNpc());
            GuiGraphics.standinDrawn.clear();
            // The HUD then draws the tracked quest's name with the bold and yellow format codes.
            MC.standinRenderHud();
            assertTrue(GuiGraphics.standinDrawn.contains("§l§edialogue.nicelight.npc4.quest_names.3"));
            click("nicelight.quest_board.untrack");
            // -1 is the value for no tracked NPC.
            assertEquals(-1, server.getTrackedNpc());
            click("nicelight.quest_board.abandon", 1);
            assertTrue(server.isAbandoned(4) && client.isAbandoned(4));
            click("nicelight.quest_board.accept_again");
            assertFalse(server.isAbandoned(4) || client.isAbandoned(4));
            click("Reset");
            assertTrue(received(p, "gui.nicelight.quest.reset_success"));
        } finally {
            host.stop();
            // Marker data is static client state, so it is cleared to keep the next test from
            // seeing this hub's markers.
            ClientNpcMarkerData.clear();
        }
    }

    @Test
    void N10_intro() {
        Host host = Host.start();
        ServerPlayer p = host.login("Newcomer", 0);
        try {
            // A new player starts with this effect and the intro screen open; it ends only after
            // the four replies in this order.
            assertTrue(p.m_21023_(MobEffects.f_19610_));
            assertInstanceOf(VoidIntroDialogueScreen.class, MC.f_91080_);
            for (String reply : new String[] {"intro.2.text", "intro.4.text", "intro.6.text", "intro.finish"})
                click(reply);
            assertNull(MC.f_91080_);
            assertTrue(data(p).hasSeenMeliaIntro());
            assertFalse(p.m_21023_(MobEffects.f_19610_));

            // Logging in again must not reopen the intro or reapply the effect, because the seen
            // flag is kept.
            host.logout(p);
            p = host.login("Newcomer", 0);
            assertNull(MC.f_91080_);
            assertTrue(data(p).hasSeenMeliaIntro());
            assertFalse(p.m_21023_(MobEffects.f_19610_));
        } finally {
            host.stop();
        }
    }

    @Test
    void N11_training() {
        // Loaded before the host starts so the trainee gets an Epic Fight patch for the cast
        // calls.
        epicFight(true);
        Host host = Host.start();
        ServerPlayer p = host.login("Trainee", 0);
        try {
            p.m_150109_().m_6211_(); // Kaelen talks only to a bare-handed player
            BossEntity kaelen = npc(host.overworld(), 3, p);
            host.tick(1);
            data(p).setProgress(2, 3);
            QuestEventHandler.syncQuestData(p, data(p));
            host.interact(p, kaelen, InteractionHand.MAIN_HAND);
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.accept_training");
            assertEquals(4, data(p).getProgress(2));
            assertEquals(2, kaelen.getTrainingState());

            // Guard training: blocked hits and guard casts count, an unblocked hit resets the streak.
            p.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42740_));
            // With the shield raised the next three hits are blocked; m_5810_ then lowers it, so
            // the fourth hit lands unblocked and resets trainingCount to 0.
            p.m_6672_(InteractionHand.OFF_HAND);
            for (int i = 0; i < 3; i++) hit(p, kaelen);
            p.m_5810_();
            hit(p, kaelen);
            assertEquals(0, kaelen.trainingCount);
            p.m_6672_(InteractionHand.OFF_HAND);
            // Six blocked hits and the first guard cast make seven counted events and progress
            // stays 4; the second guard makes eight, moves it to 5, ends training with state 0,
            // and health is still 20.
            for (int i = 0; i < 6; i++) hit(p, kaelen);
            cast(p, "epicfight:roll"); // a dodge does not count in guard training
            cast(p, "epicfight:guard");
            assertEquals(4, data(p).getProgress(2));
            cast(p, "epicfight:guard");
            assertEquals(5, data(p).getProgress(2));
            assertEquals(0, kaelen.getTrainingState());
            assertEquals(20f, p.m_21223_());

            // Talking again (bare-handed, once his 10-tick dialogue cooldown is over) hands in the lesson (its reward)
            // and starts attack practice.
            p.m_5810_();
            // The empty off hand makes the player bare-handed again, and ten ticks let Kaelen's
            // dialogue cooldown pass.
            p.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            host.tick(10);
            host.interact(p, kaelen, InteractionHand.MAIN_HAND);
            assertEquals(1, count(p, "nicelight:entermie"));
            assertEquals(2, count(p, "nicelight:da_u_uat"));
            assertEquals(7, data(p).getProgress(2));
            assertEquals(3, kaelen.getTrainingState());

            // Walking away fails it and rewinds the quest to the lesson's start.
            p.m_6034_(p.m_20185_() + 50, p.m_20186_(), p.m_20189_());
            host.tick(102);
            assertEquals(0, kaelen.getTrainingState());
            assertEquals(6, data(p).getProgress(2));
            assertTrue(received(p, "message.nicelight.training.failed"));
        } finally {
            host.stop();
            epicFight(false);
        }
    }

    @Test
    void N12_dragonQuest() {
        // Registers the other mod's eggs, whistle and staff only when missing, so the rewards can
        // be counted.
        for (String id : new String[] {"nightfury_egg", "lightfury_egg", "dragon_whistle", "rattlestaff"})
            if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation("bookofdragons", id)))
                ForgeRegistries.ITEMS.register(new ResourceLocation("bookofdragons", id), new Item(new Item.Properties()));
        ResourceLocation fury = new ResourceLocation("bookofdragons", "nightfury");
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(fury))
            ForgeRegistries.ENTITY_TYPES.register(fury, EntityType.Builder.<Zombie>m_20704_(Zombie::new, MobCategory.CREATURE).m_20712_("nightfury"));
        Host host = Host.start();
        ServerPlayer p = host.login("Rider", 0);
        try {
            host.tick(1);
            // The egg choice at another step gives nothing.
            MC.m_91152_(new DragonEggScreen(1));
            click("Night Fury");
            assertEquals(0, count(p, "bookofdragons:nightfury_egg"));

            BossEntity orion = npc(host.overworld(), 2, p);
            host.tick(1);
            host.interact(p, orion, InteractionHand.MAIN_HAND);
            assertEquals(2, data(p).getProgress(1));
            // A dragon the screen does not offer gives nothing, though its egg exists.
            NiceLight.CHANNEL.sendToServer(new SelectDragonPacket(1, "bookofdragons:lightfury"));
            assertEquals(0, count(p, "bookofdragons:lightfury_egg"));
            assertEquals(2, data(p).getProgress(1));
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.select_dragon");
            assertInstanceOf(DragonEggScreen.class, MC.f_91080_);
            click("Night Fury");
            assertNull(MC.f_91080_);
            for (String id : new String[] {"bookofdragons:nightfury_egg", "bookofdragons:dragon_whistle", "bookofdragons:rattlestaff", "nicelight:entermie"})
                assertEquals(1, count(p, id), id);
            assertEquals(3, data(p).getProgress(1));
            assertEquals(3, data(MC.f_91074_).getProgress(1));

            Entity dragon = ForgeRegistries.ENTITY_TYPES.getValue(fury).m_20615_(host.overworld());
            host.overworld().m_7967_(dragon);
            // At step 7, mounting the dragon moves the line to 8.
            data(p).setProgress(1, 7);
            p.m_20329_(dragon);
            assertEquals(8, data(p).getProgress(1));

            data(p).setProgress(1, 10);
            // Each pass moves the player 99 blocks and ticks once, stopping as soon as progress
            // leaves 10 or after 100 passes.
            for (int i = 0; i < 100 && data(p).getProgress(1) == 10; i++) {
                p.m_6034_(p.m_20185_() + 99, p.m_20186_(), p.m_20189_());
                host.tick(1);
            }
            assertEquals(11, data(p).getProgress(1));
            // 71 counted moves of 99 give 7029 blocks, because the first ridden tick only records
            // the start.
            assertEquals(71 * 99, data(p).getDragonRiddenDistance()); // the first tick of the ride only sets the start
        } finally {
            host.stop();
        }
    }

    @Test
    void questBoardActionsFollowTheQuestState() {
        Host host = Host.start();
        ServerPlayer p = host.login("Boarder", 0);
        try {
            PlayerQuestData d = data(p);
            d.setProgress(0, 5);
            d.setProgress(1, 12);
            int[][] actions = {{0, 0}, {1, 1}, {1, 2}, {10, 2}, {11, 3}, {0, 1}, {0, 2}};
            for (int[] a : actions) NiceLight.CHANNEL.sendToServer(new QuestBoardActionPacket(a[0], a[1]));
            assertEquals(3, d.getProgress(0)); // reset rewinds to the start of the current quest
            assertFalse(d.isAbandoned(1)); // a finished line can be neither abandoned nor tracked
            assertTrue(d.isAbandoned(0));
            assertEquals(10, d.getTrackedNpc()); // abandoned quest 0 was not tracked; index 11 was ignored
            assertEquals(10, data(MC.f_91074_).getTrackedNpc());
        } finally {
            host.stop();
        }
    }

    @Test
    void npc5UnlocksOnlyAfterBothTrainings() {
        Host host = Host.start();
        ServerPlayer p = host.login("Hopeful", 0);
        try {
            PlayerQuestData d = data(p);
            d.setProgress(1, 3);
            NiceLight.CHANNEL.sendToServer(new QuestActionPacket(105, 4));
            assertTrue(received(p, "dialogue.nicelight.npc4.training_required.orion"));
            d.setProgress(1, 2);
            d.setProgress(2, 12);
            NiceLight.CHANNEL.sendToServer(new QuestActionPacket(105, 4));
            assertTrue(received(p, "dialogue.nicelight.npc4.training_required.kaelen"));
            assertFalse(d.isUnlocked(4));
            d.setProgress(1, 3);
            // The request is sent twice once both trainings count, yet the player holds one boss 1
            // waystone, so a repeat gives no second reward.
            NiceLight.CHANNEL.sendToServer(new QuestActionPacket(105, 4));
            NiceLight.CHANNEL.sendToServer(new QuestActionPacket(105, 4));
            assertTrue(d.isUnlocked(4) && data(MC.f_91074_).isUnlocked(4));
            assertEquals(1, count(p, "nicelight:boss_1_waystone"));
        } finally {
            host.stop();
        }
    }

    @Test
    void freePracticeIsHeldForOneTraineeAndEndsAfterTenHits() {
        Host host = Host.start();
        ServerPlayer p = host.login("Sparrer", 0), rival = host.login("Rival", 0);
        try {
            p.m_150109_().m_6211_(); // Kaelen talks only to a bare-handed player
            BossEntity kaelen = npc(host.overworld(), 3, p);
            host.tick(1);
            // The rival stands three blocks from Kaelen while state 5, free practice, is held for
            // the rival's UUID.
            rival.m_6034_(kaelen.m_20185_(), kaelen.m_20186_(), kaelen.m_20189_() + 3);
            kaelen.setTrainingState(5);
            kaelen.trainingTargetUUID = rival.m_20148_();
            data(p).setProgress(2, 12);
            QuestEventHandler.syncQuestData(p, data(p));
            // On the first try the rival is near, so the player is told who holds Kaelen; the
            // rival then moves 40 blocks off, and after ten ticks the second try takes the hold
            // over.
            for (int attempt = 0; attempt < 2; attempt++) {
                if (attempt == 1) host.tick(10); // Kaelen's dialogue cooldown; the far rival's hold lapses
                host.interact(p, kaelen, InteractionHand.MAIN_HAND);
                click("Huấn luyện");
                click("Sẵn sàng"); // the first click only shows the rest of the line
                click("Sẵn sàng");
                assertNull(MC.f_91080_);
                rival.m_6034_(rival.m_20185_() + 40, rival.m_20186_(), rival.m_20189_());
            }
            assertTrue(received(p, "Rival"));
            assertEquals(p.m_20148_(), kaelen.trainingTargetUUID);
            assertEquals(5, kaelen.getTrainingState());
            // Ten hits end free practice with state 0 and the player's health unchanged.
            for (int i = 0; i < 10; i++) hit(p, kaelen);
            assertEquals(20f, p.m_21223_());
            assertEquals(0, kaelen.getTrainingState());
        } finally {
            host.stop();
        }
    }

    @Test
    void dodgeTrainingCountsDodgeAndGuardCasts() {
        epicFight(true);
        Host host = Host.start();
        ServerPlayer p = host.login("Dodger", 0);
        try {
            BossEntity kaelen = npc(host.overworld(), 3, p);
            data(p).setProgress(2, 9);
            NiceLight.CHANNEL.sendToServer(new QuestActionPacket(103, 0));
            assertEquals(4, kaelen.getTrainingState());
            // Only the exact skill id counts, so step2 leaves trainingCount at 0.
            cast(p, "epicfight:step2"); // a numbered step is no dodge
            assertEquals(0, kaelen.trainingCount);
            cast(p, "epicfight:step");
            cast(p, "epicfight:guard");
            for (int i = 0; i < 8; i++) cast(p, "epicfight:roll");
            assertEquals(11, data(p).getProgress(2));
            assertEquals(0, kaelen.getTrainingState());
        } finally {
            host.stop();
            epicFight(false);
        }
    }
}
