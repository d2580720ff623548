// Stand-in for Minecraft's CreativeModeTab (host): a titled tab whose entries come from its generator.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    /** getDisplayName */
    public Component m_40786_() { return title; }
    /** getIconItem */
    public ItemStack m_40787_() { return icon == null ? ItemStack.f_41583_ : icon.get(); }
    /** getDisplayItems: runs the generator and lists what it accepted. */
    public List<ItemStack> m_260957_() {
        List<ItemStack> out = new ArrayList<>();
        // Each call reruns the generator and keeps every stack, even SEARCH_TAB_ONLY ones and
        // repeats; Minecraft builds the list once in buildContents, leaves search-only stacks out
        // of the tab and throws on a repeated stack.
        if (generator != null) generator.m_257865_(new ItemDisplayParameters(), (stack, visibility) -> out.add(stack));
        return out;
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator generator;

        /** title */
        public Builder m_257941_(Component title) { this.title = title; return this; }
        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        /** build */
        public CreativeModeTab m_257652_() { return new CreativeModeTab(title, icon, generator); }
    }

    public static class ItemDisplayParameters {}

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters params, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void m_246342_(ItemStack stack, TabVisibility visibility);

        /** accept */
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }
}
