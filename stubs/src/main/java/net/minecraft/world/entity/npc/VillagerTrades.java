// Stand-in for Minecraft's VillagerTrades (host): the trade listings, and the tables the host builds from them at server start.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;

public class VillagerTrades {
    public interface ItemListing {
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }

    /** The game's own listings (a test puts them in): per profession, per level; and the wandering trader's. */
    public static final Map<VillagerProfession, Int2ObjectMap<List<ItemListing>>> standinVanilla = new HashMap<>();
    public static final List<ItemListing> standinVanillaWandererGeneric = new ArrayList<>(), standinVanillaWandererRare = new ArrayList<>();
    /** The tables in use, built by standinBuild. */
    public static final Map<VillagerProfession, Int2ObjectMap<List<ItemListing>>> standinTrades = new HashMap<>();
    public static final List<ItemListing> standinWandererGeneric = new ArrayList<>(), standinWandererRare = new ArrayList<>();

    private static final List<VillagerProfession> PROFESSIONS = List.of(VillagerProfession.f_35585_, VillagerProfession.f_35586_,
            VillagerProfession.f_35587_, VillagerProfession.f_35589_, VillagerProfession.f_35590_,
            VillagerProfession.f_35591_, VillagerProfession.f_35592_, VillagerProfession.f_35593_, VillagerProfession.f_35594_,
            VillagerProfession.f_35595_, VillagerProfession.f_35596_, VillagerProfession.f_35597_, VillagerProfession.f_35598_,
            VillagerProfession.f_35599_);

    /** Host (server start): copies of the game's listings go through VillagerTradesEvent (each profession) and
     *  WandererTradesEvent; what the mods leave in them becomes the tables in use. */
    public static void standinBuild() {
        standinTrades.clear();
        for (VillagerProfession profession : PROFESSIONS) {
            Int2ObjectMap<List<ItemListing>> levels = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) levels.put(level, new ArrayList<>());
            Int2ObjectMap<List<ItemListing>> vanilla = standinVanilla.get(profession);
            if (vanilla != null)
                for (Int2ObjectMap.Entry<List<ItemListing>> e : vanilla.int2ObjectEntrySet())
                    levels.computeIfAbsent(e.getIntKey(), k -> new ArrayList<>()).addAll(e.getValue());
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(levels, profession));
            standinTrades.put(profession, levels);
        }
        standinWandererGeneric.clear();
        standinWandererGeneric.addAll(standinVanillaWandererGeneric);
        standinWandererRare.clear();
        standinWandererRare.addAll(standinVanillaWandererRare);
        MinecraftForge.EVENT_BUS.post(new WandererTradesEvent(standinWandererGeneric, standinWandererRare));
    }
}
