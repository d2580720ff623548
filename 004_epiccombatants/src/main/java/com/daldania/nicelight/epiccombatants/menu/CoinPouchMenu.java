/*
 * Backs the coin pouch screen with a container menu that holds only the player's 27 main-inventory
 * slots and 9 hotbar slots. The slot holding the pouch is locked against pickup, placement, hotkey
 * swaps and clicks. The pouch is found by its inventory index. The server constructor receives
 * that index directly, while the client constructor reads it first from the open-screen buffer and
 * then reads four balances into fields and onto the client's pouch stack. Shift-clicking a coin
 * slot moves the coins into the pouch's tag through CoinPouchItem's helpers, and on the server it
 * plays a sound and sends a sync packet with all four balances. getStored answers from the synced
 * fields on the client and from the stack's tag on the server.
 */
package com.daldania.nicelight.epiccombatants.menu;

import com.daldania.nicelight.epiccombatants.currency.NumismaticBridge;
import com.daldania.nicelight.epiccombatants.item.CoinPouchItem;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType;
import com.daldania.nicelight.epiccombatants.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CoinPouchMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final int pouchSlotIndex;
    /**
     * Stack seen at construction, used only as a fallback when the indexed slot no longer holds a
     * pouch; getPouchStack re-reads the slot on every call.
     */
    private final ItemStack pouchStack;

    /**
     * Balances mirrored from the server, filled from the open-screen buffer and by
     * updateClientBalances; getStored reads them only on the client.
     */
    private long clientBronze = 0;
    private long clientSilver = 0;
    private long clientGold = 0;
    private long clientPlatinum = 0;

    // Client constructor
    public CoinPouchMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The slot index is read before anything else, because CoinPouchItem writes it before the
        // balances.
        this(containerId, playerInventory, extraData.m_130242_());
        // Balances are read only when bytes remain, so a buffer carrying just the index leaves all
        // four at 0.
        if (extraData.isReadable()) {
            this.clientBronze = extraData.readLong();
            this.clientSilver = extraData.readLong();
            this.clientGold = extraData.readLong();
            this.clientPlatinum = extraData.readLong();
            // Also writes the values onto the client's copy of the pouch stack, so the stack's tag
            // matches what the screen shows.
            updateClientBalances(clientBronze, clientSilver, clientGold, clientPlatinum);
        }
    }

    // Server constructor
    public CoinPouchMenu(int containerId, Inventory playerInventory, int pouchSlotIndex) {
        // Only the slots added below exist, so menu slot ids 0-26 map to inventory indexes 9-35
        // and ids 27-35 map to hotbar indexes 0-8.
        super(ModMenus.COIN_POUCH_MENU.get(), containerId);
        this.playerInventory = playerInventory;
        this.pouchSlotIndex = pouchSlotIndex;

        // Get the stack
        if (pouchSlotIndex >= 0 && pouchSlotIndex < playerInventory.m_6643_()) {
            this.pouchStack = playerInventory.m_8020_(pouchSlotIndex);
        } else {
            this.pouchStack = ItemStack.f_41583_;
        }

        // Add player main inventory slots (the slot holding this pouch is locked)
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Main inventory occupies indexes 9-35; e.g. row 1, col 2 gives 2 + 9 + 9 = 20,
                // drawn at x 44, y 122.
                int slotIndex = col + row * 9 + 9;
                int finalSlotIndex = slotIndex;
                this.m_38897_(new Slot(playerInventory, slotIndex, 8 + col * 18, 104 + row * 18) {
                    @Override
                    public boolean m_8010_(Player player) {
                        // Both overrides refuse only on the slot whose index equals
                        // pouchSlotIndex; an offhand pouch at index 40 matches none of these
                        // slots, so all of them stay usable.
                        return finalSlotIndex != pouchSlotIndex;
                    }

                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        return finalSlotIndex != pouchSlotIndex;
                    }
                });
            }
        }

        // Add player hotbar slots (y = 162, the slot holding this pouch is locked)
        for (int col = 0; col < 9; ++col) {
            // Hotbar indexes 0-8 reuse the main rows' x positions on a single row.
            int slotIndex = col;
            this.m_38897_(new Slot(playerInventory, slotIndex, 8 + col * 18, 162) {
                @Override
                public boolean m_8010_(Player player) {
                    return slotIndex != pouchSlotIndex;
                }

                @Override
                public boolean m_5857_(ItemStack stack) {
                    return slotIndex != pouchSlotIndex;
                }
            });
        }
    }

    @Override
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Block hotkey swaps involving the pouch slot or the offhand
        if (clickType == ClickType.SWAP && (button == pouchSlotIndex || button == 40)) {
            return;
        }
        // Block any click on the inventory slot holding the pouch
        if (slotId >= 0 && slotId < this.f_38839_.size()) {
            Slot clickedSlot = this.f_38839_.get(slotId);
            // Matches by container and inventory index, so only the slot showing the pouch is
            // blocked and every other click reaches super.
            if (clickedSlot.f_40218_ == this.playerInventory && clickedSlot.m_150661_() == pouchSlotIndex) {
                return;
            }
        }
        super.m_150399_(slotId, button, clickType, player);
    }

    public void updateClientBalances(long bronze, long silver, long gold, long platinum) {
        // The fields keep the values as given, while setStored clamps any negative value to 0 on
        // the stack.
        this.clientBronze = bronze;
        this.clientSilver = silver;
        this.clientGold = gold;
        this.clientPlatinum = platinum;
        
        net.minecraft.world.item.ItemStack pouch = getPouchStack();
        if (!pouch.m_41619_()) {
            com.daldania.nicelight.epiccombatants.item.CoinPouchItem.setStored(pouch, com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType.BRONZE, bronze);
            com.daldania.nicelight.epiccombatants.item.CoinPouchItem.setStored(pouch, com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType.SILVER, silver);
            com.daldania.nicelight.epiccombatants.item.CoinPouchItem.setStored(pouch, com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType.GOLD, gold);
            com.daldania.nicelight.epiccombatants.item.CoinPouchItem.setStored(pouch, com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType.PLATINUM, platinum);
        }
    }

    public int getPouchSlotIndex() {
        return pouchSlotIndex;
    }

    public ItemStack getPouchStack() {
        // Re-reading the slot means tag writes land on the stack that is actually in the
        // inventory; the captured stack is returned only when the index is out of range or the
        // slot holds something else.
        if (pouchSlotIndex >= 0 && pouchSlotIndex < playerInventory.m_6643_()) {
            ItemStack stack = playerInventory.m_8020_(pouchSlotIndex);
            if (stack.m_41720_() instanceof CoinPouchItem) {
                return stack;
            }
        }
        return pouchStack;
    }

    public long getStored(CurrencyCoinItem.CoinType type) {
        // On the client each listed coin type returns its mirrored field; the server, and any type
        // not listed, falls through to the stack's tag.
        if (playerInventory.f_35978_.m_9236_().f_46443_) {
            // Client-side: return synced data
            switch (type) {
                case BRONZE: return clientBronze;
                case SILVER: return clientSilver;
                case GOLD: return clientGold;
                case PLATINUM: return clientPlatinum;
            }
        }
        
        // Server-side
        ItemStack stack = getPouchStack();
        return CoinPouchItem.getStored(stack, type);
    }

    // Shift + Click to quick-deposit coins or items into pouch
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Moves a whole coin stack into the pouch instead of between slots. It returns a copy of
        // the moved stack when coins were deposited and the empty stack otherwise, and the empty
        // result stops super from repeating the move.
        ItemStack itemstack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);

        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            // Copy taken before the slot is cleared, so the returned stack still holds the
            // original item and count.
            itemstack = stack.m_41777_();

            // 1. Mod Coins
            if (stack.m_41720_() instanceof CurrencyCoinItem coinItem) {
                CurrencyCoinItem.CoinType type = coinItem.getCoinType();
                int count = stack.m_41613_();
                ItemStack pouch = getPouchStack();
                // The clicked stack's full count is credited to its own coin type, then the slot
                // is emptied and marked changed.
                CoinPouchItem.addCoins(pouch, type, count);
                slot.m_5852_(ItemStack.f_41583_);
                slot.m_6654_();

                // Sound and sync run only on the server; the packet carries all four balances so
                // the client's mirrored fields catch up with the tag.
                if (!player.m_9236_().f_46443_) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            net.minecraft.sounds.SoundEvents.f_11871_, net.minecraft.sounds.SoundSource.PLAYERS,
                            1.0F, 1.2F);
                    if (player instanceof ServerPlayer sp) {
                        com.daldania.nicelight.epiccombatants.network.ModMessages.sendToPlayer(new com.daldania.nicelight.epiccombatants.network.ClientboundSyncPouchPacket(
                            CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.BRONZE),
                            CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.SILVER),
                            CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.GOLD),
                            CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.PLATINUM)
                        ), sp);
                    }
                }
                return itemstack;
            }

            // 2. Numismatic Overhaul Support
            if (NumismaticBridge.isActive()) {
                net.minecraft.world.item.Item item = stack.m_41720_();
                net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
                
                // Only items registered under the numismaticoverhaul namespace are handled here;
                // anything else falls through to the empty return and is left in place.
                if (key != null && "numismaticoverhaul".equals(key.m_135827_())) {
                    ItemStack pouch = getPouchStack();
                    boolean deposited = false;
                    int rate = NumismaticBridge.getExchangeRate();

                    if ("bronze_coin".equals(key.m_135815_())) {
                        // Bronze: count the total in the inventory and convert whole multiples of the rate
                        int totalBronze = 0;
                        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                            ItemStack s = player.m_150109_().m_8020_(i);
                            if (!s.m_41619_() && s.m_150930_(item)) totalBronze += s.m_41613_();
                        }

                        if (totalBronze >= rate) {
                            int modBronzeToAdd = totalBronze / rate;
                            int toDeduct = modBronzeToAdd * rate;

                            CoinPouchItem.addCoins(pouch, CoinType.BRONZE, modBronzeToAdd);

                            // Deduct and keep remainder
                            for (int i = 0; i < player.m_150109_().m_6643_() && toDeduct > 0; i++) {
                                ItemStack s = player.m_150109_().m_8020_(i);
                                if (!s.m_41619_() && s.m_150930_(item)) {
                                    int take = Math.min(s.m_41613_(), toDeduct);
                                    s.m_41774_(take);
                                    toDeduct -= take;
                                    if (s.m_41619_()) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                                }
                            }
                            // Refund remainder
                            int remainder = 0;
                            // The remainder is pulled from every slot and re-inserted as a single
                            // stack, which is dropped at the player if it does not fit.
                            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                                ItemStack s = player.m_150109_().m_8020_(i);
                                if (!s.m_41619_() && s.m_150930_(item)) {
                                    remainder += s.m_41613_();
                                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                                }
                            }
                            if (remainder > 0) {
                                ItemStack remStack = new ItemStack(item, remainder);
                                if (!player.m_150109_().m_36054_(remStack)) player.m_36176_(remStack, false);
                            }
                            // Marks the clicked slot changed; the other slots were edited directly
                            // through the inventory.
                            slot.m_6654_();
                            deposited = true;
                        }
                    } else if ("silver_coin".equals(key.m_135815_())) {
                        int count = stack.m_41613_();
                        if (count > 0) {
                            CoinPouchItem.addCoins(pouch, CoinType.BRONZE, count);
                            slot.m_5852_(ItemStack.f_41583_);
                            slot.m_6654_();
                            deposited = true;
                        }
                    } else if ("gold_coin".equals(key.m_135815_())) {
                        // Gold is credited one for one from the clicked slot only, leaving other
                        // gold stacks in place.
                        int count = stack.m_41613_();
                        if (count > 0) {
                            CoinPouchItem.addCoins(pouch, CoinType.GOLD, count);
                            slot.m_5852_(ItemStack.f_41583_);
                            slot.m_6654_();
                            deposited = true;
                        }
                    }

                    // The sound and sync are shared by the Numismatic cases and run only when one
                    // of them deposited something.
                    if (deposited) {
                        if (!player.m_9236_().f_46443_) {
                            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(),
                                    player.m_20189_(), net.minecraft.sounds.SoundEvents.f_11871_,
                                    net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.2F);
                            if (player instanceof ServerPlayer sp) {
                                com.daldania.nicelight.epiccombatants.network.ModMessages.sendToPlayer(new com.daldania.nicelight.epiccombatants.network.ClientboundSyncPouchPacket(
                                    CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.BRONZE),
                                    CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.SILVER),
                                    CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.GOLD),
                                    CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.PLATINUM)
                                ), sp);
                            }
                        }
                        return itemstack;
                    }
                }
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid only while the pouch is still present
        ItemStack stack = getPouchStack();
        // Checked while the menu is open; it returns false once neither the indexed slot nor the
        // captured stack is a non-empty pouch, which closes the screen.
        return !stack.m_41619_() && stack.m_41720_() instanceof CoinPouchItem;
    }
}
