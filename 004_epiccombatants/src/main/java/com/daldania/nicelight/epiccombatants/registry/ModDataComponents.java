/*
 * Registers the coin pouch's data component and defines the record it stores, with one codec for
 * saved data and one for network sync. Coin counts are read per coin type with getAmount and
 * changed by building a new record with withAmount.
 */
package com.daldania.nicelight.epiccombatants.registry;

import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {

    /**
     * Components are created under the mod's namespace when this register is processed, so
     * POUCH_CONTENTS resolves only after registration.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister
            .createDataComponents(
                    "nicelight_epic_combatants");

    /** Contents of the coin pouch item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PouchContents>> POUCH_CONTENTS = DATA_COMPONENTS
            .registerComponentType(
                    "pouch_contents",
                    builder -> builder
                            .persistent(PouchContents.CODEC)
                            .networkSynchronized(PouchContents.STREAM_CODEC)
                            .cacheEncoding());

    /**
     * Immutable snapshot of how many coins of each type a pouch contains.
     */
    public record PouchContents(long bronze, long silver, long gold, long platinum) {
        public static final PouchContents EMPTY = new PouchContents(0, 0, 0, 0);

        /**
         * Every field is optional with default 0, so saved data lacking a coin type, or an empty
         * object, reads back as zero of that coin.
         */
        public static final Codec<PouchContents> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.LONG.optionalFieldOf("bronze", 0L).forGetter(PouchContents::bronze),
                Codec.LONG.optionalFieldOf("silver", 0L).forGetter(PouchContents::silver),
                Codec.LONG.optionalFieldOf("gold", 0L).forGetter(PouchContents::gold),
                Codec.LONG.optionalFieldOf("platinum", 0L).forGetter(PouchContents::platinum))
                .apply(inst, PouchContents::new));

        /**
         * Sent as four variable-length longs in the fixed order bronze, silver, gold, platinum;
         * encoder and decoder rely on this same order.
         */
        public static final StreamCodec<ByteBuf, PouchContents> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, PouchContents::bronze,
                ByteBufCodecs.VAR_LONG, PouchContents::silver,
                ByteBufCodecs.VAR_LONG, PouchContents::gold,
                ByteBufCodecs.VAR_LONG, PouchContents::platinum,
                PouchContents::new);

        public long getAmount(CurrencyCoinItem.CoinType type) {
            // A null type is treated as holding nothing and returns 0 rather than throwing.
            if (type == null)
                return 0;
            return switch (type) {
                case BRONZE -> bronze;
                case SILVER -> silver;
                case GOLD -> gold;
                case PLATINUM -> platinum;
            };
        }

        public PouchContents withAmount(CurrencyCoinItem.CoinType type, long amount) {
            // A null type returns this same record unchanged.
            if (type == null)
                return this;
            // Negative amounts are stored as 0, e.g. withAmount(GOLD, -5) gives gold = 0; values
            // passed to the constructor or decoded by the codecs are not clamped.
            long safe = Math.max(0, amount);
            return switch (type) {
                case BRONZE -> new PouchContents(safe, silver, gold, platinum);
                case SILVER -> new PouchContents(bronze, safe, gold, platinum);
                case GOLD -> new PouchContents(bronze, silver, safe, platinum);
                case PLATINUM -> new PouchContents(bronze, silver, gold, safe);
            };
        }
    }
}
