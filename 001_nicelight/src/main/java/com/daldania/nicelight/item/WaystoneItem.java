/*
 * Implements a boss-tracking item: each instance is bound to one boss ID, and using it picks a
 * target position, records it, and tells the user's client to point its tracker there. The target
 * is the nearest living BossEntity with that ID in a box around the player; if there is none, it
 * is a generated structure for that boss found by randomized searches that skip spots other online
 * players already hold. Structure and fixed-point claims are kept both in the player's persistent
 * NBT under WaystoneTarget_<id> and in the static CLAIMED_TARGETS map. TRACKER_BOSS records which
 * boss each tracker follows, so failure paths only switch off a tracker this boss turned on.
 */
package com.daldania.nicelight.item;

import com.daldania.nicelight.BossEntity;
import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.TrackerSyncPacket;
import com.mojang.datafixers.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

public class WaystoneItem extends Item {
    /**
     * Selects the branch in m_7203_: 8 to 15 need the aether:the_aether dimension, 1 to 19 and 21
     * to 40 search for structure nicelight:nicelightboss_<id>, and 20 uses a fixed point; any
     * other value can succeed only through a living boss.
     */
    private final int targetBossId;
    
    // Dùng Map để lưu thông tin "Ai đang trỏ tới vị trí nào của Boss nào"
    private static final Map<Integer, Map<UUID, BlockPos>> CLAIMED_TARGETS = new HashMap<>();
    // Boss id each player's tracker was last pointed at, so only that waystone turns it off.
    private static final Map<UUID, Integer> TRACKER_BOSS = new HashMap<>();

    public WaystoneItem(Properties properties, int targetBossId) {
        super(properties);
        this.targetBossId = targetBossId;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.m_5776_()) {
            ServerLevel serverLevel = (ServerLevel) level;
            BlockPos targetPos = null;
            
            CompoundTag playerData = player.getPersistentData();
            String waystoneKey = "WaystoneTarget_" + targetBossId;
            
            // hadTarget records whether this player held a claim for this boss before this use,
            // and it decides whether the failure paths below send an off packet.
            boolean hadTarget = playerData.m_128441_(waystoneKey);
            if (hadTarget) {
                playerData.m_128473_(waystoneKey);
            }
            // Each use first drops the player's previous claim from both the NBT and the map, so
            // their old target is no longer counted, and a failed search leaves no stale claim
            // behind.
            clearClaim(player.m_20148_(), targetBossId);

            // Boss ID 8 đến 15 chỉ dùng được trong Aether
            if (targetBossId >= 8 && targetBossId <= 15
                    && !serverLevel.m_46472_().m_135782_().toString().equals("aether:the_aether")) {
                player.m_5661_(Component.m_237115_("item.nicelight.waystone.aether_only"), true);
                if (hadTarget) sendTrackerOff(player);
                return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_()); // Hủy kích hoạt
            }

            // 1. Tìm mục tiêu đang sống trực tiếp
            if (targetPos == null) {
                // The box is the player's block grown by 300 on every side; among bosses with this
                // ID, the smallest squared distance wins. For example, bosses at squared distances
                // 400 and 100 leave the one at 100.
                List<BossEntity> bosses = serverLevel.m_45976_(BossEntity.class, new AABB(player.m_20183_()).m_82400_(300.0));
                double closestDistSq = Double.MAX_VALUE;
                for (BossEntity boss : bosses) {
                    if (boss.bossId == targetBossId) {
                        double distSq = boss.m_20280_(player);
                        if (distSq < closestDistSq) {
                            closestDistSq = distSq;
                            // A live boss position is never written to NBT or CLAIMED_TARGETS,
                            // because step 2 is skipped once targetPos is set, so it does not keep
                            // other players away.
                            targetPos = boss.m_20183_();
                        }
                    }
                }
            }

            // 2. Xử lý tìm kiếm Boss nhưng PHẢI check mục tiêu của Other Player
            if (targetPos == null) {
                if (targetBossId >= 1 && targetBossId <= 19) {
                    // Positions held by others are gathered before the search so that checkAnchor
                    // can reject anything within 200 blocks of them.
                    Set<BlockPos> claimedByOthers = getClaimedPositionsByOthers(serverLevel, player);
                    targetPos = findUnclaimedStructure(serverLevel, player.m_20183_(), claimedByOthers);
                } else if (targetBossId == 20) {
                    // For boss 20 outside Level.f_46430_ the method returns early, switching off
                    // the tracker only if this boss had set it.
                    if (serverLevel.m_46472_() != Level.f_46430_) {
                        player.m_5661_(Component.m_237115_("item.nicelight.waystone.end_only"), true);
                        if (hadTarget) sendTrackerOff(player);
                        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
                    }
                    // Boss 20 always points at the fixed position (0, 100, 0), with no search.
                    targetPos = new BlockPos(0, 100, 0);
                } else if (targetBossId >= 21 && targetBossId <= 40) {
                    if (serverLevel.m_46472_() != Level.f_46430_) {
                        player.m_5661_(Component.m_237115_("item.nicelight.waystone.end_only"), true);
                        if (hadTarget) sendTrackerOff(player);
                        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
                    }
                    Set<BlockPos> claimedByOthers = getClaimedPositionsByOthers(serverLevel, player);
                    targetPos = findUnclaimedStructure(serverLevel, player.m_20183_(), claimedByOthers);
                }

                // Ghi nhận mục tiêu nếu tìm được
                if (targetPos != null) {
                    // The position is stored as a long from m_121878_, and
                    // getClaimedPositionsByOthers decodes it with BlockPos.m_122022_, so the two
                    // must stay a matching pair.
                    playerData.m_128356_(waystoneKey, targetPos.m_121878_());
                    CLAIMED_TARGETS.computeIfAbsent(targetBossId, k -> new HashMap<>()).put(player.m_20148_(), targetPos);
                }
            }

            // 3. Xử lý nếu không tìm thấy vị trí nào
            if (targetPos == null) {
                player.m_5661_(Component.m_237115_("item.nicelight.waystone.structure_not_found"), true);
                if (hadTarget) sendTrackerOff(player);
                return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
            }

            // 4. Kích hoạt la bàn
            NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                    new TrackerSyncPacket(true, targetPos, targetBossId));
            // Recording the boss ID here lets sendTrackerOff ignore failures from waystones for
            // other bosses, since the map holds one boss per player.
            TRACKER_BOSS.put(player.m_20148_(), targetBossId);

            // The cooldown is set only on this success path, so a failed search can be retried at
            // once.
            if (!player.m_7500_()) {
                player.m_36335_().m_41524_(this, 100); 
            }

            player.m_5661_(Component.m_237110_("item.nicelight.waystone.activated", targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_()), true);
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    private void sendTrackerOff(Player player) {
        // Map.remove(key, value) removes the entry only when the stored boss equals this one, so a
        // waystone for another boss never turns off a tracker it did not start; a false result
        // returns without sending anything.
        if (!TRACKER_BOSS.remove(player.m_20148_(), targetBossId)) return;
        NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                new TrackerSyncPacket(false, player.m_20183_(), targetBossId));
    }

    // Quét thông tin của tất cả người chơi online để lấy vị trí họ đang đi tới của cùng 1 Boss
    private Set<BlockPos> getClaimedPositionsByOthers(ServerLevel serverLevel, Player currentPlayer) {
        Set<BlockPos> claimed = new HashSet<>();
        Map<UUID, BlockPos> bossClaimsMap = CLAIMED_TARGETS.computeIfAbsent(targetBossId, k -> new HashMap<>());
        
        // Cập nhật map dựa vào trạng thái online hiện tại (xóa bớt người disconnect)
        Set<UUID> onlineUUIDs = new HashSet<>();
        for (ServerPlayer sp : serverLevel.m_7654_().m_6846_().m_11314_()) {
            onlineUUIDs.add(sp.m_20148_());
        }
        
        // Offline players are dropped before collecting, so their claims stop blocking others; a
        // player who rejoins is added back from their NBT in the next loop.
        bossClaimsMap.keySet().retainAll(onlineUUIDs);

        // Cập nhật vị trí đích dựa trên NBT của mỗi người
        for (ServerPlayer sp : serverLevel.m_7654_().m_6846_().m_11314_()) {
            // The current player is skipped because their own NBT key was already removed in
            // m_7203_.
            if (sp.m_20148_().equals(currentPlayer.m_20148_())) continue; // Bỏ qua chính mình
            
            // This key format must match the one built in m_7203_, or other players' NBT claims
            // would not be found.
            String waystoneKey = "WaystoneTarget_" + targetBossId;
            CompoundTag otherData = sp.getPersistentData();
            if (otherData.m_128441_(waystoneKey)) {
                BlockPos otherPos = BlockPos.m_122022_(otherData.m_128454_(waystoneKey));
                // NBT overwrites any in-memory entry for that player, so the stored key is what
                // counts.
                bossClaimsMap.put(sp.m_20148_(), otherPos);
                claimed.add(otherPos);
            }
        }
        
        // Lấy toàn bộ mục tiêu trong Map
        for (Map.Entry<UUID, BlockPos> entry : bossClaimsMap.entrySet()) {
            // This pass adds claims that exist only in the map; the current player's entry was
            // already cleared by clearClaim, so the equality check acts as a second guard.
            if (!entry.getKey().equals(currentPlayer.m_20148_())) {
                claimed.add(entry.getValue());
            }
        }
        
        return claimed;
    }

    // Tìm cấu trúc của Boss quanh các điểm ngẫu nhiên gần người chơi, bỏ qua vị trí người khác đã nhận
    private BlockPos findUnclaimedStructure(ServerLevel serverLevel, BlockPos searchFrom, Set<BlockPos> claimedPositions) {
        try {
            // Looks up nicelight:nicelightboss_<id>; if it is not registered the method returns
            // null, and any exception is printed and also yields null.
            Registry<Structure> registry = serverLevel.m_9598_().m_175515_(Registries.f_256944_);
            ResourceKey<Structure> structKey = ResourceKey.m_135785_(Registries.f_256944_, new ResourceLocation("nicelight", "nicelightboss_" + targetBossId));
            
            Optional<Holder.Reference<Structure>> holderOpt = registry.m_203636_(structKey);

            if (holderOpt.isPresent()) {
                // Gói Holder đơn lẻ thành HolderSet để dùng cho việc tìm kiếm
                HolderSet.Direct<Structure> direct = HolderSet.m_205809_(holderOpt.get());
                
                Random rand = new Random();
                
                // Random vòng tròn đồng tâm nới rộng dần
                for (int attempt = 0; attempt < 50; attempt++) {
                    // Worked radii, with integer division truncating: attempt 0 gives 1000,
                    // attempt 24 gives 1000 + 456000 / 49 = 10306, and attempt 49 gives 20000.
                    int maxRadius = 1000 + (attempt * 19000 / 49); // Tăng dần từ 1km lên đến 20km
                    
                    // Random bán kính và góc
                    int r = rand.nextInt(maxRadius);
                    double angle = rand.nextDouble() * Math.PI * 2;
                    
                    int offsetX = (int) (Math.cos(angle) * r);
                    int offsetZ = (int) (Math.sin(angle) * r);
                    
                    // Only X and Z are offset; Y stays at the player's height.
                    BlockPos anchor = searchFrom.m_7918_(offsetX, 0, offsetZ);
                    
                    // Đẩy vào hàm check
                    BlockPos found = checkAnchor(serverLevel, direct, anchor, claimedPositions);
                    // The first unclaimed hit wins, so repeated uses from the same spot can give
                    // different results; after 50 misses the method returns null.
                    if (found != null) return found;
                }
                
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private BlockPos checkAnchor(ServerLevel serverLevel, HolderSet<Structure> holderSet, BlockPos anchor, Set<BlockPos> claimedPositions) {
        // Asks the generator reached through m_7726_().m_8481_() for the nearest structure in
        // holderSet around the anchor, with 2000 as the range argument; a null pair means nothing
        // was found.
        Pair<BlockPos, Holder<Structure>> pair = serverLevel.m_7726_().m_8481_().m_223037_(serverLevel, holderSet, anchor, 2000, false);
        
        if (pair != null) {
            BlockPos structurePos = pair.getFirst();
            // Claims are compared against the surface-adjusted position, which is the same form
            // stored in NBT and the map.
            BlockPos foundPos = resolveWaypointPos(serverLevel, structurePos);

            boolean isClaimed = false;
            for (BlockPos claimed : claimedPositions) {
                // Coi là đã có người nhận nếu cách nhau dưới 200 block
                if (claimed.m_123314_(foundPos, 200.0)) {
                    isClaimed = true; break;
                }
            }

            if (!isClaimed) {
                return foundPos;
            }
        }
        return null;
    }

    /**
     * Chuyển tọa độ cấu trúc sang tọa độ bề mặt để tránh ghim la bàn xuống lòng đất.
     */
    private BlockPos resolveWaypointPos(ServerLevel serverLevel, BlockPos structurePos) {
        int x = structurePos.m_123341_();
        int z = structurePos.m_123343_();
        // The structure's own Y is kept when it is above m_141937_(); otherwise 100 is used, so a
        // structure reported at or below that value gets Y 100.
        int fallbackY = structurePos.m_123342_() > serverLevel.m_141937_() ? structurePos.m_123342_() : 100;

        try {
            // The heightmap height plus one places the waypoint just above the top block; a height
            // not above m_141937_(), or any exception, falls through to fallbackY.
            int surfaceY = serverLevel.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
            if (surfaceY > serverLevel.m_141937_()) return new BlockPos(x, surfaceY + 1, z);
        } catch (Exception ignored) {}

        return new BlockPos(x, fallbackY, z);
    }

    /**
     * Samples up to 50 random points 1500 to 4499 blocks from the world origin, scanning each
     * column from Y 250 down to 41 for a Blocks.f_50259_ block that m_60804_ accepts, and returns
     * the position above it. If no point matches, it returns X and Z in 1500 to 2499 at Y 100.
     */
    private BlockPos findEndSpawnLocation(ServerLevel level, BlockPos startPos) {
        Random rand = new Random();
        for (int i = 0; i < 50; i++) {
            int r = 1500 + rand.nextInt(3000);
            double angle = rand.nextDouble() * Math.PI * 2;
            int x = (int) (Math.cos(angle) * r);
            int z = (int) (Math.sin(angle) * r);

            for (int y = 250; y > 40; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.m_8055_(pos);
                if (state.m_60804_(level, pos) && state.m_60734_() == Blocks.f_50259_) {
                    return pos.m_7494_();
                }
            }
        }
        return new BlockPos(1500 + rand.nextInt(1000), 100, 1500 + rand.nextInt(1000));
    }

    // Giải phóng mục tiêu để người khác có thể nhận vị trí đó
    public static void clearClaim(UUID playerUUID, int bossId) {
        // Clears only the in-memory map entry; the player's NBT key is removed separately in
        // m_7203_.
        if (CLAIMED_TARGETS.containsKey(bossId)) {
            CLAIMED_TARGETS.get(bossId).remove(playerUUID);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // The parent's lines come first here, the reverse of the order DaUuatItem uses.
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        tooltipComponents.add(Component.m_237115_("tooltip.nicelight.waystone.line1").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237115_("tooltip.nicelight.waystone.line2").m_130940_(ChatFormatting.GRAY));
    }
}
