/*
 * Defines the four coin items and the shared coin economy built around them. Using a coin while
 * crouching converts between tiers at ten to one. It merges ten coins of the held tier into one
 * coin of the tier above, or breaks one coin into ten of the tier below. The static helpers count
 * and remove coins from four places: the player's inventory slots, coin pouches, other containers
 * that expose an item-handler capability or store items in NBT lists, and Curios slots, which are
 * reached through reflection. Wealth is measured in bronze equivalents, adds in NumismaticBridge
 * wealth, and is paid lowest tier first with change given back. Every sound helper ends in
 * playCoinClink, which sets the pitch by tier.
 */
package com.daldania.nicelight.epiccombatants.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Each instance stands for one tier, fixed by its CoinType, so all four coin items share this
 * class and differ only in that field.
 */
public class CurrencyCoinItem extends Item {

    /**
     * Tiers ladder in steps of ten: 1, 10, 100 and 1000 bronze. Every conversion and change
     * calculation in this class assumes that factor of ten.
     */
    public enum CoinType {
        // value in bronze, internal name, NBT key, sound pitch for chime
        BRONZE(1, "bronze", "Bronze", 0.95F),
        SILVER(10, "silver", "Silver", 1.25F),
        GOLD(100, "gold", "Gold", 1.55F),
        PLATINUM(1000, "platinum", "Platinum", 1.85F);

        /**
         * getTotalWealthInBronze, consumeWealth and giveChange use the literals 10, 100 and 1000
         * rather than this field. A change to a tier's value here must be made there too.
         */
        private final int valueInBronze;
        private final String name;
        private final String nbtKey;
        /**
         * Rises with tier, so higher coins clink at a higher pitch; playCoinClink passes it
         * straight to the sound call.
         */
        private final float chimePitch;

        CoinType(int valueInBronze, String name, String nbtKey, float chimePitch) {
            this.valueInBronze = valueInBronze;
            this.name = name;
            this.nbtKey = nbtKey;
            this.chimePitch = chimePitch;
        }

        public int getValueInBronze() {
            return valueInBronze;
        }

        public String getName() {
            return name;
        }

        public String getNbtKey() {
            return nbtKey;
        }

        public float getChimePitch() {
            return chimePitch;
        }
    }

    /**
     * Set once in the constructor; it selects the branch taken in the use handler and in the
     * tooltip.
     */
    private final CoinType coinType;

    public CurrencyCoinItem(CoinType coinType, Item.Properties properties) {
        // Caps every coin stack at 64. giveChange splits its payouts into stacks of at most 64 to
        // match.
        super(properties.m_41487_(64));
        this.coinType = coinType;
    }

    public CoinType getCoinType() {
        return coinType;
    }

    /**
     * Helper to get the item instance for a CoinType.
     */
    public static Item getCoinItem(CoinType type) {
        // A null type, or any type that is not silver, gold or platinum, falls through to bronze.
        if (type == CoinType.SILVER)
            return com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get();
        if (type == CoinType.GOLD)
            return com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get();
        if (type == CoinType.PLATINUM)
            return com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get();
        return com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);

        // Without crouching the use passes, so an ordinary click on a coin does nothing here.
        if (!player.m_6047_()) {
            return InteractionResultHolder.m_19098_(held);
        }

        // The client only reports success. Every inventory change below runs on the server side.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(held, true);
        }

        // Holds the count of coins of the held tier, not a bronze value; each branch fills it from
        // countCoins with its own coin item.
        int totalBronze;

        if (this.coinType == CoinType.BRONZE) {
            // Count Bronze to convert UP to Silver
            totalBronze = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get());

            // Bronze has no lower tier, so with fewer than ten bronze the player only gets a
            // message and the method ends in the final pass.
            if (totalBronze >= 10) {
                // consume 10 bronze from pouch + inventory
                if (consumeCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(),
                        10)) {
                    ItemStack silver = new ItemStack(
                            com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 1);
                    // The new coin goes into the inventory; if the add reports failure, the stack
                    // is dropped at the player instead.
                    if (!player.m_150109_().m_36054_(silver)) {
                        player.m_36176_(silver, false);
                    }
                    playCoinConvertSound(player, CoinType.SILVER);
                    // The true flag sends the message to the action bar; the arguments are the
                    // amount converted and the target coin's description.
                    player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_convert_up", 10, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get().m_41466_()), true);
                    return InteractionResultHolder.m_19096_(held);
                }
            } else {
                player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_not_enough_convert", 10, held.m_41786_()), true);
            }
        } else if (this.coinType == CoinType.SILVER) {
            // Count Silver to convert UP to Gold, otherwise break one Silver DOWN into Bronze
            totalBronze = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get());

            // Both the total and the held stack alone must reach ten. Example: 4 silver in hand
            // and 20 in a pouch gives a total of 24 but a held count of 4, so the else branch
            // breaks one silver down instead.
            if (totalBronze >= 10 && held.m_41613_() >= 10) {
                if (consumeCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(),
                        10)) {
                    ItemStack gold = new ItemStack(
                            com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 1);
                    if (!player.m_150109_().m_36054_(gold)) {
                        player.m_36176_(gold, false);
                    }

                    playCoinConvertSound(player, CoinType.GOLD);
                    player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_convert_up", 10, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get().m_41466_()), true);
                    return InteractionResultHolder.m_19096_(held);
                }
            } else {
                // Shrinks only the held stack by one and pays out ten of the tier below, so the
                // value is kept: 1 silver becomes 10 bronze.
                held.m_41774_(1);
                ItemStack bronze = new ItemStack(
                        com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), 10);
                if (!player.m_150109_().m_36054_(bronze)) {
                    player.m_36176_(bronze, false);
                }
                playCoinConvertSound(player, CoinType.BRONZE);
                player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_convert_down", 10, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get().m_41466_()), true);
                return InteractionResultHolder.m_19096_(held);
            }
        } else if (this.coinType == CoinType.GOLD) {
            // Count Gold to convert UP to Platinum, otherwise break one Gold DOWN into Silver
            totalBronze = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get());

            // Same rule as silver: a held stack of at least ten gold merges up to platinum,
            // otherwise one gold breaks down into ten silver.
            if (totalBronze >= 10 && held.m_41613_() >= 10) {
                if (consumeCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 10)) {
                    ItemStack platinum = new ItemStack(
                            com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), 1);
                    if (!player.m_150109_().m_36054_(platinum)) {
                        player.m_36176_(platinum, false);
                    }

                    playCoinConvertSound(player, CoinType.PLATINUM);
                    player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_convert_up", 10, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get().m_41466_()), true);
                    return InteractionResultHolder.m_19096_(held);
                }
            } else {
                held.m_41774_(1);
                ItemStack silver = new ItemStack(
                        com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 10);
                if (!player.m_150109_().m_36054_(silver)) {
                    player.m_36176_(silver, false);
                }
                playCoinConvertSound(player, CoinType.SILVER);
                player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_convert_down", 10, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get().m_41466_()), true);
                return InteractionResultHolder.m_19096_(held);
            }
        } else if (this.coinType == CoinType.PLATINUM) {
            // Platinum has no upgrade; it always breaks one coin DOWN into 10 Gold.
            held.m_41774_(1);
            // Platinum is checked for no count; one coin always leaves the held stack and ten gold
            // are paid out.
            ItemStack gold = new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(),
                    10);
            if (!player.m_150109_().m_36054_(gold)) {
                player.m_36176_(gold, false);
            }

            playCoinConvertSound(player, CoinType.GOLD);
            player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.coin_convert_down", 10, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get().m_41466_()), true);
            return InteractionResultHolder.m_19096_(held);
        }

        // Reached when an up-conversion's consumeCoins fails or bronze is short; the held stack is
        // returned unchanged.
        return InteractionResultHolder.m_19098_(held);
    }

    // Optional Curios integration via reflection to avoid hard dependency
    private static boolean curiosReflectionInitialized = false;
    /**
     * Filled once by initCuriosReflection. It stays null when Curios is not loaded or the lookup
     * throws, and that turns off every Curios scan in this class.
     */
    private static java.lang.reflect.Method getCuriosInventoryMethod = null;
    /**
     * Looked up lazily in getCuriosHandler from the class of the first Curios inventory object
     * seen, then reused for every later player.
     */
    private static java.lang.reflect.Method getEquippedCuriosMethod = null;

    /**
     * The flag is set before the lookup is tried, so a failed lookup is never retried;
     * synchronized keeps concurrent first calls from racing.
     */
    private static synchronized void initCuriosReflection() {
        if (curiosReflectionInitialized)
            return;
        curiosReflectionInitialized = true;
        if (ModList.get().isLoaded("curios")) {
            try {
                // The class is found by name, so this code compiles and runs without Curios
                // present.
                Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                getCuriosInventoryMethod = curiosApiClass.getMethod("getCuriosInventory",
                        net.minecraft.world.entity.LivingEntity.class);
            } catch (Throwable ignored) {
            }
        }
    }

    @org.jetbrains.annotations.Nullable
    private static net.minecraftforge.items.IItemHandler getCuriosHandler(Player player) {
        initCuriosReflection();
        if (getCuriosInventoryMethod == null || player == null)
            return null;
        try {
            // The target is null because the method is static.
            Object optional = getCuriosInventoryMethod.invoke(null, player);
            if (!(optional instanceof java.util.Optional<?> opt) || !opt.isPresent())
                return null;
            Object inv = opt.get();
            if (getEquippedCuriosMethod == null) {
                getEquippedCuriosMethod = inv.getClass().getMethod("getEquippedCurios");
            }
            Object itemHandler = getEquippedCuriosMethod.invoke(inv);
            if (!(itemHandler instanceof net.minecraftforge.items.IItemHandler handler))
                return null;
            return handler;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // --- Shared helpers ---

    /**
     * Scans all sources (inventory → IItemHandler containers → Curios slots) and
     * returns coin counts indexed by tier: [0]=Platinum, [1]=Gold, [2]=Silver,
     * [3]=Bronze.
     */
    public static int[] countAllCoins(Player player) {
        // Indexes run highest tier first (0 is platinum, 3 is bronze), the reverse of the CoinType
        // declaration order; countCoins and the pouch scan rely on this layout.
        int[] counts = new int[4];
        if (player == null)
            return counts;

        // Each inventory slot starts at depth 0, so a container here is opened and its contents
        // are tallied at depth 1.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            tallyCoin(player.m_150109_().m_8020_(i), counts, 0);
        }
        // Curios stacks are tallied exactly like inventory stacks, so a pouch or container worn
        // there counts too.
        net.minecraftforge.items.IItemHandler curioHandler = getCuriosHandler(player);
        if (curioHandler != null) {
            for (int j = 0; j < curioHandler.getSlots(); j++) {
                tallyCoin(curioHandler.getStackInSlot(j), counts, 0);
            }
        }
        return counts;
    }

    /**
     * Coin stacks add their count to their tier's slot. Any other non-empty stack is handed to
     * countAllCoinsInContainer at the same depth, in case it holds coins.
     */
    private static void tallyCoin(ItemStack stack, int[] counts, int depth) {
        if (stack.m_41619_())
            return;
        Item item = stack.m_41720_();
        if (item == com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get())
            counts[3] += stack.m_41613_();
        else if (item == com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get())
            counts[2] += stack.m_41613_();
        else if (item == com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get())
            counts[1] += stack.m_41613_();
        else if (item == com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get())
            counts[0] += stack.m_41613_();
        else
            countAllCoinsInContainer(stack, counts, depth);
    }

    /**
     * Counts occurrences of a given coin item across player inventory, containers
     * and curios.
     */
    public static int countCoins(Player player, Item coinItem) {
        if (player == null || coinItem == null)
            return 0;
        // Each call runs a full scan, so getTotalWealthInBronze and consumeWealth each scan the
        // player four times.
        int[] all = countAllCoins(player);

        if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get())
            return all[3];
        if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get())
            return all[2];
        if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get())
            return all[1];
        if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get())
            return all[0];
        // An item that is not one of the four coins counts as zero.
        return 0;
    }

    /**
     * Returns coin breakdown: int[0]=Platinum, [1]=Gold, [2]=Silver, [3]=Bronze.
     * Scans the inventory, nested containers (up to 3 levels deep) and Curios slots.
     */
    public static int[] getCoinBreakdown(Player player) {
        // Same result as countAllCoins; the depth limit it mentions is traced in
        // countAllCoinsInContainer.
        return countAllCoins(player);
    }

    // Recursive scan for any item container (implements IItemHandler or NBT based
    // storage)
    private static void countAllCoinsInContainer(ItemStack containerStack, int[] counts, int depth) {
        if (containerStack.m_41619_())
            return;
        // Trace: an inventory container is opened at depth 0, its nested container at 1, the next
        // at 2 and the next at 3; a container found inside that one arrives at depth 4 and is not
        // opened. Containers at four nesting levels are therefore read.
        if (depth > 3)
            return; // allow up to 3 levels deep

        // Our coin pouches (NBT-based)
        if (containerStack.m_41720_() instanceof com.daldania.nicelight.epiccombatants.item.CoinPouchItem) {
            // getStored is narrowed to Integer.MAX_VALUE before the cast, so a very large pouch
            // total cannot wrap negative in the cast itself. The return below means a pouch is
            // never also checked for a capability or item lists.
            counts[3] += (int) Math.min(Integer.MAX_VALUE,
                    com.daldania.nicelight.epiccombatants.item.CoinPouchItem.getStored(containerStack,
                            CoinType.BRONZE));
            counts[2] += (int) Math.min(Integer.MAX_VALUE,
                    com.daldania.nicelight.epiccombatants.item.CoinPouchItem.getStored(containerStack,
                            CoinType.SILVER));
            counts[1] += (int) Math.min(Integer.MAX_VALUE,
                    com.daldania.nicelight.epiccombatants.item.CoinPouchItem.getStored(containerStack,
                            CoinType.GOLD));
            counts[0] += (int) Math.min(Integer.MAX_VALUE,
                    com.daldania.nicelight.epiccombatants.item.CoinPouchItem.getStored(containerStack,
                            CoinType.PLATINUM));
            return;
        }

        // IItemHandler capability (container mods)
        try {
            // When the capability is present, each slot is tallied one level deeper and the method
            // stops. Exceptions are swallowed, and control moves on to the NBT layouts.
            var opt = containerStack.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER);
            if (opt.isPresent()) {
                net.minecraftforge.items.IItemHandler handler = opt.resolve().get();
                for (int i = 0; i < handler.getSlots(); i++) {
                    ItemStack sub = handler.getStackInSlot(i);
                    tallyCoin(sub, counts, depth + 1);
                }
                return;
            }
        } catch (Throwable ignored) {
        }

        // NBT-based containers (10 = compound tag, 9 = list tag)
        if (containerStack.m_41782_()) {
            // Five item-list layouts are tried in order and only the first match is read:
            // BlockEntityTag.Items, top-level Items, top-level Inventory, contents.Items and
            // inventory.Items.
            net.minecraft.nbt.CompoundTag tag = containerStack.m_41783_();
            net.minecraft.nbt.ListTag listTag = null;
            if (tag.m_128425_("BlockEntityTag", 10) && tag.m_128469_("BlockEntityTag").m_128425_("Items", 9)) {
                listTag = tag.m_128469_("BlockEntityTag").m_128437_("Items", 10);
            } else if (tag.m_128425_("Items", 9)) {
                listTag = tag.m_128437_("Items", 10);
            } else if (tag.m_128425_("Inventory", 9)) {
                listTag = tag.m_128437_("Inventory", 10);
            } else if (tag.m_128425_("contents", 10) && tag.m_128469_("contents").m_128425_("Items", 9)) {
                listTag = tag.m_128469_("contents").m_128437_("Items", 10);
            } else if (tag.m_128425_("inventory", 10) && tag.m_128469_("inventory").m_128425_("Items", 9)) {
                listTag = tag.m_128469_("inventory").m_128437_("Items", 10);
            }

            if (listTag != null) {
                for (int i = 0; i < listTag.size(); i++) {
                    net.minecraft.nbt.CompoundTag itemTag = listTag.m_128728_(i);
                    // Each entry is rebuilt into a stack only for counting; nothing is written
                    // back during a count.
                    ItemStack sub = ItemStack.m_41712_(itemTag);
                    tallyCoin(sub, counts, depth + 1);
                }
            }
        }
    }

    /**
     * Recursively consumes up to maxAmount of the target coin item from any
     * container and returns the amount taken.
     */
    private static int consumeFromContainer(ItemStack containerStack, Item coinItem, int maxAmount, int depth) {
        // An empty stack, nothing left to take, or a depth past 3 removes nothing, which ends the
        // recursion.
        if (containerStack.m_41619_() || maxAmount <= 0 || depth > 3)
            return 0;
        int remaining = maxAmount;

        // Our coin pouches
        if (containerStack.m_41720_() instanceof com.daldania.nicelight.epiccombatants.item.CoinPouchItem) {
            // Maps the coin item to its pouch tier. A non-coin item leaves type null, and the
            // stack is then tried as an ordinary container below.
            CoinType type = null;
            if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get())
                type = CoinType.BRONZE;
            else if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get())
                type = CoinType.SILVER;
            else if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get())
                type = CoinType.GOLD;
            else if (coinItem == com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get())
                type = CoinType.PLATINUM;

            if (type != null) {
                // The pouch's own consumeCoins does the removal; whatever it takes, even zero, is
                // returned without looking at any other storage in this stack.
                long taken = com.daldania.nicelight.epiccombatants.item.CoinPouchItem.consumeCoins(containerStack,
                        type, remaining);
                return (int) taken;
            }
        }

        // IItemHandler capability (container mods)
        try {
            var opt = containerStack.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER);
            if (opt.isPresent()) {
                net.minecraftforge.items.IItemHandler handler = opt.resolve().get();
                // The loop stops as soon as remaining reaches zero, so no slot is touched once the
                // request is filled.
                for (int i = 0; i < handler.getSlots() && remaining > 0; i++) {
                    ItemStack sub = handler.getStackInSlot(i);
                    if (sub.m_41619_())
                        continue;
                    if (sub.m_150930_(coinItem)) {
                        int take = Math.min(remaining, sub.m_41613_());
                        // Passing false makes this a real extraction; only the count the handler
                        // actually hands back is subtracted, since it may give less than asked.
                        ItemStack extracted = handler.extractItem(i, take, false);
                        if (!extracted.m_41619_())
                            remaining -= extracted.m_41613_();
                    } else {
                        // Recurse
                        int taken = consumeFromContainer(sub, coinItem, remaining, depth + 1);
                        remaining -= taken;
                    }
                }
                // Returns only when something was taken. If the capability gave nothing, the NBT
                // layouts below are still tried on the same stack.
                if (remaining < maxAmount)
                    return maxAmount - remaining;
            }
        } catch (Throwable ignored) {
        }

        // NBT-based containers (10 = compound tag, 9 = list tag)
        if (containerStack.m_41782_()) {
            net.minecraft.nbt.CompoundTag tag = containerStack.m_41783_();
            net.minecraft.nbt.ListTag listTag = null;

            // Same five layouts, in the same order, as in countAllCoinsInContainer, so a count and
            // a later removal read the same list.
            if (tag.m_128425_("BlockEntityTag", 10) && tag.m_128469_("BlockEntityTag").m_128425_("Items", 9)) {
                listTag = tag.m_128469_("BlockEntityTag").m_128437_("Items", 10);
            } else if (tag.m_128425_("Items", 9)) {
                listTag = tag.m_128437_("Items", 10);
            } else if (tag.m_128425_("Inventory", 9)) {
                listTag = tag.m_128437_("Inventory", 10);
            } else if (tag.m_128425_("contents", 10) && tag.m_128469_("contents").m_128425_("Items", 9)) {
                listTag = tag.m_128469_("contents").m_128437_("Items", 10);
            } else if (tag.m_128425_("inventory", 10) && tag.m_128469_("inventory").m_128425_("Items", 9)) {
                listTag = tag.m_128469_("inventory").m_128437_("Items", 10);
            }

            if (listTag != null) {
                for (int i = 0; i < listTag.size() && remaining > 0; i++) {
                    net.minecraft.nbt.CompoundTag itemTag = listTag.m_128728_(i);
                    ItemStack sub = ItemStack.m_41712_(itemTag);
                    if (sub.m_41619_())
                        continue;

                    if (sub.m_150930_(coinItem)) {
                        int take = Math.min(remaining, sub.m_41613_());
                        sub.m_41774_(take); // Changes the copy
                        remaining -= take;

                        // An emptied entry is removed from the list instead of being saved with
                        // count zero; the index step below keeps the entry that slides into this
                        // position from being skipped.
                        if (sub.m_41619_()) {
                            listTag.remove(i);
                            i--; // Adjust index since list shrank
                        } else {
                            // Save the modified item back to NBT
                            sub.m_41739_(itemTag);
                        }
                    } else {
                        // The recursion edits sub, which was rebuilt from itemTag, so sub is saved
                        // back into itemTag only when something was taken.
                        int taken = consumeFromContainer(sub, coinItem, remaining, depth + 1);
                        if (taken > 0) {
                            remaining -= taken;
                            sub.m_41739_(itemTag); // Save modifications from recursive call
                        }
                    }
                }
            }
        }

        // Example: asked for 10, the capability gave 0 and the NBT list held 6, so 6 is returned.
        return maxAmount - remaining;
    }

    /**
     * Takes as many coins as it can, up to amount, and returns the count taken. It never checks
     * the total first, so it can take part of the request; consumeCoins is the all-or-nothing
     * wrapper.
     */
    public static int consumeCoinsAmount(Player player, Item coinItem, int amount) {
        if (player == null || coinItem == null || amount <= 0)
            return 0;
        int remaining = amount;

        // 1. Inventory (direct)
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            // Pass 1 shrinks loose coin stacks in place, slot by slot, before any container is
            // opened.
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(coinItem)) {
                int take = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(take);
                remaining -= take;
            }
        }

        // 2. Inventory (containers)
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack container = player.m_150109_().m_8020_(i);
            // Coin stacks were already drained in pass 1 and are skipped here, so a coin stack is
            // never treated as a container.
            if (container.m_41619_() || container.m_150930_(coinItem))
                continue;
            int takenFromContainer = consumeFromContainer(container, coinItem, remaining, 0);
            remaining -= takenFromContainer;
        }

        // 3. Curios
        if (remaining > 0) {
            // Curios are read last; a worn coin stack is shrunk directly, and any other worn item
            // is searched as a container from depth 0.
            net.minecraftforge.items.IItemHandler handler = getCuriosHandler(player);
            if (handler != null) {
                for (int j = 0; j < handler.getSlots() && remaining > 0; j++) {
                    ItemStack curio = handler.getStackInSlot(j);
                    if (curio.m_41619_())
                        continue;
                    if (curio.m_150930_(coinItem)) {
                        int take = Math.min(remaining, curio.m_41613_());
                        curio.m_41774_(take);
                        remaining -= take;
                    } else {
                        int taken = consumeFromContainer(curio, coinItem, remaining, 0);
                        remaining -= taken;
                    }
                }
            }
        }

        // Example: asked for 25 with 10 loose and 8 in a pouch gives 18; a short result is the
        // only sign that coins ran out.
        return amount - remaining;
    }

    /**
     * Like consumeCoinsAmount but skips loose coin stacks in the player's main
     * inventory; only containers there are drawn from, plus Curios slots.
     */
    public static int consumeFromContainersOnly(Player player, Item coinItem, int amount) {
        // Returns the count taken, which may fall short of amount; the same argument guards return
        // 0 as in consumeCoinsAmount.
        if (player == null || coinItem == null || amount <= 0)
            return 0;
        int remaining = amount;

        // Inventory containers only (not loose items)
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack container = player.m_150109_().m_8020_(i);
            // Loose coin stacks are skipped entirely, so coins lying in the main inventory are
            // never drawn from here.
            if (container.m_41619_() || container.m_150930_(coinItem))
                continue;
            int takenFromContainer = consumeFromContainer(container, coinItem, remaining, 0);
            remaining -= takenFromContainer;
        }

        // Curios slots
        if (remaining > 0) {
            net.minecraftforge.items.IItemHandler handler = getCuriosHandler(player);
            if (handler != null) {
                for (int j = 0; j < handler.getSlots() && remaining > 0; j++) {
                    ItemStack curio = handler.getStackInSlot(j);
                    if (curio.m_41619_())
                        continue;
                    if (curio.m_150930_(coinItem)) {
                        int take = Math.min(remaining, curio.m_41613_());
                        curio.m_41774_(take);
                        remaining -= take;
                    } else {
                        int taken = consumeFromContainer(curio, coinItem, remaining, 0);
                        remaining -= taken;
                    }
                }
            }
        }

        return amount - remaining;
    }

    /**
     * All or nothing by count. Example: needing 10 with 7 reachable returns false before anything
     * is removed. Otherwise it is true only if the full amount was actually taken.
     */
    public static boolean consumeCoins(Player player, Item coinItem, int amount) {
        if (countCoins(player, coinItem) < amount)
            return false;
        return consumeCoinsAmount(player, coinItem, amount) >= amount;
    }

    /**
     * Total wealth in Bronze equivalents (Local + Numismatic).
     */
    public static long getTotalWealthInBronze(Player player) {
        // A null player is worth zero.
        if (player == null) return 0;
        long bronze = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get());
        // Example: 3 bronze, 2 silver and 1 gold give 3 + 20 + 100 = 123 local bronze, before the
        // NumismaticBridge amount is added.
        long silver = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get()) * 10L;
        long gold = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get()) * 100L;
        long plat = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get()) * 1000L;
        long local = bronze + silver + gold + plat;
        // NumismaticBridge's converted wealth is added on top, so this total can exceed what the
        // coin helpers alone can remove.
        return local + com.daldania.nicelight.epiccombatants.currency.NumismaticBridge.getConvertedWealth(player);
    }

    /**
     * Consumes a specific wealth value from Local and Numismatic sources.
     * 
     * @param bronzeCost The cost in Bronze equivalents.
     * @return true if successful.
     */
    public static boolean consumeWealth(Player player, long bronzeCost) {
        // A cost of zero or less returns false instead of succeeding for free.
        if (player == null || bronzeCost <= 0) return false;

        long totalWealth = getTotalWealthInBronze(player);
        // Checks local plus bridge wealth together, so the split below only decides which source
        // pays.
        if (totalWealth < bronzeCost) return false;

        // Prefer local coins; paying locally gives change via giveChange.
        long localBronze = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get());
        long localSilver = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get());
        long localGold = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get());
        long localPlat = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get());
        // Same formula as getTotalWealthInBronze, without the bridge part.
        long localWealth = localBronze + localSilver * 10 + localGold * 100 + localPlat * 1000;

        // When local coins alone cover the cost, the bridge is never touched and the payment goes
        // through consumeLocalWealth, which gives change.
        if (localWealth >= bronzeCost) {
            // Pay locally, with change
            return consumeLocalWealth(player, bronzeCost);
        } else {
            // Pay with all local coins, then the rest from Numismatic
            long remaining = bronzeCost;
            if (localWealth > 0) {
                // Every local coin is removed with no change given, and the shortfall goes to the
                // bridge. Example: cost 250 with 120 local removes all the coins and asks the
                // bridge for 130.
                if (localBronze > 0) consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), (int)localBronze);
                if (localSilver > 0) consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), (int)localSilver);
                if (localGold > 0) consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), (int)localGold);
                if (localPlat > 0) consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), (int)localPlat);
                remaining -= localWealth;
            }
            
            if (remaining > 0) {
                // The result of the bridge deduction becomes the result of the whole payment.
                return com.daldania.nicelight.epiccombatants.currency.NumismaticBridge.deduceConvertedWealth(player, remaining);
            }
            return true;
        }
    }

    /**
     * Helper to consume local wealth with change optimization.
     */
    private static boolean consumeLocalWealth(Player player, long bronzeCost) {
        // Pays lowest tier first. Bronze is used exactly, while silver, gold and platinum are
        // rounded up, with any overpayment returned through giveChange. It relies on the caller
        // having checked that local wealth covers the cost.
        long remaining = bronzeCost;

        // 1. Try consuming BRONZE directly
        int bronzeInBag = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get());
        // Takes at most the cost in bronze, so bronze never overpays and needs no change.
        long takeBronze = Math.min(remaining, bronzeInBag);
        if (takeBronze > 0) {
            int taken = consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), (int) takeBronze);
            remaining -= taken;
        }
        if (remaining <= 0) return true;

        // 2. Try consuming SILVER
        int silverInBag = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get());
        // Ceiling division. Example: 32 left gives (32 + 9) / 10 = 4 silver.
        long silverNeeded = (remaining + 9) / 10;
        if (silverInBag >= silverNeeded) {
            int taken = consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), (int) silverNeeded);
            // Example: 4 silver taken against 32 left gives 40 - 32 = 8 bronze back.
            long change = (taken * 10L) - remaining;
            giveChange(player, change);
            return true;
        }
        // Too little silver to finish: all of it is spent, and gold covers the rest. Example: 2
        // silver against 32 leaves 12.
        if (silverInBag > 0) {
            int taken = consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), silverInBag);
            remaining -= (taken * 10L);
        }
        if (remaining <= 0) return true;

        // 3. Try consuming GOLD
        int goldInBag = countCoins(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get());
        // Example: 12 left gives (12 + 99) / 100 = 1 gold, and the change is 100 - 12 = 88, paid
        // as 8 silver and 8 bronze.
        long goldNeeded = (remaining + 99) / 100;
        if (goldInBag >= goldNeeded) {
            int taken = consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), (int) goldNeeded);
            long change = (taken * 100L) - remaining;
            giveChange(player, change);
            return true;
        }
        if (goldInBag > 0) {
            int taken = consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), goldInBag);
            remaining -= (taken * 100L);
        }
        if (remaining <= 0) return true;

        // 4. Consume PLATINUM
        long platNeeded = (remaining + 999) / 1000;
        // Platinum is taken without a count check. This step is reached only after the lower
        // tiers, so consumeWealth's check that local wealth covers the cost is what makes it
        // enough.
        int taken = consumeCoinsAmount(player, com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), (int) platNeeded);
        long change = (taken * 1000L) - remaining;
        giveChange(player, change);
        return true;
    }

    /**
     * Splits the amount into the fewest coins, highest tier first. Example: 1234 pays 1 platinum,
     * 2 gold, 3 silver and 4 bronze. Zero or less gives nothing.
     */
    public static void giveChange(Player player, long changeInBronze) {
        if (changeInBronze <= 0) return;

        long p = changeInBronze / 1000;
        long rem = changeInBronze % 1000;
        long g = rem / 100;
        rem %= 100;
        long s = rem / 10;
        rem %= 10;
        long b = rem;

        // Pays in stacks of at most 64 to match the stack cap set in the constructor. Example: 130
        // platinum goes out as 64, 64 and 2.
        while (p > 0) {
            int count = (int) Math.min(p, 64);
            ItemStack pStack = new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.PLATINUM_COIN.get(), count);
            // Each stack goes into the inventory; if the add reports failure, that stack is
            // dropped at the player.
            if (!player.m_150109_().m_36054_(pStack)) player.m_36176_(pStack, false);
            p -= count;
        }
        while (g > 0) {
            int count = (int) Math.min(g, 64);
            ItemStack gStack = new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), count);
            if (!player.m_150109_().m_36054_(gStack)) player.m_36176_(gStack, false);
            g -= count;
        }
        while (s > 0) {
            int count = (int) Math.min(s, 64);
            ItemStack sStack = new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), count);
            if (!player.m_150109_().m_36054_(sStack)) player.m_36176_(sStack, false);
            s -= count;
        }
        while (b > 0) {
            int count = (int) Math.min(b, 64);
            ItemStack bStack = new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), count);
            if (!player.m_150109_().m_36054_(bStack)) player.m_36176_(bStack, false);
            b -= count;
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
            TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltip, isAdvanced);
        // Use translatable components for localized tooltips
        if (coinType == CoinType.BRONZE) {
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.bronze_coin.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.bronze_coin.hint")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (coinType == CoinType.SILVER) {
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.silver_coin.desc").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.silver_coin.hint")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (coinType == CoinType.GOLD) {
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.gold_coin.desc").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.gold_coin.hint")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else if (coinType == CoinType.PLATINUM) {
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.platinum_coin.desc").m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237115_("item.nicelight_epic_combatants.platinum_coin.hint")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    // --- Shared sound methods for coin economy feedback ---

    /**
     * Plays a coin clink at a world position using the COIN_CLINK sound event.
     * 
     * @param level    The level
     * @param x        World X
     * @param y        World Y
     * @param z        World Z
     * @param coinTier The coin tier for pitch variation, or null for
     *                 default pitch
     */
    public static void playCoinClink(Level level, double x, double y, double z,
            @Nullable CoinType coinTier) {
        // A null level skips the sound.
        if (level == null) return;
        // With no tier given the pitch is 1.0; otherwise it is the tier's chime pitch, 0.95 for
        // bronze up to 1.85 for platinum.
        float chimePitch = (coinTier != null) ? coinTier.getChimePitch() : 1.0f;
        // Passing null as the player plays the sound for everyone in range, at volume 1.2 in the
        // player sound category.
        level.m_6263_(null, x, y, z,
                com.daldania.nicelight.epiccombatants.registry.ModSounds.COIN_CLINK.get(),
                SoundSource.PLAYERS, 1.2f, chimePitch);
    }

    /**
     * Plays a coin clink at the player's position.
     */
    public static void playCoinClink(Player player, @Nullable CoinType coinTier) {
        if (player == null) return;
        // Uses the player's level and current x, y and z.
        playCoinClink(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), coinTier);
    }

    /**
     * Plays a "trade success" coin clink at the player's position.
     * 
     * @param player      The player who traded
     * @param highestTier The highest coin tier used in the transaction (for pitch),
     *                    or null for Gold
     */
    public static void playTradeSuccessSound(Player player, @Nullable CoinType highestTier) {
        if (player == null) return;
        var level = player.m_9236_();
        // Main chime at player
        playCoinClink(level, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                highestTier != null ? highestTier : CoinType.GOLD);
    }

    /**
     * Plays a coin deposit sound at Gold pitch.
     * 
     * @param player The buyer entity
     */
    public static void playCoinDepositSound(net.minecraft.world.entity.player.Player player) {
        if (player == null) return;
        var level = player.m_9236_();
        // Use custom clink for deposits too
        playCoinClink(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), CoinType.GOLD);
    }

    /**
     * Plays a coin conversion sound pitched for the target tier.
     * 
     * @param player The player performing the conversion
     * @param toTier The target tier being received
     */
    public static void playCoinConvertSound(net.minecraft.world.entity.player.Player player, CoinType toTier) {
        if (player == null) return;
        var level = player.m_9236_();
        // Pitched by the tier received; the use handler passes the target of each conversion, for
        // example BRONZE when silver is broken down.
        playCoinClink(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), toTier);
    }
}
