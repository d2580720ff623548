// Stand-in for Minecraft's Merchant (host): a trader with offers and a current customer.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    /** setTradingPlayer */
    void m_7189_(Player player);
    default void setTradingPlayer(Player player) { m_7189_(player); }
    /** getTradingPlayer */
    Player m_7962_();
    default Player getTradingPlayer() { return m_7962_(); }
    /** getOffers */
    MerchantOffers m_6616_();
    /** overrideOffers */
    void m_6255_(MerchantOffers offers);
    /** notifyTrade */
    void m_6996_(MerchantOffer offer);
    /** notifyTradeUpdated */
    void m_7713_(ItemStack stack);
    /** getVillagerXp */
    int m_7809_();
    /** overrideXp */
    void m_6621_(int xp);
    /** showProgressBar */
    boolean m_7826_();
    /** getNotifyTradeSound */
    SoundEvent m_7596_();
    /** canRestock */
    default boolean m_7862_() { return false; }
    /** isClientSide */
    boolean m_183595_();

    /** openTradingScreen: opens a MerchantMenu for the player and sends it the offers. */
    default void m_45301_(Player player, Component title, int level) {
        OptionalInt id = player.m_5893_(new SimpleMenuProvider((cid, inv, p) -> new MerchantMenu(cid, inv, this), title));
        if (id.isPresent()) {
            MerchantOffers offers = m_6616_();
            if (offers != null && !offers.isEmpty() && player instanceof ServerPlayer sp) sp.m_7662_(id.getAsInt(), offers, level, m_7809_(), m_7826_(), m_7862_());
        }
    }
}
