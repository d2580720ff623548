package com.daldania.nicelight;

import com.daldania.nicelight.network.NpcMarkerSyncPacket;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.AlwaysTrueTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.ProcessorRule;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side handlers that build the spawn structure once per world on the first qualifying
 * login. They then protect a square column around the saved spawn position from breaking, placing,
 * explosions and most mob spawns.
 */
@Mod.EventBusSubscriber(modid = "nicelight")
public class NpcSpawnEventHandler {

    /**
     * Runs at every login. The first qualifying login builds the structure at that player's
     * position. Later logins only teleport players who lack the teleported flag. Both failure
     * paths reset the spawned flag, so the next login retries at that player's position.
     */
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();
        ServerLevel level = player.m_284548_();

        // Chỉ xử lý ở Overworld
        if (level.m_46472_() != Level.f_46428_) return;

        NpcSpawnSavedData data = NpcSpawnSavedData.get(level);

        if (data.hasSpawned()) {
            // Already spawned — teleport players that have not been moved yet
            // to the saved spawn position
            BlockPos savedPos = data.getSpawnPos();
            // The flag is set before the teleport, so this branch moves each player at most once,
            // even if the saved position changes later. The +0.5 centres the player in the block.
            if (savedPos != null && !player.getPersistentData().m_128471_("nicelight_npc_teleported")) {
                player.getPersistentData().m_128379_("nicelight_npc_teleported", true);
                player.m_6021_(savedPos.m_123341_() + 0.5, savedPos.m_123342_(), savedPos.m_123343_() + 0.5);
            }
            return;
        }

        // === LẦN ĐẦU TIÊN CÓ NGƯỜI CHƠI → SPAWN CẤU TRÚC ===
        data.setSpawned(true);

        StructureTemplateManager templateManager = level.m_7654_().m_236738_();
        ResourceLocation templateLoc = new ResourceLocation("nicelight", "nicelightnpc");

        // Kiểm tra xem template có tồn tại không (log lỗi nếu thiếu)
        Optional<StructureTemplate> optionalTemplate = templateManager.m_230407_(templateLoc);
        if (optionalTemplate.isPresent()) {
            StructureTemplate template = optionalTemplate.get();
            System.out.println("[NiceLight] Structure template found! Size: " + template.m_163801_());
            // Tìm vị trí đặt cấu trúc (tại chỗ player ở)
            BlockPos spawnPos;
            int startX = player.m_146903_();
            int startZ = player.m_146907_();
            int width = template.m_163801_().m_123341_();
            int height = template.m_163801_().m_123342_();
            int length = template.m_163801_().m_123343_();

            // Center the structure at player position using the surface height
            int cornerX = startX - width / 2;
            // With width 15 and startX 100, cornerX is 100 - 7 = 93, covering x 93..107. With an
            // odd size, the extra column falls on the positive side.
            int cornerZ = startZ - length / 2;
            // Surface height is sampled only at the player's own column. Every later loop uses
            // this single y as the base.
            int centerSurfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE, startX, startZ);
            int cornerY = centerSurfaceY;
            spawnPos = new BlockPos(cornerX, cornerY, cornerZ);

            // Cấu hình StructurePlaceSettings
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .m_74379_(Rotation.NONE)
                    .m_74377_(Mirror.NONE)
                    .m_74392_(false);

            // Thay thế một số loại block của template khi đặt
            settings.m_74383_(new RuleProcessor(
                    List.of(
                            new ProcessorRule(
                                    new BlockMatchTest(Blocks.f_50223_),
                                    AlwaysTrueTest.f_73954_,
                                    Blocks.f_50714_.m_49966_()),
                            new ProcessorRule(
                                    new BlockMatchTest(Blocks.f_50645_),
                                    AlwaysTrueTest.f_73954_,
                                    Blocks.f_50413_.m_49966_()),
                            new ProcessorRule(
                                    new BlockMatchTest(Blocks.f_50191_),
                                    AlwaysTrueTest.f_73954_,
                                    Blocks.f_50016_.m_49966_()))));

            // Force-load every chunk covered by the structure while it is being built
            int chunkXStart = cornerX >> 4;
            // The >> shift rounds toward negative infinity, so cornerX -7 gives chunk -1, not 0.
            // The end is (cornerX + width) >> 4 because + binds tighter than >>. Both ranges are
            // inclusive.
            int chunkZStart = cornerZ >> 4;
            int chunkXEnd = cornerX + width >> 4;
            int chunkZEnd = cornerZ + length >> 4;
            for (int cx = chunkXStart; cx <= chunkXEnd; cx++) {
                for (int cz = chunkZStart; cz <= chunkZEnd; cz++) {
                    // The loop after placement turns off exactly this range. Both loops must keep
                    // the same bounds.
                    level.m_8602_(cx, cz, true);
                }
            }

            // --- FILL BELOW TEMPLATE TO PREVENT HOLES ---
            for (int fx = cornerX; fx < cornerX + width; fx++) {
                for (int fz = cornerZ; fz < cornerZ + length; fz++) {
                    // Fill down 5 blocks below the template base
                    for (int fy = cornerY - 1; fy >= cornerY - 5; fy--) {
                        BlockPos fillPos = new BlockPos(fx, fy, fz);
                        // Only positions passing one of these checks are replaced. Other existing
                        // blocks are kept.
                        if (level.m_8055_(fillPos).m_60795_() || level.m_8055_(fillPos).m_278721_()) {
                            float rand = level.m_213780_().m_188501_();
                            BlockState baseBlock = Blocks.f_50714_
                                    .m_49966_();
                            // Odds per filled block are 15% f_50223_, 5% f_152544_ and 80%
                            // f_50714_.
                            if (rand < 0.15f)
                                baseBlock = Blocks.f_50223_.m_49966_();
                            else if (rand < 0.20f)
                                baseBlock = Blocks.f_152544_.m_49966_();

                            level.m_46597_(fillPos, baseBlock);
                        }
                    }
                }
            }

            // --- CLEAR PLACEMENTS ABOVE TEMPLATE TO PREVENT FLOATING BLOCKS ---
            for (int fx = cornerX; fx < cornerX + width; fx++) {
                for (int fz = cornerZ; fz < cornerZ + length; fz++) {
                    // Clear upwards 10 extra blocks above template height
                    for (int fy = cornerY; fy <= cornerY + height + 10; fy++) {
                        // This covers cornerY..cornerY+height+10 inclusive, which is height + 11
                        // layers. The template's own base layer is included.
                        BlockPos clearPos = new BlockPos(fx, fy, fz);
                        if (!level.m_8055_(clearPos).m_60795_()) {
                            level.m_46597_(clearPos, Blocks.f_50016_.m_49966_());
                        }
                    }
                }
            }

            // Debug logging
            System.out.println("[NiceLight] Attempting to place structure at: " + spawnPos);
            // Fill and clear have already changed the terrain by now. If this returns false, a
            // retry repeats them at the next player's position.
            boolean placed = template.m_230328_(level, spawnPos, spawnPos, settings, level.m_213780_(), 3);
            System.out.println("[NiceLight] Structure placed result: " + placed);

            if (placed) {
                // Texture variation for the room walls and floor
                for (int fx = cornerX; fx < cornerX + width; fx++) {
                    for (int fz = cornerZ; fz < cornerZ + length; fz++) {
                        // The range cornerY-2..cornerY+height also reaches the top two fill layers
                        // and the placed template itself.
                        for (int fy = cornerY - 2; fy <= cornerY + height; fy++) {
                            BlockPos pos = new BlockPos(fx, fy, fz);
                            BlockState state = level.m_8055_(pos);

                            // Replace matching blocks with random variants for ALL floor/walls
                            if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_)
                                    || state.m_60713_(Blocks.f_50069_)) {
                                float rand = level.m_213780_().m_188501_();
                                BlockState newBlock = Blocks.f_50714_
                                        .m_49966_();
                                // Odds per matching block are 20% f_50223_, 8% f_152544_ and 72%
                                // f_50714_.
                                if (rand < 0.20f)
                                    newBlock = Blocks.f_50223_.m_49966_();
                                else if (rand < 0.28f)
                                    newBlock = Blocks.f_152544_.m_49966_();

                                level.m_46597_(pos, newBlock);
                            }
                        }
                    }
                }
            }

            // Unload all modified chunks
            for (int cx = chunkXStart; cx <= chunkXEnd; cx++) {
                // This runs whether or not placement succeeded, so the forced chunks are released
                // on both paths.
                for (int cz = chunkZStart; cz <= chunkZEnd; cz++) {
                    level.m_8602_(cx, cz, false);
                }
            }

            if (placed) {
                // Teleport player into the room IMMEDIATELY
                int centerX = startX + 5;
                // The target is offset +5 on X and Z from the player's start column, not from the
                // corner.
                int centerZ = startZ + 5;
                int centerY = cornerY + 1; // Default fallback if room floor is fully covered

                // Scan from bottom to top to find a spot with enough open space (12 blocks of
                // air above)
                for (int y = cornerY; y < cornerY + height + 5; y++) {
                    // y runs from cornerY to cornerY+height+4, so probes reach up to
                    // cornerY+height+15. If no y qualifies, the fallback cornerY+1 stays.
                    boolean allAir = true;
                    for (int dy = 0; dy < 12; dy++) {
                        if (!level.m_8055_(new BlockPos(centerX, y + dy, centerZ)).m_60795_()) {
                            allAir = false;
                            break;
                        }
                    }
                    if (allAir) {
                        centerY = y;
                        break;
                    }
                }

                BlockPos worldSpawn = new BlockPos(centerX, centerY, centerZ);
                // World spawn, the stored position and the teleport target are all the same block.
                level.m_8733_(worldSpawn, 0.0f);
                player.m_6021_(worldSpawn.m_123341_() + 0.5, worldSpawn.m_123342_(), worldSpawn.m_123343_() + 0.5);
                // Setting the flag keeps the already-spawned branch from teleporting this player
                // again.
                player.getPersistentData().m_128379_("nicelight_npc_teleported", true);

                // Protection zones and the respawn correction measure from this teleport target,
                // not from the structure corner.
                data.setSpawnPos(worldSpawn);

                // Đồng bộ tọa độ spawn của NPC xuống phe Client
                NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new NpcMarkerSyncPacket(true, worldSpawn));

                System.out.println("[NiceLight] Player teleported to " + worldSpawn);

            } else {
                // Nếu spawn lỗi → cho phép thử lại lần sau
                data.setSpawned(false);
            }
        } else {
            System.out.println("[NiceLight] ERROR: Structure nicelight:nicelightnpc NOT FOUND!");
            data.setSpawned(false); // Allow it to retry next time
        }
    }

    /**
     * Kiểm tra xem một vị trí có nằm bên trong bất kỳ structure "nicelightboss"
     * nào không.
     * Dùng để cho phép phá/đặt block bên trong Boss Arena giống như bên ngoài.
     */
    private static boolean isInsideBossArena(ServerLevel level, BlockPos pos) {
        // A structure counts only if its id has namespace nicelight and a path starting with
        // "nicelightboss_". The trailing underscore is required. Structures with a null id are
        // skipped.
        Map<Structure, LongSet> structures = level.m_215010_().m_220522_(pos);
        for (Structure structure : structures.keySet()) {
            ResourceLocation structureId = level.m_9598_()
                    .m_175515_(Registries.f_256944_)
                    .m_7981_(structure);
            if (structureId != null && structureId.m_135827_().equals("nicelight")
                    && structureId.m_135815_().startsWith("nicelightboss_")) {
                return true;
            }
        }
        return false;
    }

    // ================================================================
    // ============ ANTI-GRIEF: KHÔNG PHÁ / CHÔNG BLOCK =============
    // ================================================================

    /**
     * Ngăn người chơi đập block trong phạm vi 105 block (theo X và Z) quanh
     * vị trí SPAWN của mod. Bỏ qua những người chơi ở creative mode.
     * LƯU Ý: Các cấu trúc Boss KHÔNG nằm trong vùng bảo vệ này -> cho phép phá.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The creative exemption is checked before the arena and the distance checks.
        if (event.getPlayer().m_7500_())
            return; // Creative mode được phá tự do

        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Cho phép phá bên trong Boss Arena
            if (isInsideBossArena(serverLevel, event.getPos()))
                return;

            NpcSpawnSavedData data = NpcSpawnSavedData.get(serverLevel);
            if (data.hasSpawned() && data.getSpawnPos() != null) {
                BlockPos spawnPos = data.getSpawnPos();
                // Vùng bảo vệ 105 block mỗi chiều tính từ vị trí spawn
                int dx = Math.abs(event.getPos().m_123341_() - spawnPos.m_123341_());
                int dz = Math.abs(event.getPos().m_123343_() - spawnPos.m_123343_());
                // The zone is square and spans all heights. Each axis allows up to 105 inclusive,
                // giving 211×211 columns. For a spawn at x 100, x -5..205 is protected.
                if (dx <= 105 && dz <= 105) {
                    event.setCanceled(true);
                    event.getPlayer().m_5661_(
                            Component.m_237113_("\u00a7cKhu v\u1ef1c Th\u00e1nh \u0110\u1ecba! Kh\u00f4ng th\u1ec3 ph\u00e1 ho\u1ea1i!"), true); // true =
                                                                                                 // action bar
                                                                                                 // (không spam)
                }
            }
        }
    }

    /**
     * Ngăn đặt block gần khu vực cấu trúc SPAWN (phạm vi 105 block).
     * LƯU Ý: Các cấu trúc Boss KHÔNG nằm trong vùng bảo vệ này -> cho phép đặt
     * block.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Người chơi creative được đặt tự do
        if (event.getEntity() instanceof Player player && player.m_7500_())
            return;

        // Placements by non-player entities are also cancelled, with no message.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            // Cho phép đặt block bên trong Boss Arena
            if (isInsideBossArena(serverLevel, event.getPos()))
                return;

            NpcSpawnSavedData data = NpcSpawnSavedData.get(serverLevel);
            if (data.hasSpawned() && data.getSpawnPos() != null) {
                BlockPos spawnPos = data.getSpawnPos();
                int dx = Math.abs(event.getPos().m_123341_() - spawnPos.m_123341_());
                int dz = Math.abs(event.getPos().m_123343_() - spawnPos.m_123343_());
                if (dx <= 105 && dz <= 105) {
                    event.setCanceled(true);
                    if (event.getEntity() instanceof Player player) {
                        player.m_5661_(
                                Component.m_237113_("\u00a7cKhu v\u1ef1c Th\u00e1nh \u0110\u1ecba! Kh\u00f4ng th\u1ec3 x\u00e2y d\u1ef1ng!"), true);
                    }
                }
            }
        }
    }

    /**
     * Ngăn vụ nổ TNT/Creeper phá hủy block tại khu vực SPAWN (phạm vi 105 block).
     * LƯU Ý: Cấu trúc Boss KHÔNG bị bảo vệ -> cho phép nổ phá tường Boss Arena.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Explosions have no creative exemption.
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            NpcSpawnSavedData data = NpcSpawnSavedData.get(serverLevel);
            if (data.hasSpawned() && data.getSpawnPos() != null) {
                BlockPos spawnPos = data.getSpawnPos();
                // Lọc tất cả block bị nổ trong phạm vi 105 block xung quanh spawnPos
                event.getAffectedBlocks().removeIf(pos -> {
                    // Cho phép nổ bên trong Boss Arena
                    if (isInsideBossArena(serverLevel, pos))
                        return false;
                    // Positions returning true are dropped from the list and left standing. The
                    // arena lookup runs once per affected block.
                    int dx = Math.abs(pos.m_123341_() - spawnPos.m_123341_());
                    int dz = Math.abs(pos.m_123343_() - spawnPos.m_123343_());
                    return dx <= 105 && dz <= 105;
                });
            }
        }
    }

    // ================================================================
    // ================= ANTI-GRIEF: KHÔNG SPAWN MOB ================
    // ================================================================

    /**
     * Cấm mob spawn trong phạm vi 105 block xung quanh vị trí spawn của NPC
     * (trừ command, spawn egg và BossEntity).
     */
    @SubscribeEvent
    public static void onMobSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getLevel() instanceof ServerLevel serverLevel) {
            NpcSpawnSavedData data = NpcSpawnSavedData.get(serverLevel);
            if (!data.hasSpawned() || data.getSpawnPos() == null)
                return;
            BlockPos spawnPos = data.getSpawnPos();
            // Distances use the spawn's double coordinates. Offsets up to 105.0 are blocked, so an
            // offset of 105.5 is allowed.
            double dx = Math.abs(event.getX() - spawnPos.m_123341_());
            double dz = Math.abs(event.getZ() - spawnPos.m_123343_());
            if (dx <= 105 && dz <= 105) {
                MobSpawnType spawnType = event.getSpawnType();
                // Chi cho phep BossEntity, command, spawn egg spawn phia trong bao ve
                if (spawnType != MobSpawnType.COMMAND
                        && spawnType != MobSpawnType.SPAWN_EGG
                        && !(event.getEntity() instanceof BossEntity)) {
                    // Every other spawn type inside the square is cancelled. Boss arenas get no
                    // exemption here.
                    event.setSpawnCancelled(true);
                }
            }
        }
    }
}
