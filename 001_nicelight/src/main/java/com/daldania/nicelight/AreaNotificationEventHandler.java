/*
 * Works out, on the server and once every 20 player ticks, which named area a player stands in,
 * and tells that player's client when it changes. A nicelight structure whose path is
 * nicelightboss_ followed by a number marks a boss area. Only if none matches does a box around
 * the saved NPC spawn position count as the temple. The result is compared with the area last
 * stored for the player's UUID. An AreaNotificationPacket goes out on NiceLight.CHANNEL only when
 * the area changes to something other than none.
 */
package com.daldania.nicelight;

import com.daldania.nicelight.network.AreaNotificationPacket;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "nicelight")
public class AreaNotificationEventHandler {

    /**
     * Last area string per player UUID. A missing entry reads as none, so a player's first check
     * inside an area always sends a packet.
     */
    private static final WeakHashMap<UUID, String> lastKnownAreas = new WeakHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Skips levels where f_46443_ is set; the ServerPlayer cast below depends on this guard.
        if (event.player.m_9236_().f_46443_) {
            return;
        }
        ServerPlayer player = (ServerPlayer) event.player;
        if (player.f_19797_ % 20 != 0) {
            return;
        }

        ServerLevel level = player.m_284548_();
        if (level.m_46472_() != Level.f_46428_) {
            return;
        }

        String currentArea = "none";
        boolean isTemple = false;
        int bossId = -1;
        BlockPos pos = player.m_20183_();
        Map<Structure, LongSet> structures = level.m_215010_().m_220522_(pos);
        
        // Stops at the first matching structure. If several boss structures overlap, the winner
        // depends on the map's iteration order.
        for (Structure structure : structures.keySet()) {
            ResourceLocation structureId = level.m_9598_().m_175515_(Registries.f_256944_).m_7981_(structure);
            if (structureId == null) continue;

            if (structureId.m_135827_().equals("nicelight") && structureId.m_135815_().startsWith("nicelightboss_")) {
            	
            	String path = structureId.m_135815_();
            	
            	try 
            	{
                    // Example: path nicelightboss_27 gives idStr 27, bossId 27 and area boss_27. A
                    // non-numeric suffix throws, and the loop moves on to the next structure.
                    String idStr = path.substring("nicelightboss_".length());
                    bossId = Integer.parseInt(idStr);
                    currentArea = "boss_" + bossId;
                }
            	catch (Exception e) 
            	{
            		continue;
                }
            	
                break;
            }
        }

        if (currentArea.equals("none")) {
            NpcSpawnSavedData data = NpcSpawnSavedData.get(level);
            if (data.hasSpawned() && data.getSpawnPos() != null) {
                BlockPos spawnPos = data.getSpawnPos();
                int dx = Math.abs(pos.m_123341_() - spawnPos.m_123341_());
                int dz = Math.abs(pos.m_123343_() - spawnPos.m_123343_());
                int dy = Math.abs(pos.m_123342_() - spawnPos.m_123342_());

                // A box test, not a radius: up to 105 blocks on x and on z, and 50 on y, from the
                // spawn position.
                if (dx <= 105 && dz <= 105 && dy <= 50) {
                    currentArea = "temple";
                    isTemple = true;
                }
            }
        }

        UUID uuid = player.m_20148_();
        String lastArea = lastKnownAreas.getOrDefault(uuid, "none");

        if (!currentArea.equals(lastArea)) {
            // Moving to none is recorded without a packet, so walking back into the same area
            // later sends it again.
            lastKnownAreas.put(uuid, currentArea);

            if (!currentArea.equals("none")) {
                // For a boss area isTemple is false and bossId is the parsed number; for the
                // temple bossId stays -1.
                NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new AreaNotificationPacket(isTemple, bossId));
            }
        }
    }
}
