// Stand-in for Minecraft's ItemStack (host): an item with a count, an NBT tag and capabilities.
package net.minecraft.world.item;

import java.util.Objects;

import com.google.common.collect.Multimap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack extends CapabilityProvider<ItemStack> {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
    public static final ItemStack EMPTY = f_41583_;

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component customName;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) { this(item, count, null); }

    public ItemStack(ItemLike item, int count, CompoundTag capNBT) {
        super(ItemStack.class);
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        if (this.item != null && !(this.item instanceof AirItem)) {
            gatherCapabilities();
            if (capNBT != null) deserializeCaps(capNBT);
        }
    }

    /** of: reads id, Count and tag as written by save. */
    public static ItemStack m_41712_(CompoundTag nbt) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(nbt.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack s = new ItemStack(item, nbt.m_128451_("Count"), nbt.m_128441_("ForgeCaps") ? nbt.m_128469_("ForgeCaps") : null);
        if (nbt.m_128425_("tag", 10)) s.tag = nbt.m_128469_("tag").m_6426_();
        return s;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag nbt) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        nbt.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int and read back with getInt; Minecraft writes it as a byte and
        // reads it with getByte.
        nbt.m_128405_("Count", count);
        if (tag != null) nbt.m_128365_("tag", tag.m_6426_());
        CompoundTag caps = serializeCaps();
        if (!caps.m_128456_()) nbt.m_128365_("ForgeCaps", caps);
        return nbt;
    }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item instanceof AirItem || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }

    /** getItem: air for an empty stack. */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public Item getItem() { return m_41720_(); }

    /** is */
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean is(Item other) { return m_150930_(other); }

    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public int getCount() { return m_41613_(); }
    /** setCount */
    public void m_41764_(int count) { this.count = count; }
    public void setCount(int count) { m_41764_(count); }
    /** grow */
    public void m_41769_(int n) { m_41764_(count + n); }
    public void grow(int n) { m_41769_(n); }
    /** shrink */
    public void m_41774_(int n) { m_41764_(count - n); }
    public void shrink(int n) { m_41774_(n); }
    /** split: takes up to n off this stack into a new one. */
    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack part = m_41777_();
        part.m_41764_(k);
        m_41774_(k);
        return part;
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        CompoundTag caps = serializeCaps();
        ItemStack c = new ItemStack(item, count, caps.m_128456_() ? null : caps);
        if (tag != null) c.tag = tag.m_6426_();
        c.customName = customName;
        return c;
    }
    public ItemStack copy() { return m_41777_(); }
    /** copyWithCount */
    public ItemStack m_255036_(int n) { ItemStack c = m_41777_(); if (!c.m_41619_()) c.m_41764_(n); return c; }

    /** getMaxStackSize */
    public int m_41741_() { return m_41720_().m_41459_(); }
    public int getMaxStackSize() { return m_41741_(); }
    /** isStackable */
    public boolean m_41753_() { return m_41741_() > 1 && !m_41763_(); }
    /** isEdible */
    public boolean m_41614_() { return m_41720_().m_41472_(); }

    // ---- tag ----
    /** hasTag */
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public boolean hasTag() { return m_41782_(); }
    /** getTag */
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag getTag() { return m_41783_(); }
    /** getOrCreateTag */
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public CompoundTag getOrCreateTag() { return m_41784_(); }
    /** getTagElement */
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    /** getOrCreateTagElement */
    public CompoundTag m_41698_(String key) {
        CompoundTag t = m_41737_(key);
        if (t == null) { t = new CompoundTag(); m_41784_().m_128365_(key, t); }
        return t;
    }
    /** removeTagKey */
    public void m_41749_(String key) { if (tag != null) tag.m_128473_(key); }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        // An empty tag counts as no tag and capabilities are not compared; Minecraft with Forge
        // compares the raw tags, so an empty tag and none differ, and also requires compatible
        // capabilities.
        CompoundTag ta = a.m_41782_() ? a.tag : null, tb = b.m_41782_() ? b.tag : null;
        return Objects.equals(ta, tb);
    }
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) { return m_150942_(a, b); }
    /** isSameItem */
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_150930_(b.m_41720_()); }

    // ---- name ----
    /** getHoverName: the custom name if one is set, else the item's name. */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128441_("Name")) {
            String stored = display.m_128461_("Name");
            return customName != null && customName.getString().equals(stored) ? customName : Component.m_237113_(stored);
        }
        return m_41720_().m_7626_(this);
    }
    public Component getHoverName() { return m_41786_(); }
    /** setHoverName */
    public ItemStack m_41714_(Component name) {
        if (name == null) { m_41787_(); return this; }
        customName = name;
        // The name is stored as its plain text, so styling is lost once reloaded; Minecraft stores
        // it as JSON and parses it back in getHoverName.
        m_41698_("display").m_128359_("Name", name.getString());
        return this;
    }
    /** resetHoverName */
    public void m_41787_() {
        customName = null;
        CompoundTag display = m_41737_("display");
        // Emptied display or root tags stay in place; Minecraft removes an emptied display tag and
        // sets an emptied root tag to null.
        if (display != null) display.m_128473_("Name");
    }
    /** hasCustomHoverName */
    public boolean m_41788_() {
        CompoundTag display = m_41737_("display");
        return display != null && display.m_128441_("Name");
    }

    // ---- enchantments ----
    /** enchant: adds {id, lvl} to the Enchantments list. */
    public void m_41663_(Enchantment ench, int level) {
        CompoundTag t = m_41784_();
        if (!t.m_128425_("Enchantments", 9)) t.m_128365_("Enchantments", new ListTag());
        ListTag list = t.m_128437_("Enchantments", 10);
        CompoundTag e = new CompoundTag();
        e.m_128359_("id", ench.standinId().toString());
        // lvl is written as an int; Minecraft stores it as a short.
        e.m_128405_("lvl", level);
        list.add(e);
    }
    /** getEnchantmentTags */
    public ListTag m_41785_() { return tag != null ? tag.m_128437_("Enchantments", 10) : new ListTag(); }
    /** isEnchanted */
    public boolean m_41793_() { return tag != null && tag.m_128425_("Enchantments", 9) && m_41785_().size() > 0; }

    // ---- damage ----
    /** isDamageableItem */
    public boolean m_41763_() { return !m_41619_() && m_41720_().m_41465_() && (tag == null || !tag.m_128471_("Unbreakable")); }
    /** getMaxDamage */
    public int m_41776_() { return m_41720_().m_41462_(); }

    /** getAttributeModifiers: the item's defaults for that slot. */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) { return m_41720_().m_7167_(slot); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
