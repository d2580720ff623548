/*
 * Handles client requests from an open CoinPouchMenu: deposit all coins into the pouch, or
 * withdraw one coin type either as an exact count or as full stacks until the inventory or balance
 * runs out. The server checks that the sender's current menu is a pouch menu holding a
 * CoinPouchItem, changes the pouch through CoinPouchItem, and gives coin items to the inventory.
 * Each completed action ends by sending a ClientboundSyncPouchPacket with all four balances. An
 * unknown action or coin index changes nothing and sends no sync.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.item.CoinPouchItem;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.menu.CoinPouchMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundPouchActionPacket {

    public static final int ACTION_DEPOSIT_ALL = 0;
    public static final int ACTION_WITHDRAW = 1;

    private final int action;
    private final int coinTypeIndex; // 0=bronze, 1=silver, 2=gold, 3=platinum
    private final int amount; // -1 = withdraw all in stacks, else exact count

    public ServerboundPouchActionPacket(int action, int coinTypeIndex, int amount) {
        this.action = action;
        this.coinTypeIndex = coinTypeIndex;
        this.amount = amount;
    }

    public ServerboundPouchActionPacket(FriendlyByteBuf buf) {
        // The three values are read with m_130242_ in the same order encode writes them with
        // m_130130_.
        this.action = buf.m_130242_();
        this.coinTypeIndex = buf.m_130242_();
        this.amount = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
        buf.m_130130_(coinTypeIndex);
        buf.m_130130_(amount);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;

            // The packet names no pouch; the server uses whatever pouch the sender's open menu
            // holds, so a request arriving after the menu closed is ignored.
            AbstractContainerMenu currentMenu = player.f_36096_;
            if (!(currentMenu instanceof CoinPouchMenu pouchMenu))
                return;

            ItemStack pouch = pouchMenu.getPouchStack();
            if (pouch.m_41619_() || !(pouch.m_41720_() instanceof CoinPouchItem))
                return;

            if (action == ACTION_DEPOSIT_ALL) {
                int deposited = CoinPouchItem.quickDepositAll(player, pouch);
                if (deposited > 0) {
                    CurrencyCoinItem.playCoinDepositSound(player);
                    pouchMenu.m_38946_(); // Push slot changes to client
                }
                // Sync balances back to client for visual feedback, even if 0 deposited
                sendSyncPacket(player, pouch);

            } else if (action == ACTION_WITHDRAW) {
                // Maps indices 0 to 3 onto the coin tiers; any other index yields null, and the
                // handler returns before changing or syncing anything.
                CurrencyCoinItem.CoinType type = switch (coinTypeIndex) {
                    case 0 -> CurrencyCoinItem.CoinType.BRONZE;
                    case 1 -> CurrencyCoinItem.CoinType.SILVER;
                    case 2 -> CurrencyCoinItem.CoinType.GOLD;
                    case 3 -> CurrencyCoinItem.CoinType.PLATINUM;
                    default -> null;
                };
                if (type == null)
                    return;

                long stored = CoinPouchItem.getStored(pouch, type);
                Item coinItem = CurrencyCoinItem.getCoinItem(type);

                // For example, with 150 stored the loop takes 64, 64, then 22, stopping early if a
                // single coin no longer fits.
                if (amount == -1) {
                    int withdrawnTotal = 0;
                    // Withdraw all physical stacks until inventory is full or balance is 0
                    while (stored > 0 && canFitInInventory(player.m_150109_(), new ItemStack(coinItem, 1))) {
                        int stackCount = (int) Math.min(64, stored);
                        // Coins leave the pouch before the stack is offered to the inventory; if
                        // m_36054_ returns false, the stack goes to m_36176_.
                        CoinPouchItem.consumeCoins(pouch, type, stackCount);
                        ItemStack withdrawn = new ItemStack(coinItem, stackCount);
                        if (!player.m_150109_().m_36054_(withdrawn)) {
                            player.m_36176_(withdrawn, false);
                        }
                        stored -= stackCount;
                        withdrawnTotal += stackCount;
                    }
                    if (withdrawnTotal > 0) {
                        CurrencyCoinItem.playCoinClink(player, type);
                        pouchMenu.m_38946_(); // Push pouch changes to client
                    }
                } else if (amount > 0) {
                    // For example, amount 100 with 70 stored gives toTake 70, handed out as a 64
                    // stack and then a 6 stack. An amount of 0 or below, other than -1, withdraws
                    // nothing but still syncs.
                    int toTake = (int) Math.min(amount, stored);
                    if (toTake > 0) {
                        CoinPouchItem.consumeCoins(pouch, type, toTake);
                        // No room check on this path; every stack is offered to the inventory, and
                        // any refused stack goes to m_36176_.
                        for (int left = toTake; left > 0; left -= 64) {
                            ItemStack withdrawn = new ItemStack(coinItem, Math.min(64, left));
                            if (!player.m_150109_().m_36054_(withdrawn)) {
                                player.m_36176_(withdrawn, false);
                            }
                        }
                        CurrencyCoinItem.playCoinClink(player, type);
                        pouchMenu.m_38946_();
                    }
                }

                // Always sync balance, even if nothing withdrawn
                sendSyncPacket(player, pouch);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Reads all four balances fresh from the pouch stack, so the client sees the post-action
     * totals even when nothing moved.
     */
    private static void sendSyncPacket(ServerPlayer player, ItemStack pouch) {
        // Send updated balances back to client for visual feedback
        ModMessages.sendToPlayer(new ClientboundSyncPouchPacket(
                CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.BRONZE),
                CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.SILVER),
                CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.GOLD),
                CoinPouchItem.getStored(pouch, CurrencyCoinItem.CoinType.PLATINUM)), player);
    }

    /**
     * Returns true for an empty stack or when inv.m_36062_() is non-negative. Otherwise it adds up
     * the free room in the 36 slots whose stack matches per m_150942_, capping each slot at the
     * smaller of inv.m_6893_() and that slot's m_41741_(). For example, a one-coin stack against a
     * matching slot holding 63 of 64 gets space 1, so neededSpace drops to 0 and it returns true.
     */
    private static boolean canFitInInventory(Inventory inv, ItemStack stack) {
        if (stack.m_41619_())
            return true;
        if (inv.m_36062_() >= 0)
            return true;

        int neededSpace = stack.m_41613_();
        for (int i = 0; i < 9 * 4; i++) { // 9x4 (36 slots)
            ItemStack slot = inv.m_8020_(i);
            if (ItemStack.m_150942_(slot, stack)) {
                int maxStack = Math.min(inv.m_6893_(), slot.m_41741_());
                int space = maxStack - slot.m_41613_();
                if (space > 0) {
                    neededSpace -= space;
                    if (neededSpace <= 0)
                        return true;
                }
            }
        }
        return false;
    }
}
