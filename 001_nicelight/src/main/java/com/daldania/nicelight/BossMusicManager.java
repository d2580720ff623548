/*
 * Checks on the client, once every 30 client ticks, whether any living BossEntity with bossId at
 * most 40 is within 50 blocks of the local player. It then starts or stops
 * SoundRegistry.BOSS_MUSIC to match. currentMusic holds the one instance this class started, so
 * stopping targets only that sound.
 */
package com.daldania.nicelight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nicelight", value = Dist.CLIENT)
public class BossMusicManager {

    private static SimpleSoundInstance currentMusic;
    
    private static int checkTimer = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        if (player == null || mc.f_91073_ == null) {
            return;
        }

        checkTimer++;
        // The counter only advances while a player and level exist, and resets to 0 on reaching
        // 30, so the scan runs once per 30 such ticks.
        if (checkTimer < 30) {
            return; 
        }
        
        checkTimer = 0; 

        boolean isFightingBoss = false;

        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof BossEntity boss) {
                // The bossId cap leaves out ids above 40, such as the above-100 ids used for NPCs.
                if (boss.m_6084_() && boss.bossId <= 40 && player.m_20270_(boss) <= 50.0) {
                    isFightingBoss = true;
                    break;
                }
            }
        }

        if (isFightingBoss) {
            // A fresh instance is created and played when none exists or the m_120403_ check on
            // the current one fails. This way a track that has ended starts again on a later scan.
            if (currentMusic == null || !mc.m_91106_().m_120403_(currentMusic)) {
                currentMusic = SimpleSoundInstance.m_119755_(SoundRegistry.BOSS_MUSIC.get(), 1.0F, 1.0F);
                mc.m_91106_().m_120367_(currentMusic);
            }
        } else {
            if (currentMusic != null) {
                mc.m_91106_().m_120399_(currentMusic);
                currentMusic = null;
            }
        }
    }
}
