// Stand-in for Minecraft's ItemEntity (host): only the members this project calls.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        item = stack;
    }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        m_20334_(dx, dy, dz);
    }

    public ItemStack m_32055_() { return item; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_32060_() { pickupDelay = 10; }
    private boolean unlimitedLifetime;
    /**
     * Nothing in this class reads the flag, whereas Minecraft uses it to stop the item despawning.
     */
    public void m_149678_() { unlimitedLifetime = true; }
    public void m_32052_(UUID thrower) { this.thrower = thrower; }
    @Override public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)
            for (net.minecraft.server.level.ServerPlayer p : sl.m_6907_())
                if (!m_213877_() && p.m_6084_() && p.m_20191_().m_82400_(1.0).m_82381_(m_20191_())) m_6123_(p);
        if (item.m_41619_()) m_146870_();
    }
    /** playerTouch: EntityItemPickupEvent (canceled → stays), then into the inventory; gone when all of it fits. */
    public void m_6123_(net.minecraft.world.entity.player.Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || item.m_41619_()) return;
        // Only cancellation counts here; Forge's ALLOW result, which forces the pickup, is
        // ignored.
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.EntityItemPickupEvent(player, this))) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) m_146870_();
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) {
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("PickupDelay", pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }
}
