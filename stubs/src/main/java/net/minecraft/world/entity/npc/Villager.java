// Stand-in for Minecraft's Villager (host): only the members this project calls.
package net.minecraft.world.entity.npc;

import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData data = new VillagerData(VillagerProfession.f_35585_, 1);

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData m_7141_() { return data; }
    public void m_34375_(VillagerData d) { data = d; }

    /** updateTrades: an offer from every listing the trade tables hold for its profession at its level. */
    @Override protected void m_7604_() {
        var levels = VillagerTrades.standinTrades.get(data.m_35571_());
        List<VillagerTrades.ItemListing> listings = levels == null ? null : levels.get(data.level());
        if (listings == null) return;
        for (VillagerTrades.ItemListing listing : listings) {
            MerchantOffer offer = listing.m_213663_(this, m_217043_());
            if (offer != null) f_35261_.add(offer);
        }
    }
}
