/*
 * Starts a host with the mod loaded and checks its startup registrations. Every entity type in the
 * mod's namespace needs a max-health attribute equal to its config entry and a spawn egg, and
 * there must be exactly 18 such types. The coin items, creative tab and pouch menu must resolve,
 * packet id 6 must already be taken on the channel, and the four commands must be top-level. The
 * host is stopped in finally.
 */
package com.daldania.nicelight.epiccombatants;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.registry.ModItems;
import com.daldania.nicelight.epiccombatants.registry.ModMenus;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

class StartTest {
    @Test
    void E1_start() {
        Host host = Host.start();
        try {
            int types = 0;
            for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
                // Ids whose m_135827_() differs from the mod id are skipped before counting, so
                // the 18 covers this mod's types alone.
                if (!id.m_135827_().equals(NicelightEpicCombatants.MODID)) continue;
                types++;
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
                // The config entry is looked up by the id's m_135815_() part; the id as message
                // names the failing entity.
                assertEquals(ModConfig.getInstance().getEntityConfig(id.m_135815_()).stats.max_health,
                        EntityAttributeCreationEvent.ATTRIBUTES.get(type).standinValues().get(Attributes.f_22276_), id.toString());
                assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation(NicelightEpicCombatants.MODID, id.m_135815_() + "_spawn_egg")), id.toString());
            }
            assertEquals(18, types);
            for (String coin : new String[] {"bronze_coin", "silver_coin", "gold_coin", "platinum_coin", "coin_pouch"})
                assertTrue(ForgeRegistries.ITEMS.containsKey(new ResourceLocation(NicelightEpicCombatants.MODID, coin)), coin);
            assertNotNull(ModItems.COMBATANTS_TAB.get());
            assertNotNull(ModMenus.COIN_POUCH_MENU.get());
            // Packet ids 0..6 are taken on the mod's channel.
            assertThrows(IllegalStateException.class, () -> ModMessages.INSTANCE.registerMessage(6, Object.class, (m, b) -> {}, b -> null, (m, c) -> {}));
            // Names of the root node's direct children, i.e. the top-level commands; containsAll
            // lets other commands exist too.
            List<String> commands = host.server().m_129892_().m_82094_().getRoot().getChildren().stream().map(n -> n.getName()).toList();
            assertTrue(commands.containsAll(List.of("epicquest", "epichire", "necombat", "nicelight_config")), commands.toString());
        } finally {
            host.stop();
        }
    }
}
