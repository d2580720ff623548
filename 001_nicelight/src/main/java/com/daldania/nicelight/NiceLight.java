/*
 * Sets up the mod at load time: the constructor loads the configuration, hands the mod event bus
 * to the item, boss, structure and sound registries, and registers fourteen network packets and
 * three setup listeners. Later setup events bind renderers and attribute sets to the 40 boss and
 * 10 NPC entity types. On the game event bus, the instance adds the /nicelight commands, blocks
 * player-on-player attacks while PVP is off, and carries saved player tags over when a player
 * entity is replaced. Two small packets travel through the shared CHANNEL: one turns a boss
 * hostile on the server, the other starts a timed field-of-view zoom on the client.
 */
package com.daldania.nicelight;

import com.daldania.nicelight.network.AreaNotificationPacket;
import com.daldania.nicelight.network.FinishIntroDialoguePacket;
import com.daldania.nicelight.network.NpcMarkerSyncPacket;
import com.daldania.nicelight.network.OpenIntroDialoguePacket;
import com.daldania.nicelight.network.OpenTradePacket;
import com.daldania.nicelight.network.PerformTradePacket;
import com.daldania.nicelight.network.QuestActionPacket;
import com.daldania.nicelight.network.QuestBoardActionPacket;
import com.daldania.nicelight.network.QuestSyncPacket;
import com.daldania.nicelight.network.SelectDragonPacket;
import com.daldania.nicelight.network.TrackerSyncPacket;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Built once by the mod loader; the constructor does all wiring, and the handlers below run only
 * after it has registered them on both buses.
 */
@Mod("nicelight")
public class NiceLight {
    public static final String MOD_ID = "nicelight";
    /**
     * Kept only in memory, so it starts false every time the class loads; the pvp subcommands
     * change it and onLivingAttack reads it.
     */
    public static boolean pvpEnabled = false; // Trạng thái PVP, mặc định là TẮT.

    /**
     * Both acceptance predicates below compare against this exact string, so the two sides only
     * connect when their values are identical.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The one channel shared by every packet in the mod; the packets are told apart only by the
     * ids assigned in the constructor.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * The configuration is loaded before the registries receive the bus, and the packets are
     * registered before any listener could send one.
     */
    public NiceLight() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Loaded here first, before any registry is handed the bus.
        NiceLightConfig.loadConfig();
        ItemRegistry.register(modEventBus);
        BossRegistry.register(modEventBus);
        StructureRegistry.register(modEventBus);
        SoundRegistry.register(modEventBus);

        // Mọi PacketID là DUY NHẤT
        int packetId = 0;
        // Ids come from the order of these calls (BossPacket 0, ZoomPacket 1, up to
        // AreaNotificationPacket 13), so client and server must register the same list in the same
        // order; inserting or moving a line shifts every later id.
        CHANNEL.registerMessage(packetId++, BossPacket.class, BossPacket::encode, BossPacket::decode, BossPacket::handle);
        CHANNEL.registerMessage(packetId++, ZoomPacket.class, ZoomPacket::encode, ZoomPacket::decode, ZoomPacket::handle);
        // The network-package packets pass their toBytes method and a buffer-reading constructor,
        // while the two nested packets use static encode and decode pairs.
        CHANNEL.registerMessage(packetId++, QuestSyncPacket.class, QuestSyncPacket::toBytes, QuestSyncPacket::new, QuestSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, QuestActionPacket.class, QuestActionPacket::toBytes, QuestActionPacket::new, QuestActionPacket::handle);
        CHANNEL.registerMessage(packetId++, TrackerSyncPacket.class, TrackerSyncPacket::toBytes, TrackerSyncPacket::new, TrackerSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, QuestBoardActionPacket.class, QuestBoardActionPacket::toBytes, QuestBoardActionPacket::new, QuestBoardActionPacket::handle);
        CHANNEL.registerMessage(packetId++, SelectDragonPacket.class, SelectDragonPacket::toBytes, SelectDragonPacket::new, SelectDragonPacket::handle);
        CHANNEL.registerMessage(packetId++, OpenTradePacket.class, OpenTradePacket::toBytes, OpenTradePacket::new, OpenTradePacket::handle);
        CHANNEL.registerMessage(packetId++, PerformTradePacket.class, PerformTradePacket::toBytes, PerformTradePacket::new, PerformTradePacket::handle);
        CHANNEL.registerMessage(packetId++, com.daldania.nicelight.network.SelectWeaponPacket.class, com.daldania.nicelight.network.SelectWeaponPacket::toBytes, com.daldania.nicelight.network.SelectWeaponPacket::new, com.daldania.nicelight.network.SelectWeaponPacket::handle);
        CHANNEL.registerMessage(packetId++, NpcMarkerSyncPacket.class, NpcMarkerSyncPacket::toBytes, NpcMarkerSyncPacket::new, NpcMarkerSyncPacket::handle);
        CHANNEL.registerMessage(packetId++, OpenIntroDialoguePacket.class, OpenIntroDialoguePacket::toBytes, OpenIntroDialoguePacket::new, OpenIntroDialoguePacket::handle);
        CHANNEL.registerMessage(packetId++, FinishIntroDialoguePacket.class, FinishIntroDialoguePacket::toBytes, FinishIntroDialoguePacket::new, FinishIntroDialoguePacket::handle);
        CHANNEL.registerMessage(packetId++, AreaNotificationPacket.class, AreaNotificationPacket::toBytes, AreaNotificationPacket::new, AreaNotificationPacket::handle);

        // These three run during mod loading on the mod bus; the @SubscribeEvent methods are
        // reached through the game bus registration that follows.
        modEventBus.addListener(this::recordAttributes);
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::clientSetup);
        // Registers this instance, which is what makes onCommandsRegister, onLivingAttack and
        // onPlayerClone receive game events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * The work is queued with enqueueWork rather than run at once, so it runs on the main thread
     * after the parallel setup phase.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Every boss type from BOSS_1 to BOSS_40 and every NPC type from NPC_1 to NPC_10 is
            // passed with the same BossRenderer constructor, so all fifty entity types share one
            // renderer class.
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_1.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_2.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_3.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_4.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_5.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_6.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_7.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_8.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_9.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_10.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_11.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_12.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_13.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_14.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_15.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_16.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_17.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_18.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_19.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_20.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_21.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_22.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_23.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_24.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_25.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_26.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_27.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_28.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_29.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_30.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_31.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_32.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_33.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_34.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_35.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_36.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_37.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_38.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_39.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.BOSS_40.get(), BossRenderer::new);
            // The NPC types use the same renderer as the bosses; only their attributes differ, in
            // recordAttributes.
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_1.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_2.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_3.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_4.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_5.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_6.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_7.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_8.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_9.get(), BossRenderer::new);
            net.minecraft.client.renderer.entity.EntityRenderers.m_174036_(BossRegistry.NPC_10.get(), BossRenderer::new);
        });
    }

    /**
     * PlayerQuestData must be registered here before it can be attached to players as a
     * capability.
     */
    private void registerCapabilities(final RegisterCapabilitiesEvent event) {
        event.register(PlayerQuestData.class);
    }

    /**
     * Each entity type needs an attribute set before it can spawn; the argument to
     * createAttributes is zero-based, so BOSS_n receives n - 1 (BOSS_1 gets 0, BOSS_40 gets 39).
     */
    private void recordAttributes(final EntityAttributeCreationEvent event) {
        // BossEntity.createAttributes returns a builder whose m_22265_ result is the value stored
        // for the type.
        event.put(BossRegistry.BOSS_1.get(), BossEntity.createAttributes(0).m_22265_());
        event.put(BossRegistry.BOSS_2.get(), BossEntity.createAttributes(1).m_22265_());
        event.put(BossRegistry.BOSS_3.get(), BossEntity.createAttributes(2).m_22265_());
        event.put(BossRegistry.BOSS_4.get(), BossEntity.createAttributes(3).m_22265_());
        event.put(BossRegistry.BOSS_5.get(), BossEntity.createAttributes(4).m_22265_());
        event.put(BossRegistry.BOSS_6.get(), BossEntity.createAttributes(5).m_22265_());
        event.put(BossRegistry.BOSS_7.get(), BossEntity.createAttributes(6).m_22265_());
        event.put(BossRegistry.BOSS_8.get(), BossEntity.createAttributes(7).m_22265_());
        event.put(BossRegistry.BOSS_9.get(), BossEntity.createAttributes(8).m_22265_());
        event.put(BossRegistry.BOSS_10.get(), BossEntity.createAttributes(9).m_22265_());
        event.put(BossRegistry.BOSS_11.get(), BossEntity.createAttributes(10).m_22265_());
        event.put(BossRegistry.BOSS_12.get(), BossEntity.createAttributes(11).m_22265_());
        event.put(BossRegistry.BOSS_13.get(), BossEntity.createAttributes(12).m_22265_());
        event.put(BossRegistry.BOSS_14.get(), BossEntity.createAttributes(13).m_22265_());
        event.put(BossRegistry.BOSS_15.get(), BossEntity.createAttributes(14).m_22265_());
        event.put(BossRegistry.BOSS_16.get(), BossEntity.createAttributes(15).m_22265_());
        event.put(BossRegistry.BOSS_17.get(), BossEntity.createAttributes(16).m_22265_());
        event.put(BossRegistry.BOSS_18.get(), BossEntity.createAttributes(17).m_22265_());
        event.put(BossRegistry.BOSS_19.get(), BossEntity.createAttributes(18).m_22265_());
        event.put(BossRegistry.BOSS_20.get(), BossEntity.createAttributes(19).m_22265_());
        event.put(BossRegistry.BOSS_21.get(), BossEntity.createAttributes(20).m_22265_());
        event.put(BossRegistry.BOSS_22.get(), BossEntity.createAttributes(21).m_22265_());
        event.put(BossRegistry.BOSS_23.get(), BossEntity.createAttributes(22).m_22265_());
        event.put(BossRegistry.BOSS_24.get(), BossEntity.createAttributes(23).m_22265_());
        event.put(BossRegistry.BOSS_25.get(), BossEntity.createAttributes(24).m_22265_());
        event.put(BossRegistry.BOSS_26.get(), BossEntity.createAttributes(25).m_22265_());
        event.put(BossRegistry.BOSS_27.get(), BossEntity.createAttributes(26).m_22265_());
        event.put(BossRegistry.BOSS_28.get(), BossEntity.createAttributes(27).m_22265_());
        event.put(BossRegistry.BOSS_29.get(), BossEntity.createAttributes(28).m_22265_());
        event.put(BossRegistry.BOSS_30.get(), BossEntity.createAttributes(29).m_22265_());
        event.put(BossRegistry.BOSS_31.get(), BossEntity.createAttributes(30).m_22265_());
        event.put(BossRegistry.BOSS_32.get(), BossEntity.createAttributes(31).m_22265_());
        event.put(BossRegistry.BOSS_33.get(), BossEntity.createAttributes(32).m_22265_());
        event.put(BossRegistry.BOSS_34.get(), BossEntity.createAttributes(33).m_22265_());
        event.put(BossRegistry.BOSS_35.get(), BossEntity.createAttributes(34).m_22265_());
        event.put(BossRegistry.BOSS_36.get(), BossEntity.createAttributes(35).m_22265_());
        event.put(BossRegistry.BOSS_37.get(), BossEntity.createAttributes(36).m_22265_());
        event.put(BossRegistry.BOSS_38.get(), BossEntity.createAttributes(37).m_22265_());
        event.put(BossRegistry.BOSS_39.get(), BossEntity.createAttributes(38).m_22265_());
        event.put(BossRegistry.BOSS_40.get(), BossEntity.createAttributes(39).m_22265_());

        // All ten NPC types share the single createNpcAttributes set, with no index.
        event.put(BossRegistry.NPC_1.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_2.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_3.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_4.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_5.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_6.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_7.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_8.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_9.get(), BossEntity.createNpcAttributes().m_22265_());
        event.put(BossRegistry.NPC_10.get(), BossEntity.createNpcAttributes().m_22265_());
    }

    /**
     * Carries one int, an entity id; the handler looks that id up in the level of the player who
     * sent the packet.
     */
    public static class BossPacket {
        private final int id;
        public BossPacket(int id) { this.id = id; }
        /**
         * Encode and decode must read and write the same single int, in the same order.
         */
        public static void encode(BossPacket p, FriendlyByteBuf buf) { buf.writeInt(p.id); }
        public static BossPacket decode(FriendlyByteBuf buf) { return new BossPacket(buf.readInt()); }
        /**
         * The lookup is queued so it runs on the main server thread instead of the network thread;
         * the packet is marked handled right away, before the queued work runs.
         */
        public static void handle(BossPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // The sender's level is searched for the id; a null result or a non-boss entity
                // fails the check below and nothing happens.
                Entity entity = ctx.get().getSender().m_9236_().m_6815_(p.id);
                if (entity instanceof BossEntity boss) boss.becomeHostile();
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Carries the length of a zoom in client ticks; ClientEvents counts it down once per tick.
     */
    public static class ZoomPacket {
        private final int duration;
        public ZoomPacket(int duration) { this.duration = duration; }
        public static void encode(ZoomPacket p, FriendlyByteBuf buf) { buf.writeInt(p.duration); }
        public static ZoomPacket decode(FriendlyByteBuf buf) { return new ZoomPacket(buf.readInt()); }
        /**
         * DistExecutor runs the assignment only on the client, so a server-side receipt changes
         * nothing and the client-only ClientEvents class stays off the dedicated server.
         */
        public static void handle(ZoomPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> ClientEvents.zoomTimer = p.duration));
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Registered automatically for the client side only; the two handlers share zoomTimer, which
     * ZoomPacket sets and onClientTick lowers.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT)
    public static class ClientEvents {
        /**
         * Remaining zoom ticks; zero or below means no zoom is applied.
         */
        public static int zoomTimer = 0;

        /**
         * The FOV is scaled by zoomFactor, which is 0.5 through the middle of the timer and eases
         * toward 1.0 at both ends.
         */
        @SubscribeEvent
        public static void onComputeFov(ComputeFovModifierEvent event) {
            if (zoomTimer > 0) {
                float zoomFactor = 0.5f;
                // Ease-out over the last 20 ticks: timer 10 gives progress 0.5 and factor 0.75,
                // timer 1 gives 0.975. Ease-in when above 60: timer 70 gives (80 - 70) / 20 = 0.5
                // and factor 0.75, timer 61 gives 0.525. The ease-in lines up with a timer started
                // at 80, and any timer from 20 to 60 gives exactly 0.5.
                if (zoomTimer < 20) { float progress = (float) zoomTimer / 20.0f; zoomFactor = 0.5f + (0.5f *(1.0f - progress)); }
                else if (zoomTimer > 60) { float progress = (float) (80 - zoomTimer) / 20.0f; zoomFactor = 1.0f - (0.5f * progress); }
                // The factor multiplies the modifier already computed by the event, so other FOV
                // effects are kept and this one is stacked on top.
                event.setNewFovModifier(event.getNewFovModifier() * zoomFactor);
            }
        }
        /**
         * Counting down only in the END phase makes it drop exactly once per client tick.
         */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END && zoomTimer > 0) { zoomTimer--; }
        }
    }

    /**
     * Builds /nicelight with pvp on|off, reload and resetwaystone <bossId>; pvp and reload each
     * carry a requires check at level 2 on the source, resetwaystone has none.
     */
    @SubscribeEvent
    public void onCommandsRegister(RegisterCommandsEvent event) {
        // Each executes lambda returns 1 to report that the command succeeded.
        event.getDispatcher().register(Commands.m_82127_("nicelight")
                .then(Commands.m_82127_("pvp").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("on").executes(c -> { pvpEnabled = true; c.getSource().m_288197_(() -> Component.m_237113_("§a[Nicelight] Chế độ PVP (Đánh đồng đội) đã ĐƯỢC BẬT!"), true); return 1; }))
                        .then(Commands.m_82127_("off").executes(c -> { pvpEnabled = false; c.getSource().m_288197_(() -> Component.m_237113_("§c[Nicelight] Chế độ PVP (Đánh đồng đội) đã BỊ TẮT!"), true); return 1; })))
                .then(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(c -> {
                    // The configuration is reloaded first, so the loop below reads the new BOSS_HP
                    // and BOSS_DAMAGE lists.
                    NiceLightConfig.loadConfig();
                    int count = 0;
                    // Walks every entity in every server level, so only bosses loaded at this
                    // moment are updated; others pick up values as their own code reads the
                    // configuration.
                    for (net.minecraft.server.level.ServerLevel world : c.getSource().m_81377_().m_129785_()) {
                        for (Entity entity : world.m_8583_()) {
                            if (entity instanceof BossEntity boss) {
                                // bossId is one-based and the lists are zero-based, so boss 1
                                // reads entry 0; an id of 0 or one past the end of BOSS_HP is
                                // skipped and not counted.
                                int index = boss.bossId - 1;
                                // Only BOSS_HP is bounds-checked, so BOSS_DAMAGE needs at least as
                                // many entries or the get below throws.
                                if (index >= 0 && index < NiceLightConfig.BOSS_HP.size()) {
                                    // The base of the attribute named by Attributes.f_22276_ is
                                    // set to the BOSS_HP entry.
                                    boss.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_).m_22100_(NiceLightConfig.BOSS_HP.get(index));
                                    // weaponBonus is the difference between two readings of the
                                    // damage attribute; subtracting it before storing means the
                                    // configured number already includes that difference, for
                                    // example config 30 with a difference of 5 stores 25.
                                    double weaponBonus = boss.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22135_() - boss.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22115_();
                                    boss.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(NiceLightConfig.BOSS_DAMAGE.get(index) - weaponBonus);
                                    // This call comes after the HP update so that the m_21233_
                                    // reading it passes in sees the new value.
                                    boss.m_21153_(boss.m_21233_());
                                    count++;
                                }
                            }
                        }
                    }
                    // The lambda below can only capture an effectively final local, so the running
                    // count is copied here.
                    final int finalCount = count;
                    c.getSource().m_288197_(() -> Component.m_237113_("§a[Nicelight] Đã tải lại config.JSON! Đã cập nhật chỉ số cho " + finalCount + " Boss đang tồn tại."), true);
                    return 1;
                }))
                .then(Commands.m_82127_("resetwaystone")
                        .then(Commands.m_82129_("bossId", IntegerArgumentType.integer(1, 40)).executes(c -> {
                            int bossId = IntegerArgumentType.getInteger(c, "bossId");
                            // The player is taken from the command source, so this subcommand acts
                            // on whoever runs it.
                            net.minecraft.server.level.ServerPlayer player = c.getSource().m_81375_();
                            String key = "WaystoneTarget_" + bossId;
                            // The tag key and the claim in WaystoneItem are cleared together so
                            // that the two stay in step; if the key is absent, neither is touched
                            // and only the error message is sent.
                            if (player.getPersistentData().m_128441_(key)) {
                                player.getPersistentData().m_128473_(key);
                                // Gets the player's m_20148_ value and the boss id to find which
                                // claim to drop.
                                com.daldania.nicelight.item.WaystoneItem.clearClaim(player.m_20148_(), bossId);
                                c.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§a[Nicelight] Đã làm mới (Reset) tọa độ Waystone của Boss " + bossId + "! Bạn có thể dùng Waystone để tìm vị trí mới."), false);
                            } else {
                                c.getSource().m_288197_(() -> net.minecraft.network.chat.Component.m_237113_("§c[Nicelight] Bạn chưa từng lưu vị trí Waystone cho Boss " + bossId + "."), false);
                            }
                            // Returns 1 on both branches, so a missing tag still counts as a
                            // successful run.
                            return 1;
                        }))));
    }

    /**
     * Cancelling the attack event stops the hit before any damage is applied.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        // When the victim's level reports true here, the handler leaves at once, so the check and
        // cancellation run only on the other side.
        if (event.getEntity().m_9236_().m_5776_()) return;

        // Khi pvpEnabled == false, người chơi không thể đánh lẫn nhau,
        // còn quái vẫn tấn công bình thường.
        if (!pvpEnabled && event.getEntity() instanceof Player) {
            // The source's m_7639_ entity is the one compared, so a hit only counts as player
            // against player when that entity is a Player; any other source is left alone even
            // while PVP is off.
            net.minecraft.world.entity.Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof Player) event.setCanceled(true);
        }
    }

    /**
     * Fired when a player entity is replaced, on death or otherwise; persistent tags are copied
     * from the old entity to the new one so that progress survives, and stamina attributes are
     * carried over only after a death.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        net.minecraft.world.entity.player.Player original = event.getOriginal();
        net.minecraft.world.entity.player.Player player = event.getEntity();

        net.minecraft.nbt.CompoundTag oldData = original.getPersistentData();
        net.minecraft.nbt.CompoundTag newData = player.getPersistentData();

        // Both one-time flags are copied only when the old tag has the key, so a missing key stays
        // missing rather than becoming a stored false.
        if (oldData.m_128441_("nicelight_npc_teleported"))
            newData.m_128379_("nicelight_npc_teleported", oldData.m_128471_("nicelight_npc_teleported"));
        if (oldData.m_128441_("nicelight_received_starter_kit"))
            newData.m_128379_("nicelight_received_starter_kit", oldData.m_128471_("nicelight_received_starter_kit"));

        // Copy lại trạng thái Tốc Ma, Waystone & số lần hạ Boss khi chết/đổi chiều
        for (int i = 1; i <= 40; i++) {
            String key = "HasConsumedStaminaBoss_" + i;
            // Only a true flag is copied, so a false or missing flag leaves the new tag without
            // the key.
            if (oldData.m_128471_(key)) newData.m_128379_(key, true);

            String wsKey = "WaystoneTarget_" + i;
            if (oldData.m_128441_(wsKey)) newData.m_128356_(wsKey, oldData.m_128454_(wsKey));

            String killKey = "NiceLight_BossKills_" + i;
            if (oldData.m_128441_(killKey)) newData.m_128405_(killKey, oldData.m_128451_(killKey));
        }
        // Id 103 is outside the 1 to 40 loop and needs its own line.
        if (oldData.m_128471_("HasConsumedStaminaBoss_103")) newData.m_128379_("HasConsumedStaminaBoss_103", true);

        // Only a death replacement copies these values; the other clone cases skip this block.
        if (event.isWasDeath()) {
            // The attribute is looked up by name in the Forge registry; if no attribute is
            // registered under epicfight:staminar, the lookup gives null and the copy is skipped.
            net.minecraft.world.entity.ai.attributes.Attribute maxStaminaAttr = net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.getValue(new net.minecraft.resources.ResourceLocation("epicfight", "staminar"));
            if (maxStaminaAttr != null) {
                net.minecraft.world.entity.ai.attributes.AttributeInstance oldStamina = original.m_21051_(maxStaminaAttr);
                net.minecraft.world.entity.ai.attributes.AttributeInstance newStamina = player.m_21051_(maxStaminaAttr);
                // Either entity may lack the attribute, so both instances are checked before
                // copying.
                if (oldStamina != null && newStamina != null) {
                    // The old base value is set on the new instance first, and then each old
                    // modifier is added unless the new instance already has it, so none is added
                    // twice.
                    newStamina.m_22100_(oldStamina.m_22115_());
                    for (net.minecraft.world.entity.ai.attributes.AttributeModifier modifier : oldStamina.m_22122_()) {
                        if (!newStamina.m_22109_(modifier)) newStamina.m_22125_(modifier);
                    }
                }
            }
        }
    }
}
