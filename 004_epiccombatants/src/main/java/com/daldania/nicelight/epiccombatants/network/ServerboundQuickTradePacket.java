/*
 * Handles a client request to select, fill or carry out one trade of an open merchant menu. It
 * also keeps a four-tier coin currency arranged so an offer's coin costs can be paid; the tiers
 * are bronze, silver, gold and platinum, each worth ten of the tier below. The packet carries an
 * offer index and an action code. handle runs on the server thread, checks the menu, then calls
 * either prepareTradeSlots or executeQuickTrade. prepareTradeSlots returns the two payment slots
 * to the inventory, lets autoBalanceCoins pull, break or merge coins, moves matching items into
 * slots 0 and 1, and sends slot and wealth updates; executeQuickTrade repeats that fill between
 * takes of result slot 2. The reflected trader field is cached in one static shared by every call,
 * and opening any merchant menu triggers a wealth sync through the Forge event subscriber.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.registry.ModSounds;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.network.NetworkEvent;

/**
 * Subscribing on the Forge bus is what delivers PlayerContainerEvent.Open to onContainerOpen; the
 * static methods below need no instance.
 */
@net.minecraftforge.fml.common.Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", bus = net.minecraftforge.fml.common.Mod.EventBusSubscriber.Bus.FORGE)
public class ServerboundQuickTradePacket {
    /**
     * Action codes travel as the second varint. handle sends every code other than 0 to
     * executeQuickTrade, and only code 2 there means a batch, so any unknown code acts as a single
     * trade.
     */
    public static final int ACTION_SELECT_AND_FILL = 0;
    public static final int ACTION_EXECUTE_TRADE = 1;
    public static final int ACTION_BATCH_TRADE = 2;

    /**
     * Finds the menu's Merchant by reflection. It tries three lookups in order: the name given to
     * findField, then a field called trader, then the first declared field whose type is Merchant
     * or a subtype. The first hit is cached in traderField, so later calls skip the search; while
     * none succeeds the field stays null and every call searches again. The result is null when no
     * field is found or reading it throws, and handle then drops the request.
     */
    private static Merchant getTrader(MerchantMenu menu) {
        if (traderField == null) {
            try {
                traderField = net.minecraftforge.fml.util.ObfuscationReflectionHelper.findField(MerchantMenu.class, "f_40027_");
                traderField.setAccessible(true);
            } catch (Throwable ex) {
                try {
                    // Reached only when the first lookup throws; a failure here leaves traderField
                    // null for the type scan below.
                    traderField = MerchantMenu.class.getDeclaredField("trader");
                    traderField.setAccessible(true);
                } catch (Throwable ignored) {}
            }
            if (traderField == null) {
                try {
                    // This scan depends on declaration order, so it picks the first Merchant-typed
                    // field the class lists.
                    for (java.lang.reflect.Field f : MerchantMenu.class.getDeclaredFields()) {
                        if (Merchant.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            traderField = f;
                            break;
                        }
                    }
                } catch (Throwable ignored) {}
            }
        }
        if (traderField != null) {
            try {
                // The cast is unchecked beyond Merchant; a read error falls through to null rather
                // than propagating.
                return (Merchant) traderField.get(menu);
            } catch (Throwable ignored) {}
        }
        return null;
    }
    /**
     * Cached across all packets and players; null means no lookup has succeeded yet.
     */
    private static java.lang.reflect.Field traderField = null;

    /**
     * Index into menu.getOffers(). handle checks its range, and an out-of-range value is ignored
     * with no feedback to the player.
     */
    private final int tradeIndex;
    private final int action;

    /**
     * Gives full control of the action code, including ACTION_SELECT_AND_FILL, which the boolean
     * constructor cannot produce.
     */
    public ServerboundQuickTradePacket(int tradeIndex, int action) {
        this.tradeIndex = tradeIndex;
        this.action = action;
    }
    
    /**
     * true maps to ACTION_BATCH_TRADE and false to ACTION_EXECUTE_TRADE.
     */
    public ServerboundQuickTradePacket(int tradeIndex, boolean tradeAll) {
        this(tradeIndex, tradeAll ? ACTION_BATCH_TRADE : ACTION_EXECUTE_TRADE);
    }

    /**
     * Reads in the same order encode writes, index then action, so the two methods must change
     * together.
     */
    public ServerboundQuickTradePacket(FriendlyByteBuf buf) {
        this.tradeIndex = buf.readVarInt();
        this.action = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(this.tradeIndex);
        buf.writeVarInt(this.action);
    }

    /**
     * enqueueWork runs the lambda later on the server thread, while setPacketHandled is called at
     * once outside it. A missing sender ends the work before any menu access.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            
            if (player.containerMenu instanceof MerchantMenu menu) {
                // When the vanilla validity check fails, a live NpcBazaarMerchant within 12 blocks
                // is re-bound to this player and the request goes on; 144 is 12 squared, matching
                // distanceToSqr. Any other trader, a null trader, or a farther NPC ends the
                // request.
                if (!menu.stillValid(player)) {
                    // Try Physical Reach Check for our custom entity if stillValid fails
                    Merchant trader = getTrader(menu);
                    if (trader instanceof NpcBazaarMerchant npc && npc.isAlive() && npc.distanceToSqr(player) <= 144.0) {
                        npc.setTradingPlayer(player);
                    } else {
                        return;
                    }
                }
                
                MerchantOffers offers = menu.getOffers();
                // Negative indexes and indexes at or past offers.size() skip everything below.
                if (tradeIndex >= 0 && tradeIndex < offers.size()) {
                    MerchantOffer offer = offers.get(tradeIndex);
                    
                    // 1. Check for Out of Stock (Expired Limit)
                    if (offer.isOutOfStock()) {
                        // Out-of-stock offers get the refuse sound and an action-bar message (the
                        // true flag) and never touch the slots.
                        player.playNotifySound(ModSounds.NPC_REFUSE.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                        player.displayClientMessage(Component.translatable("merchant.deprecated"), true);
                        return;
                    }

                    // Selection only fills the payment slots. If result slot 2 is still empty
                    // after filling, the menu did not accept the payment, so the player is told
                    // materials are short.
                    if (action == ACTION_SELECT_AND_FILL) {
                        prepareTradeSlots(player, menu, tradeIndex, offer);
                        // Provide feedback if price is invalid or not enough materials
                        if (!menu.getSlot(2).hasItem()) {
                            player.displayClientMessage(Component.translatable("message.nicelight_epic_combatants.trade_not_enough_materials"), true);
                        }
                    } else {
                        // A single trade and a batch share one path; isBatch only sets the trade
                        // cap in executeQuickTrade.
                        boolean isBatch = (action == ACTION_BATCH_TRADE);
                        executeQuickTrade(player, menu, tradeIndex, offer, isBatch);
                    }
                }
            }
        });
        context.setPacketHandled(true);
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void onContainerOpen(net.minecraftforge.event.entity.player.PlayerContainerEvent.Open event) {
        // The ServerPlayer check skips client-side events; only merchant menus trigger the sync.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getContainer() instanceof MerchantMenu) {
                syncPlayerWealth(player);
            }
        }
    }

    /**
     * A null player is ignored. The four breakdown entries are passed in index order 0 to 3, so
     * the array layout from getCoinBreakdown and the constructor order of
     * ClientboundSyncWealthPacket must agree.
     */
    public static void syncPlayerWealth(ServerPlayer player) {
        if (player == null) return;
        int[] breakdown = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.getCoinBreakdown(player);
        com.daldania.nicelight.epiccombatants.network.ModMessages.sendToPlayer(
            new com.daldania.nicelight.epiccombatants.network.ClientboundSyncWealthPacket(breakdown[0], breakdown[1], breakdown[2], breakdown[3]),
            player
        );
    }

    /**
     * Coins and cost stacks without tags match on item alone, so extra NBT on the inventory stack
     * is not checked; a cost with tags needs the same item and identical tags. A null or empty
     * value on either side never matches.
     */
    public static boolean isMatchingCost(ItemStack cost, ItemStack invStack) {
        if (cost == null || cost.isEmpty() || invStack == null || invStack.isEmpty()) return false;
        
        if (cost.getItem() instanceof com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem) {
            return invStack.is(cost.getItem());
        }
        
        if (!cost.hasTag()) {
            return invStack.is(cost.getItem());
        }
        
        return ItemStack.isSameItemSameTags(cost, invStack);
    }

    /**
     * The order matters. Emptying slots 0 and 1 first puts their coins back where autoBalanceCoins
     * counts them, and balancing before the fill means changed or pulled coins are in the
     * inventory when moveItemFromInventoryToSlot searches it. Each later call therefore starts
     * from empty payment slots.
     */
    public static void prepareTradeSlots(ServerPlayer player, MerchantMenu menu, int tradeIndex, MerchantOffer offer) {
        // 1. Return Existing Items from moving slots
        returnTradeSlotToPlayer(player, menu, 0);
        // Slots 0 and 1 are the payment inputs; whatever is in them goes to the inventory or is
        // dropped at the player.
        returnTradeSlotToPlayer(player, menu, 1);

        // 2. Auto-balance coins (Smart Change)
        autoBalanceCoins(player, offer.getCostA(), offer.getCostB());

        // 3. Perform Selection
        menu.setSelectionHint(tradeIndex);

        // 4. Fill slots directly from inventory
        moveItemFromInventoryToSlot(menu, 0, offer.getCostA());
        // An offer without a second cost has an empty costB, which moveItemFromInventoryToSlot
        // skips.
        moveItemFromInventoryToSlot(menu, 1, offer.getCostB());

        // 5. Sync
        menu.broadcastChanges();
        
        // Ensure sync for the result slot (Slot 2) and input slots
        try {
            // After broadcastChanges, each of slots 0 to 2 is also sent directly with the menu's
            // container id and current state id. Any exception from these sends is swallowed so
            // the wealth sync below still runs.
            int state = menu.getStateId();
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(menu.containerId, state, 0, menu.getSlot(0).getItem()));
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(menu.containerId, state, 1, menu.getSlot(1).getItem()));
            player.connection.send(new net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket(menu.containerId, state, 2, menu.getSlot(2).getItem()));
        } catch (Throwable ignored) {}
        
        // Final sync of wealth
        syncPlayerWealth(player);
    }

    /**
     * Each trade goes through MerchantResultSlot.onTake, so use counts and payment consumption
     * follow the menu's own rules. The slots are filled for this offer first.
     */
    private static void executeQuickTrade(ServerPlayer player, MerchantMenu menu, int tradeIndex, MerchantOffer offer, boolean tradeAll) {
        // Slot 2 is the trade result, which the menu computes from the selected offer and the
        // payment slots.
        Slot resultSlot = menu.getSlot(2);
        
        // Fill the slots for this offer, whatever an earlier request for another offer left in them
        prepareTradeSlots(player, menu, tradeIndex, offer);

        // An empty result after filling, or a result slot that is not a MerchantResultSlot, goes
        // to the refusal branch at the end.
        if (resultSlot.hasItem() && resultSlot instanceof MerchantResultSlot resSlot) {
            // A batch is capped by the remaining uses and by 64. For example, maxUses 12 with uses
            // 5 allows 7 trades, and maxUses 100 with uses 0 allows 64; a single trade allows 1.
            int maxTrades = tradeAll ? Math.min(offer.getMaxUses() - offer.getUses(), 64) : 1;
            int tradesDone = 0;
            
            // The loop stops at the cap, when the result slot empties because payment ran short,
            // or when the offer runs out of stock mid-batch.
            while (tradesDone < maxTrades && resultSlot.hasItem() && !offer.isOutOfStock()) {
                // The player receives this copy, while the slot's own stack is left to onTake and
                // the later refill.
                ItemStack resultStack = resultSlot.getItem().copy();
                if (resultStack.isEmpty()) break;

                // Sanity check for inventory space
                if (canFitInInventory(player.getInventory(), resultStack)) {
                    resSlot.onTake(player, resultStack);
                    if (!player.getInventory().add(resultStack)) {
                        player.drop(resultStack, false);
                    }
                    tradesDone++;
                    
                    // onTake has used up the payment in slots 0 and 1, so they are refilled before
                    // the next trade. After the last trade, the block below does one final refill
                    // instead.
                    if (tradesDone < maxTrades) {
                        // Refresh slots for the next trade in the batch
                        prepareTradeSlots(player, menu, tradeIndex, offer);
                    }
                } else {
                    // The full-inventory warning appears only when nothing was traded; after at
                    // least one trade the batch just stops.
                    if (tradesDone == 0) {
                        player.playNotifySound(ModSounds.NPC_REFUSE.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                        player.displayClientMessage(Component.translatable("message.nicelight_epic_combatants.trade_inventory_full"), true);
                    }
                    break;
                }
            }
            
            if (tradesDone > 0) {
                // The success sound uses the CoinType with the highest ordinal among costA, costB
                // and the result. It defaults to BRONZE when none of them is a coin.
                com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType highestTier = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType.BRONZE;
                if (offer.getCostA().getItem() instanceof com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem costACoin) {
                    highestTier = costACoin.getCoinType();
                }
                if (offer.getCostB().getItem() instanceof com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem costBCoin) {
                    if (costBCoin.getCoinType().ordinal() > highestTier.ordinal()) {
                        highestTier = costBCoin.getCoinType();
                    }
                }
                if (offer.getResult().getItem() instanceof com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem resultCoin) {
                    if (resultCoin.getCoinType().ordinal() > highestTier.ordinal()) {
                        highestTier = resultCoin.getCoinType();
                    }
                }
                com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.playTradeSuccessSound(player, highestTier);
                
                // Automatic merging
                autoCompressCoins(player);
                
                // Re-populate slots if possible or just clear them
                prepareTradeSlots(player, menu, tradeIndex, offer);
                // The extra broadcast and wealth sync after the refill push the post-compression
                // state.
                menu.broadcastChanges();
                syncPlayerWealth(player);
            }
        } else {
             // Reached when filling could not produce a result, for example when the payment was
             // short or the cost tags did not match.
             player.playNotifySound(ModSounds.NPC_REFUSE.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
             player.displayClientMessage(Component.translatable("message.nicelight_epic_combatants.trade_not_enough_materials"), true);
             menu.broadcastChanges();
        }
    }

    /**
     * Merges coins upward in three passes in ascending order, so silver made from bronze can join
     * the gold pass in the same call. For example, 125 bronze and 8 silver become 5 bronze, 0
     * silver and 2 more gold: 120 bronze give 12 silver, making 20, which give 2 gold. Only the 36
     * main slots are counted, so coins that giveCoinsToPlayer drops on the ground are not merged.
     */
    public static void autoCompressCoins(ServerPlayer player) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        
        // 1. Compress Bronze to Silver
        int bronzeInInv = countItemInPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get());
        if (bronzeInInv >= 10) {
            int bronzeToMerge = (bronzeInInv / 10) * 10;
            int silverToGain = bronzeToMerge / 10;
            removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), bronzeToMerge);
            giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverToGain);
        }

        // 2. Compress Silver to Gold
        int silverInInv = countItemInPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get());
        if (silverInInv >= 10) {
            int silverToMerge = (silverInInv / 10) * 10;
            int goldToGain = silverToMerge / 10;
            removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverToMerge);
            giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), goldToGain);
        }

        // 3. Compress Gold to Platinum
        int goldInInv = countItemInPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get());
        if (goldInInv >= 10) {
            int goldToMerge = (goldInInv / 10) * 10;
            int platToGain = goldToMerge / 10;
            removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), goldToMerge);
            giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), platToGain);
        }
    }

    /**
     * Gets the offer's coin costs into the inventory in the right tiers. needed counts add up
     * costA and costB per tier, valued at 1000, 100, 10 and 1 bronze. It returns early when there
     * is no coin cost or when total wealth is below the cost; otherwise the phases run in order.
     * Exact tier shortfalls are pulled from containers first, then more value is pulled top-down
     * if still short. Higher tiers are broken into missing lower ones, keeping each tier's own
     * reserved amount, and surplus lower tiers are merged up last. The local counts track the
     * inventory so nothing is recounted.
     */
    public static void autoBalanceCoins(ServerPlayer player, ItemStack costA, ItemStack costB) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();

        // 0. PRE-CHECK: Check if total wealth is even enough for the trade
        int neededPlat = (costA.is(com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get()) ? costA.getCount() : 0) +
                         (costB.is(com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get()) ? costB.getCount() : 0);
        int neededGold = (costA.is(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get()) ? costA.getCount() : 0) +
                         (costB.is(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get()) ? costB.getCount() : 0);
        int neededSilver = (costA.is(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get()) ? costA.getCount() : 0) +
                           (costB.is(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get()) ? costB.getCount() : 0);
        int neededBronze = (costA.is(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get()) ? costA.getCount() : 0) +
                           (costB.is(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get()) ? costB.getCount() : 0);

        if (neededPlat == 0 && neededGold == 0 && neededSilver == 0 && neededBronze == 0) return;

        // Long arithmetic keeps large stacks from overflowing; for example, 2 gold plus 15 bronze
        // costs 215.
        long totalCostInBronze = (long) neededPlat * 1000 + (long) neededGold * 100 + (long) neededSilver * 10 + neededBronze;
        long totalWealth = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.getTotalWealthInBronze(player);

        // Only consume if the player has enough wealth.
        if (totalWealth < totalCostInBronze) return;

        // 1. Initial pull from Containers at tier level
        int platInInv = countItemInPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get());
        int goldInInv = countItemInPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get());
        int silverInInv = countItemInPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get());
        int bronzeInInv = countItemInPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get());

        // consumeFromContainersOnly returns how many coins it actually took; they are handed to
        // the inventory as loose coins so the counts and the later slot fill can see them.
        if (platInInv < neededPlat) {
            int missing = neededPlat - platInInv;
            int taken = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), missing);
            if (taken > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), taken); platInInv += taken; }
        }
        if (goldInInv < neededGold) {
            int missing = neededGold - goldInInv;
            int taken = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), missing);
            if (taken > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), taken); goldInInv += taken; }
        }
        if (silverInInv < neededSilver) {
            int missing = neededSilver - silverInInv;
            int taken = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), missing);
            if (taken > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), taken); silverInInv += taken; }
        }
        if (bronzeInInv < neededBronze) {
            int missing = neededBronze - bronzeInInv;
            int taken = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), missing);
            if (taken > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), taken); bronzeInInv += taken; }
        }

        // 2. If the inventory still falls short in value, pull the remaining deficit from containers
        long currentInvWealth = (long) platInInv * 1000 + (long) goldInInv * 100 + (long) silverInInv * 10 + bronzeInInv;
        // A positive deficit means the inventory's total value, not just one tier, is below the
        // cost.
        long deficit = totalCostInBronze - currentInvWealth;

        if (deficit > 0) {
            // PLATINUM
            if (deficit > 0) {
                // Ceiling division takes enough platinum to cover the deficit. For example, a
                // deficit of 1500 asks for 2 platinum; if both are taken the deficit becomes -500,
                // so the lower tiers below are skipped.
                int platToTake = (int) ((deficit + 999) / 1000);
                int takenP = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), platToTake);
                if (takenP > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), takenP); platInInv += takenP; deficit -= ((long)takenP * 1000); }
            }

            // GOLD
            if (deficit > 0) {
                int goldToTake = (int) ((deficit + 99) / 100);
                int takenG = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), goldToTake);
                if (takenG > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), takenG); goldInInv += takenG; deficit -= ((long)takenG * 100); }
            }

            // SILVER
            if (deficit > 0) {
                int silverToTake = (int) ((deficit + 9) / 10);
                int takenS = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverToTake);
                if (takenS > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), takenS); silverInInv += takenS; deficit -= ((long)takenS * 10); }
            }

            // BRONZE
            if (deficit > 0) {
                // Bronze is taken one for one for whatever value is left.
                int takenB = com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.consumeFromContainersOnly(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), (int)deficit);
                if (takenB > 0) { giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), takenB); bronzeInInv += takenB; }
            }
        }

        // 1. Try to satisfy GOLD needs if missing
        if (goldInInv < neededGold) {
            int missingGold = neededGold - goldInInv;
            // Ceiling division breaks whole platinum: 13 missing gold needs 2 platinum, which
            // gives 20 gold. Only platinum above neededPlat may be broken, so the platinum part of
            // the cost stays reserved.
            int platNeededToBreak = (missingGold + 9) / 10;
            int actualPlatToBreak = Math.min(platNeededToBreak, Math.max(0, platInInv - neededPlat));
            if (actualPlatToBreak > 0) {
                removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), actualPlatToBreak);
                giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), actualPlatToBreak * 10);
                platInInv -= actualPlatToBreak;
                goldInInv += actualPlatToBreak * 10;
            }
        }

        // 2. Try to satisfy SILVER needs if missing
        if (silverInInv < neededSilver) {
            int missingSilver = neededSilver - silverInInv;
            // Silver comes from gold, and gold comes from platinum if the surplus gold is short.
            // For example, needing 25 silver with 0 silver, 1 spare gold and 1 spare platinum: 3
            // gold are needed and 1 is spare, so 1 platinum becomes 10 gold, giving 11; then 3
            // gold become 30 silver.
            int goldNeededToBreak = (missingSilver + 9) / 10;
            
            // Check how much EXTRA gold we have beyond what's reserved for trade
            int surplusGold = Math.max(0, goldInInv - neededGold);
            if (surplusGold < goldNeededToBreak) {
                int goldShortage = goldNeededToBreak - surplusGold;
                int platNeededToBreak = (goldShortage + 9) / 10;
                int actualPlatToBreak = Math.min(platNeededToBreak, Math.max(0, platInInv - neededPlat));
                if (actualPlatToBreak > 0) {
                    removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), actualPlatToBreak);
                    giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), actualPlatToBreak * 10);
                    platInInv -= actualPlatToBreak;
                    goldInInv += actualPlatToBreak * 10;
                }
            }

            // The minimum is taken again because breaking platinum may still leave less spare gold
            // than wanted.
            int actualGoldToBreak = Math.min(goldNeededToBreak, Math.max(0, goldInInv - neededGold));
            if (actualGoldToBreak > 0) {
                removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), actualGoldToBreak);
                giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), actualGoldToBreak * 10);
                goldInInv -= actualGoldToBreak;
                silverInInv += actualGoldToBreak * 10;
            }
        }

        // 3. Try to satisfy BRONZE needs if missing
        if (bronzeInInv < neededBronze) {
            int missingBronze = neededBronze - bronzeInInv;
            // Bronze runs the same cascade one tier deeper: platinum to gold if spare gold is
            // short, gold to silver if spare silver is short, then silver to bronze.
            int silverNeededToBreak = (missingBronze + 9) / 10;
            
            int surplusSilver = Math.max(0, silverInInv - neededSilver);
            if (surplusSilver < silverNeededToBreak) {
                int silverShortage = silverNeededToBreak - surplusSilver;
                
                // Check gold surplus before breaking plat
                int goldNeededToBreak = (silverShortage + 9) / 10;
                int surplusGold = Math.max(0, goldInInv - neededGold);
                if (surplusGold < goldNeededToBreak) {
                    int goldShortage = goldNeededToBreak - surplusGold;
                    int platNeededToBreak = (goldShortage + 9) / 10;
                    int actualPlatToBreak = Math.min(platNeededToBreak, Math.max(0, platInInv - neededPlat));
                    if (actualPlatToBreak > 0) {
                        removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), actualPlatToBreak);
                        giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), actualPlatToBreak * 10);
                        platInInv -= actualPlatToBreak;
                        goldInInv += actualPlatToBreak * 10;
                    }
                }

                int actualGoldToBreak = Math.min(goldNeededToBreak, Math.max(0, goldInInv - neededGold));
                if (actualGoldToBreak > 0) {
                    removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), actualGoldToBreak);
                    giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), actualGoldToBreak * 10);
                    goldInInv -= actualGoldToBreak;
                    silverInInv += actualGoldToBreak * 10;
                }
            }

            // Only silver beyond neededSilver is broken, so the silver part of the cost is never
            // spent on bronze here.
            int actualSilverToBreak = Math.min(silverNeededToBreak, Math.max(0, silverInInv - neededSilver));
            if (actualSilverToBreak > 0) {
                removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), actualSilverToBreak);
                giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), actualSilverToBreak * 10);
                silverInInv -= actualSilverToBreak;
                bronzeInInv += actualSilverToBreak * 10;
            }
        }

        // Now, if we still don't have the required amount in any given tier (because other tiers were merged away),
        // we might need to merge OTHER tiers UP to fill this one.
        // Merge BRONZE up to SILVER
        if (silverInInv < neededSilver) {
            // Only whole tens of spare bronze merge, capped at ten per missing silver. For
            // example, with 3 silver missing and 47 bronze of which 5 are needed, the spare is 42,
            // so min(40, 30) = 30 bronze become 3 silver.
            int missingSilver = neededSilver - silverInInv;
            int surplusBronze = Math.max(0, bronzeInInv - neededBronze);
            int bronzeToMerge = Math.min((surplusBronze / 10) * 10, missingSilver * 10);
            if (bronzeToMerge >= 10) {
                int silverGained = bronzeToMerge / 10;
                removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), bronzeToMerge);
                giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverGained);
                bronzeInInv -= bronzeToMerge;
                silverInInv += silverGained;
            }
        }

        // Merge BRONZE+SILVER up to GOLD
        if (goldInInv < neededGold) {
            int missingGold = neededGold - goldInInv;
            // We need enough SILVER to make missingGold
            int silverNeededForGold = missingGold * 10;
            
            // Use Bronze only if silver needed is truly more than surplus
            int surplusBronze = Math.max(0, bronzeInInv - neededBronze);
            int currentSurplusSilver = Math.max(0, silverInInv - neededSilver);
            // Bronze is merged first only when spare silver cannot cover the gold and there are at
            // least ten spare bronze; this raises silver before the silver-to-gold step.
            if (currentSurplusSilver < silverNeededForGold && surplusBronze >= 10) {
                 int silverMissing = silverNeededForGold - currentSurplusSilver;
                 int bronzeToMerge = Math.min((surplusBronze / 10) * 10, silverMissing * 10);
                 if (bronzeToMerge >= 10) {
                    int silverGained = bronzeToMerge / 10;
                    removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), bronzeToMerge);
                    giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverGained);
                    bronzeInInv -= bronzeToMerge;
                    silverInInv += silverGained;
                 }
            }

            // Spare silver is recomputed because the bronze merge above may have added to it.
            int availableSilver = Math.max(0, silverInInv - neededSilver);
            int silverToMerge = Math.min((availableSilver / 10) * 10, missingGold * 10);
            if (silverToMerge >= 10) {
                int goldGained = silverToMerge / 10;
                removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverToMerge);
                giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), goldGained);
                silverInInv -= silverToMerge;
                goldInInv += goldGained;
            }
        }

        // Merge ALL LOWER up to PLATINUM
        if (platInInv < neededPlat) {
            int missingPlat = neededPlat - platInInv;
            // Platinum is filled by a three-step upward chain: bronze into silver, silver into
            // gold, gold into platinum. Each step uses only what exceeds that tier's own need.
            int goldNeededForPlat = missingPlat * 10;
            
            int surplusGold = Math.max(0, goldInInv - neededGold);
            if (surplusGold < goldNeededForPlat) {
                // Merge silver up to gold to fill the gap
                int goldMissing = goldNeededForPlat - surplusGold;
                int silverNeededForGold = goldMissing * 10;
                
                int surplusBronze = Math.max(0, bronzeInInv - neededBronze);
                int surplusSilver = Math.max(0, silverInInv - neededSilver);
                if (surplusSilver < silverNeededForGold && surplusBronze >= 10) {
                    int silverMissing = silverNeededForGold - surplusSilver;
                    int bronzeToMerge = Math.min((surplusBronze / 10) * 10, silverMissing * 10);
                    if (bronzeToMerge >= 10) {
                        int silverGained = bronzeToMerge / 10;
                        removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), bronzeToMerge);
                        giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverGained);
                        bronzeInInv -= bronzeToMerge;
                        silverInInv += silverGained;
                    }
                }
                int availableSilver = Math.max(0, silverInInv - neededSilver);
                int silverToMerge = Math.min((availableSilver / 10) * 10, goldMissing * 10);
                if (silverToMerge >= 10) {
                    int goldGained = silverToMerge / 10;
                    removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverToMerge);
                    giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), goldGained);
                    silverInInv -= silverToMerge;
                    goldInInv += goldGained;
                }
            }

            // Whole tens of spare gold merge, capped at ten per missing platinum; fewer than ten
            // spare gold leaves the shortfall, and the menu's result stays empty.
            int availableGold = Math.max(0, goldInInv - neededGold);
            int goldToMerge = Math.min((availableGold / 10) * 10, missingPlat * 10);
            if (goldToMerge >= 10) {
                int platGained = goldToMerge / 10;
                removeItemFromPlayerInventory(inv, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), goldToMerge);
                giveCoinsToPlayer(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), platGained);
                goldInInv -= goldToMerge;
                platInInv += platGained;
            }
        }
    }

    /**
     * Moves the slot's stack into the inventory, drops it at the player when add reports failure,
     * and then empties the slot so the next fill starts clean.
     */
    private static void returnTradeSlotToPlayer(ServerPlayer player, MerchantMenu menu, int slotIndex) {
        Slot slot = menu.getSlot(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
                slot.set(ItemStack.EMPTY);
            }
        }
    }

    /**
     * Menu slots 3 to 38 are the player-inventory part of the merchant menu, searched in menu
     * order. Matching stacks feed the target slot until the cost count is reached. For example, a
     * cost of 15 silver with 10 in one slot and 8 in a later one moves 10, then 5, and leaves 3.
     * If the inventory holds too little, the slot gets a partial amount and the result stays
     * empty. A new target stack copies the first match, keeping its tags.
     */
    private static void moveItemFromInventoryToSlot(MerchantMenu menu, int targetSlotIndex, ItemStack cost) {
        if (cost == null || cost.isEmpty()) return;
        
        int needed = cost.getCount();
        int moved = 0;
        
        for (int i = 3; i < 39; i++) {
            if (moved >= needed) break;
            Slot invSlot = menu.getSlot(i);
            ItemStack invStack = invSlot.getItem();
            
            if (!invStack.isEmpty()) {
                boolean matches = isMatchingCost(cost, invStack);
                if (matches) {
                    int take = Math.min(needed - moved, invStack.getCount());
                    Slot targetSlot = menu.getSlot(targetSlotIndex);
                    ItemStack targetStack = targetSlot.getItem();
                    if (targetStack.isEmpty()) {
                        ItemStack newStack = invStack.copy();
                        newStack.setCount(take);
                        targetSlot.set(newStack);
                    } else {
                        targetStack.grow(take);
                        targetSlot.set(targetStack);
                    }
                    invStack.shrink(take);
                    if (invStack.isEmpty()) invSlot.set(ItemStack.EMPTY);
                    else invSlot.setChanged();
                    moved += take;
                }
            }
        }
    }

    /**
     * Inventory indices 0 to 35 cover the main grid and hotbar, so armor and offhand are not
     * counted.
     */
    private static int countItemInPlayerInventory(net.minecraft.world.entity.player.Inventory inv, net.minecraft.world.item.Item item) {
        int count = 0;
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Removes from the lowest indices first. If fewer items exist than asked, it removes what
     * there is without reporting the gap.
     */
    private static void removeItemFromPlayerInventory(net.minecraft.world.entity.player.Inventory inv, net.minecraft.world.item.Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < 36 && remaining > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.is(item)) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
    }

    /**
     * Coins are created in stacks of at most 64; each stack the inventory refuses is dropped at
     * the player. Zero or negative counts add nothing.
     */
    private static void giveCoinsToPlayer(ServerPlayer player, net.minecraft.world.item.Item coinItem, int count) {
        int remaining = count;
        while (remaining > 0) {
            int toAdd = Math.min(remaining, 64);
            ItemStack stack = new ItemStack(coinItem, toAdd);
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
            remaining -= toAdd;
        }
    }

    /**
     * Returns true when any slot is empty. Otherwise it adds up the free room in stacks with the
     * same item and tags. For example, 10 arrows fit when the only arrow stacks hold 60 and 58
     * under a 64 limit, since 4 plus 6 is 10.
     */
    private static boolean canFitInInventory(net.minecraft.world.entity.player.Inventory inv, ItemStack stack) {
        if (stack.isEmpty()) return true;
        if (inv.getFreeSlot() >= 0) return true;

        int needed = stack.getCount();
        for (int i = 0; i < 36; i++) {
            ItemStack slot = inv.getItem(i);
            if (ItemStack.isSameItemSameTags(slot, stack)) {
                int max = Math.min(inv.getMaxStackSize(), slot.getMaxStackSize());
                int space = max - slot.getCount();
                if (space > 0) {
                    needed -= space;
                    if (needed <= 0) return true;
                }
            }
        }
        return false;
    }
}
