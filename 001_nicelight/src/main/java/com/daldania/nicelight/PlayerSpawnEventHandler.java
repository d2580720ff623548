/*
 * Runs on the server side of the Overworld. On respawn and on login it reads the saved spawn
 * position and moves a player down to that floor if they are horizontally close to it but higher
 * up. Login also gives a starter kit once per player, tracked in persistent player data. Each
 * death of a player sends one of four random tip messages.
 */
package com.daldania.nicelight;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "nicelight")
public class PlayerSpawnEventHandler {

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Returns early for the client-side copy of the event, so only the server moves players.
        if (event.getEntity().m_9236_().f_46443_)
            return;

        ServerPlayer player = (ServerPlayer) event.getEntity();
        ServerLevel level = player.m_284548_();

        if (level.m_46472_() != Level.f_46428_)
            return;

        NpcSpawnSavedData data = NpcSpawnSavedData.get(level);
        if (data.hasSpawned() && data.getSpawnPos() != null) {
            BlockPos spawnPos = data.getSpawnPos();
            // The player's own Y is passed as the target height, so this is a squared horizontal
            // distance, and under 256 means within 16 blocks. Example: spawn at (100, 64, 200) and
            // player at (108, 70, 206) gives 64 + 36 = 100, and 70 > 65.5, so the player is moved
            // to (100.5, 64, 200.5).
            double distSq = player.m_20275_(spawnPos.m_123341_() + 0.5, player.m_20186_(), spawnPos.m_123343_() + 0.5);

            // If player respawns close by but significantly HIGHER than the room floor
            // (e.g. on the roof), push them back to the floor
            if (distSq < 256.0 && player.m_20186_() > spawnPos.m_123342_() + 1.5) {
                player.m_6021_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                System.out.println("[NiceLight] Corrected player respawn position from roof to floor: " + spawnPos);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity().m_9236_().f_46443_)
            return;

        ServerPlayer player = (ServerPlayer) event.getEntity();
        ServerLevel level = player.m_284548_();

        if (level.m_46472_() != Level.f_46428_)
            return;

        // Cấp đồ cho người chơi mới (một lần cho mỗi người chơi)
        String tag = "nicelight_received_starter_kit";
        // The flag is set before the items are handed out, so a name that does not resolve is
        // skipped for good and is not retried on a later login.
        if (!player.getPersistentData().m_128471_(tag)) {
            player.getPersistentData().m_128379_(tag, true);
            giveStarterItem(player, "armourers_workshop:skinning-table", 1);
            giveStarterItem(player, "armourers_workshop:skin-library-global", 1);
            giveStarterItem(player, "armourers_workshop:skin-library", 1);
            giveStarterItem(player, "armourers_workshop:skin-template", 30);
        }

        NpcSpawnSavedData data = NpcSpawnSavedData.get(level);
        if (data.hasSpawned() && data.getSpawnPos() != null) {
            BlockPos spawnPos = data.getSpawnPos();
            // This is the same check as on respawn: within 16 blocks horizontally and more than
            // 1.5 blocks above the floor.
            double distSq = player.m_20275_(spawnPos.m_123341_() + 0.5, player.m_20186_(), spawnPos.m_123343_() + 0.5);

            if (distSq < 256.0 && player.m_20186_() > spawnPos.m_123342_() + 1.5) {
                player.m_6021_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                System.out.println("[NiceLight] Corrected player login position from roof to floor: " + spawnPos);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Gửi mẹo sinh tồn ngẫu nhiên khi bị giết
            int choice = new Random().nextInt(4);
            player.m_213846_(Component.m_237115_("nicelight.death_tip." + choice));
        }
    }

    private static void giveStarterItem(ServerPlayer player, String registryName, int count) {
        // A name that cannot be parsed gives null and is skipped. A parsed name that is not
        // registered can resolve to air, which is skipped as well.
        ResourceLocation loc = ResourceLocation.m_135820_(registryName);
        if (loc != null) {
            Item item = ForgeRegistries.ITEMS.getValue(loc);
            if (item != null && item != Items.f_41852_) { // Không cấp AIR
                player.m_150109_().m_36054_(new ItemStack(item, count));
            }
        }
    }
}
