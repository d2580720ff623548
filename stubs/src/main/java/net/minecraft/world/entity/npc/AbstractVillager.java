// Stand-in for Minecraft's AbstractVillager (host): only the members this project calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    private Player tradingPlayer;
    protected MerchantOffers f_35261_;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    public void m_7189_(Player p) { tradingPlayer = p; }
    public Player m_7962_() { return tradingPlayer; }
    public boolean m_35306_() { return tradingPlayer != null; }
    public MerchantOffers m_6616_() {
        if (f_35261_ == null) { f_35261_ = new MerchantOffers(); m_7604_(); }
        return f_35261_;
    }
    protected void m_7604_() { }
    public void m_6255_(MerchantOffers offers) { f_35261_ = offers; }
    /**
     * Only the offer is updated, whereas Minecraft also grants trade experience, fires the trade
     * advancement trigger and, with Forge, posts a trade event.
     */
    public void m_6996_(MerchantOffer offer) { offer.m_45374_(); }
}
