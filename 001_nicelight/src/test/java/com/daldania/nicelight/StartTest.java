/*
 * Checks after one start and login that the mod's items, its 50 entity types with attributes and
 * renderers, its boss music, its packet ids, its root command and the player quest capability are
 * all registered. Every check runs against the same started host, which is stopped in finally.
 */
package com.daldania.nicelight;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.quest.PlayerQuestProvider;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

class StartTest {
    @Test
    void N1_start() {
        Host host = Host.start();
        ServerPlayer player = host.login("Starter", 0);
        try {
            for (String id : new String[] {"da_u_uat", "da_u_uat_1", "da_u_uat_40", "boss_1_waystone", "dragon_token", "end", "entermie", "emtermirto"})
                assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation("nicelight", id)), id);
            // Ids 1 to 40 name boss_i and 41 to 50 name npc_(i-40); 43 gives npc_3.
            for (int i = 1; i <= 50; i++) {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nicelight", i <= 40 ? "boss_" + i : "npc_" + (i - 40)));
                assertNotNull(type, "type " + i);
                assertNotNull(EntityAttributeCreationEvent.ATTRIBUTES.get(type), "attributes " + i);
                assertNotNull(EntityRenderers.standinProviders.get(type), "renderer " + i);
            }
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("nicelight", "boss_music")));
            // Packet ids 0..13 are taken on nicelight:main, 14 is free.
            assertThrows(IllegalStateException.class, () -> NiceLight.CHANNEL.registerMessage(13, Object.class, (m, b) -> {}, b -> null, (m, c) -> {}));
            assertTrue(host.server().m_129892_().m_82094_().getRoot().getChildren().stream().anyMatch(n -> n.getName().equals("nicelight")));
            assertTrue(player.getCapability(PlayerQuestProvider.PLAYER_QUEST).isPresent());
        } finally {
            host.stop();
        }
    }
}
