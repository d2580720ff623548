/*
 * Implements a pouch item that holds at most one per stack and keeps its coin balances as one long
 * per coin type inside a nested compound tag on the stack. Those balances are read and written
 * only through getStored and setStored, and addCoins, consumeCoins, the menu and the tooltip all
 * go through them. Sneak-use on the server runs quickDepositAll, which moves coin stacks from the
 * player's inventory into the pouch. When the Numismatic Overhaul bridge is active, it also sweeps
 * that mod's coins and converts its bronze at the bridge's exchange rate. Plain use on the server
 * opens CoinPouchMenu, sending the pouch's slot index and four balances in the fixed order that
 * the menu's client constructor reads back.
 */
package com.daldania.nicelight.epiccombatants.item;

import com.daldania.nicelight.epiccombatants.currency.NumismaticBridge;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType;
import com.daldania.nicelight.epiccombatants.menu.CoinPouchMenu;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class CoinPouchItem extends Item {

    /**
     * Key of the compound under the stack's root tag that holds every balance; the per-type keys
     * inside it come from CoinType.getNbtKey.
     */
    public static final String NBT_TAG = "CoinPouch";
    public static final String TAG_BRONZE = "Bronze";
    public static final String TAG_SILVER = "Silver";
    public static final String TAG_GOLD = "Gold";
    public static final String TAG_PLATINUM = "Platinum";

    public CoinPouchItem(Properties props) {
        // Caps the stack at one pouch, so each pouch stack carries its own separate balances.
        super(props.m_41487_(1));
    }

    // NBT helpers
    public static long getStored(ItemStack pouch, CoinType type) {
        // Returns 0 instead of failing when the stack is empty, has no tag yet or the type is
        // null; a type key that was never written also reads as 0, so a fresh pouch reports zero
        // for every coin.
        if (pouch.m_41619_() || !pouch.m_41782_() || type == null)
            return 0L;
        // Reading does not create the compound: when it is absent an empty one is returned and
        // nothing is written back to the stack.
        CompoundTag data = pouch.m_41783_().m_128469_(NBT_TAG);
        return data.m_128454_(type.getNbtKey());
    }

    public static void setStored(ItemStack pouch, CoinType type, long amount) {
        if (pouch.m_41619_() || type == null)
            return;
        // Unlike getStored, this creates the root tag when missing, so the first write to a fresh
        // pouch sets up the data.
        CompoundTag root = pouch.m_41784_();
        CompoundTag data = root.m_128469_(NBT_TAG);
        // Negative amounts are clamped, so a stored balance is never below zero; e.g.
        // setStored(pouch, GOLD, -5) stores 0.
        long safe = Math.max(0, amount);
        data.m_128356_(type.getNbtKey(), safe);
        // Puts the compound back under NBT_TAG, which matters on the first write, when the lookup
        // above returned a new compound not yet attached to the root.
        root.m_128365_(NBT_TAG, data);
    }

    public static void addCoins(ItemStack pouch, CoinType type, long add) {
        if (add <= 0)
            return;
        // Read-modify-write through the two helpers; zero or negative additions never reach here.
        // E.g. 40 stored plus 25 stores 65.
        long cur = getStored(pouch, type);
        setStored(pouch, type, cur + add);
    }

    public static long consumeCoins(ItemStack pouch, CoinType type, long want) {
        if (want <= 0)
            return 0L;
        long cur = getStored(pouch, type);
        // Takes as much as is stored, up to want, and returns the amount actually taken, which
        // callers must check; e.g. 30 stored and want 50 takes 30, leaves 0 and returns 30.
        long take = Math.min(cur, want);
        if (take > 0)
            setStored(pouch, type, cur - take);
        return take;
    }

    // Sneak-use: quick deposit from inventory
    public static int quickDepositAll(Player player, ItemStack pouchStack) {
        // Returns the total credited to the pouch, with each converted batch of Numismatic bronze
        // counting as one; 0 means nothing changed and the caller shows the empty-deposit message.
        if (player == null || pouchStack.m_41619_())
            return 0;
        int totalCoinsDeposited = 0;

        // 1. Sweep for Nice Light coins
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_())
                continue;
            if (stack.m_41720_() instanceof CurrencyCoinItem coinItem) {
                CoinType type = coinItem.getCoinType();
                int count = stack.m_41613_();
                if (count > 0) {
                    addCoins(pouchStack, type, count);
                    totalCoinsDeposited += count;
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                }
            }
        }

        // 2. Sweep for Numismatic coins
        if (NumismaticBridge.isActive()) {
            // Coins are looked up by registry name; an unregistered name gives null or the air
            // item, and both are checked before each sweep.
            Item numisBronze = ForgeRegistries.ITEMS
                    .getValue(new ResourceLocation("numismaticoverhaul", "bronze_coin"));
            Item numisSilver = ForgeRegistries.ITEMS
                    .getValue(new ResourceLocation("numismaticoverhaul", "silver_coin"));
            Item numisGold = ForgeRegistries.ITEMS.getValue(new ResourceLocation("numismaticoverhaul", "gold_coin"));
            // Number of Numismatic bronze coins that make one pouch bronze coin.
            int rate = NumismaticBridge.getExchangeRate();

            // First, sweep Silver & Gold directly
            if (numisSilver != null && numisSilver != Items.f_41852_) {
                int totalSilver = 0;
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack s = player.m_150109_().m_8020_(i);
                    if (!s.m_41619_() && s.m_150930_(numisSilver)) {
                        totalSilver += s.m_41613_();
                        player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    }
                }
                if (totalSilver > 0) {
                    addCoins(pouchStack, CoinType.BRONZE, totalSilver);
                    totalCoinsDeposited += totalSilver;
                }
            }

            // Every Numismatic gold stack is removed and its count credited one for one to the
            // pouch's GOLD balance.
            if (numisGold != null && numisGold != Items.f_41852_) {
                int totalGold = 0;
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack s = player.m_150109_().m_8020_(i);
                    if (!s.m_41619_() && s.m_150930_(numisGold)) {
                        totalGold += s.m_41613_();
                        player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    }
                }
                if (totalGold > 0) {
                    addCoins(pouchStack, CoinType.GOLD, totalGold);
                    totalCoinsDeposited += totalGold;
                }
            }

            // Then, sweep Bronze and convert whole multiples of the rate to mod Bronze
            if (numisBronze != null && numisBronze != Items.f_41852_) {
                // This first pass only counts, so nothing is removed when the total is below the
                // rate.
                int totalNumisBronze = 0;
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    ItemStack s = player.m_150109_().m_8020_(i);
                    if (!s.m_41619_() && s.m_150930_(numisBronze)) {
                        totalNumisBronze += s.m_41613_();
                    }
                }

                // Only whole multiples of the rate convert; e.g. with rate 100 and 250 bronze
                // held, 2 pouch bronze are added and 200 coins are deducted, leaving 50.
                if (totalNumisBronze >= rate) {
                    int modBronzeToAdd = totalNumisBronze / rate;
                    int numisBronzeToDeduct = modBronzeToAdd * rate;

                    addCoins(pouchStack, CoinType.BRONZE, modBronzeToAdd);
                    totalCoinsDeposited += modBronzeToAdd;

                    // Deduct the converted amount from the inventory stacks
                    for (int i = 0; i < player.m_150109_().m_6643_() && numisBronzeToDeduct > 0; i++) {
                        ItemStack s = player.m_150109_().m_8020_(i);
                        if (!s.m_41619_() && s.m_150930_(numisBronze)) {
                            int take = Math.min(s.m_41613_(), numisBronzeToDeduct);
                            s.m_41774_(take);
                            numisBronzeToDeduct -= take;
                            if (s.m_41619_())
                                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                        }
                    }

                    // Add remaining fractional bronze back to inventory
                    int remainingLoose = 0;
                    for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                        ItemStack s = player.m_150109_().m_8020_(i);
                        if (!s.m_41619_() && s.m_150930_(numisBronze)) {
                            remainingLoose += s.m_41613_();
                            player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                        }
                    }
                    if (remainingLoose > 0) {
                        ItemStack remStack = new ItemStack(numisBronze, remainingLoose);
                        // If the inventory cannot take the stack, it is dropped at the player, so
                        // the leftover coins are not lost.
                        if (!player.m_150109_().m_36054_(remStack)) {
                            player.m_36176_(remStack, false);
                        }
                    }
                }
            }
        }

        // The inventory is marked changed and the open container's changes are sent to the client
        // only when something was deposited.
        if (totalCoinsDeposited > 0) {
            player.m_150109_().m_6596_();
            if (player instanceof ServerPlayer sp) {
                sp.f_36096_.m_38946_();
            }
        }
        return totalCoinsDeposited;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Both branches act only on the server; the returned holder is built from the client-side
        // flag so the use is reported on both sides.
        ItemStack held = player.m_21120_(hand);
        if (player.m_6047_()) {
            if (!level.f_46443_) {
                int total = quickDepositAll(player, held);
                if (total > 0) {
                    CurrencyCoinItem.playCoinDepositSound(player);
                    player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_pouch_deposited", total),
                            true);
                } else {
                    player.m_5661_(
                            Component.m_237115_("message.nicelight_epic_combatants.coin_pouch_empty_deposit"),
                            true);
                }
            }
            return InteractionResultHolder.m_19092_(held, level.f_46443_);
        } else {
            // Open coin pouch GUI on server
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                // Inventory index of the pouch as sent to the menu: the selected hotbar slot for
                // the main hand, otherwise 40, the offhand's index in the player inventory.
                int slotIdByteContainerId = (hand == InteractionHand.MAIN_HAND) ? player.m_150109_().f_35977_ : 40;
                // Balances are read here and sent along, so the client screen can show them
                // without relying on its own copy of the tag.
                long bronze = getStored(held, CoinType.BRONZE);
                long silver = getStored(held, CoinType.SILVER);
                long gold = getStored(held, CoinType.GOLD);
                long platinum = getStored(held, CoinType.PLATINUM);

                // The buffer must be written in the same order the CoinPouchMenu client
                // constructor reads it: slot index first, then bronze, silver, gold and platinum
                // as longs.
                NetworkHooks.openScreen(sp,
                        new SimpleMenuProvider(
                                (id, inv, p) -> new CoinPouchMenu(id, inv, slotIdByteContainerId),
                                Component.m_237115_("gui.nicelight_epic_combatants.coin_pouch_title")),
                        buf -> {
                            buf.m_130130_(slotIdByteContainerId);
                            buf.writeLong(bronze);
                            buf.writeLong(silver);
                            buf.writeLong(gold);
                            buf.writeLong(platinum);
                        });
            }
            return InteractionResultHolder.m_19092_(held, level.f_46443_);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, world, tooltip, flag);
        long bronze = getStored(stack, CoinType.BRONZE);
        long silver = getStored(stack, CoinType.SILVER);
        long gold = getStored(stack, CoinType.GOLD);
        long platinum = getStored(stack, CoinType.PLATINUM);
        // US grouping is fixed regardless of the client's language, so 1234567 always shows as
        // 1,234,567.
        NumberFormat fmt = NumberFormat.getInstance(Locale.US);
        tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.coin_pouch.desc")
                .m_130940_(net.minecraft.ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("§b")
                .m_7220_(Component.m_237115_("item.nicelight_epic_combatants.platinum_coin"))
                .m_130946_(": §f" + fmt.format(platinum)));
        tooltip.add(Component.m_237113_("§e")
                .m_7220_(Component.m_237115_("item.nicelight_epic_combatants.gold_coin"))
                .m_130946_(": §f" + fmt.format(gold)));
        tooltip.add(Component.m_237113_("§f")
                .m_7220_(Component.m_237115_("item.nicelight_epic_combatants.silver_coin"))
                .m_130946_(": §f" + fmt.format(silver)));
        tooltip.add(Component.m_237113_("§6")
                .m_7220_(Component.m_237115_("item.nicelight_epic_combatants.bronze_coin"))
                .m_130946_(": §f" + fmt.format(bronze)));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.coin_pouch.hint_gui")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.coin_pouch.hint_quick")
                .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
