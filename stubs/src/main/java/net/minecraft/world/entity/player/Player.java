// Stand-in for Minecraft's Player (host): only the members this project calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    /** inventoryMenu: the menu open when no other is (containerMenu starts as it and returns to it on close). */
    public final net.minecraft.world.inventory.InventoryMenu f_36095_ = new net.minecraft.world.inventory.InventoryMenu(inventory);
    public AbstractContainerMenu f_36096_ = f_36095_;
    /** Mojang-named copy of f_36096_ (one caller uses it); standinSetMenu keeps both. */
    public AbstractContainerMenu containerMenu = f_36095_;
    public int f_36078_;
    public int f_36079_;
    public float f_36080_;
    private int containerCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    public GameProfile m_36316_() { return gameProfile; }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public String m_6302_() { return gameProfile.getName(); }
    @Override public Component m_5446_() { return m_7770_() != null ? m_7770_() : m_7755_(); }
    public Inventory m_150109_() { return inventory; }
    public Inventory getInventory() { return m_150109_(); }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    /**
     * Fixed false here (and on the next line), unlike Minecraft, where Player leaves isCreative
     * and isSpectator abstract.
     */
    public boolean m_7500_() { return false; }
    public boolean m_5833_() { return false; }
    public void m_5661_(Component message, boolean actionBar) { }
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    // menus
    public OptionalInt m_5893_(MenuProvider provider) {
        // Opens the menu itself; Minecraft's Player returns empty and only its server player opens
        // menus, closing an open one first, which this stub never does.
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        standinSetMenu(menu);
        return OptionalInt.of(containerCounter);
    }
    public void m_6915_() { standinSetMenu(f_36095_); }
    public void standinSetMenu(AbstractContainerMenu menu) { f_36096_ = menu; containerMenu = menu; }

    // items
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) { return m_7197_(stack, false, includeThrower); }
    public ItemEntity drop(ItemStack stack, boolean includeThrower) { return m_36176_(stack, includeThrower); }
    /**
     * The randomly flag is ignored and no velocity is set, unlike Minecraft, which scatters the
     * item or throws it where the player faces.
     */
    public ItemEntity m_7197_(ItemStack stack, boolean randomly, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity ie = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        ie.m_32010_(40);
        if (includeThrower) ie.m_32052_(m_20148_());
        if (!m_9236_().f_46443_) m_9236_().m_7967_(ie);
        return ie;
    }
    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    // experience
    public void m_6756_(int xp) {
        // Negative xp is not stepped down or clamped here, unlike Minecraft, which lowers levels
        // and keeps the total non-negative.
        f_36079_ += xp;
        f_36080_ += (float) xp / m_36323_();
        while (f_36080_ >= 1.0F) { f_36080_ = (f_36080_ - 1.0F) * m_36323_(); m_6749_(1); f_36080_ /= m_36323_(); }
    }
    public void m_6749_(int levels) { f_36078_ = Math.max(0, f_36078_ + levels); if (f_36078_ == 0) f_36080_ = 0; }
    public int m_36323_() { return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2; }

    // combat and interaction
    @Override public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_; }
    /** A dead player stays until it respawns. */
    @Override protected void m_6153_() { f_20919_++; }
    @Override public boolean m_6779_(LivingEntity target) { return target.m_6084_(); }
    public void m_5706_(Entity target) {
        if (!target.m_6097_() || target.m_7313_(this)) return;
        // Only base attack damage is dealt; Minecraft's attack also applies crits, sweeps,
        // knockback, enchantments and cooldown.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) m_21335_(target);
    }
    /** interactOn: EntityInteract event (canceled → its result), then the entity's interact. */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract ev = new PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(ev)) return ev.getCancellationResult() == null ? InteractionResult.PASS : ev.getCancellationResult();
        // Minecraft then tries the held item on a living target when the entity's interaction
        // passes; this stub returns the entity's result.
        return entity.m_6096_(this, hand);
    }

    // tick
    @Override
    public void m_8119_() {
        if (containerMenu != f_36096_) containerMenu = f_36096_;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // NBT
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Inventory")) inventory.m_36035_(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
    }
}
