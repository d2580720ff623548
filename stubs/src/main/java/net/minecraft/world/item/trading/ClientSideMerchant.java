// Stand-in for Minecraft's ClientSideMerchant (host): the client's merchant, holding the offers it was sent.
package net.minecraft.world.item.trading;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClientSideMerchant implements Merchant {
    private final Player source;
    private MerchantOffers offers = new MerchantOffers();
    private int xp;

    public ClientSideMerchant(Player source) { this.source = source; }

    @Override public void m_7189_(Player player) {}
    @Override public Player m_7962_() { return source; }
    @Override public MerchantOffers m_6616_() { return offers; }
    @Override public void m_6255_(MerchantOffers offers) { this.offers = offers; }
    @Override public void m_6996_(MerchantOffer offer) { offer.m_45374_(); }
    @Override public void m_7713_(ItemStack stack) {}
    @Override public int m_7809_() { return xp; }
    @Override public void m_6621_(int xp) { this.xp = xp; }
    @Override public boolean m_7826_() { return true; }
    /**
     * Gives null here; vanilla's client merchant returns the villager "yes" sound.
     */
    @Override public SoundEvent m_7596_() { return null; }
    @Override public boolean m_183595_() { return true; }
}
