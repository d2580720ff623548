// Stand-in for Minecraft's SmithingMenu (host): template, base and addition slots plus the player's slots; no recipes.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SmithingMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;

    public SmithingMenu(int containerId, Inventory inventory) { this(containerId, inventory, ContainerLevelAccess.f_39287_); }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.f_39977_, containerId);
        this.access = access;
        // Four plain slots and no output: in Minecraft the fourth slot is the result, filled from
        // matching smithing recipes.
        SimpleContainer inputs = new SimpleContainer(4);
        for (int i = 0; i < 4; i++) m_38897_(new Slot(inputs, i, 8 + i * 18, 48));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    /** stillValid: within 8 blocks of its place. */
    @Override public boolean m_6875_(Player player) {
        // Only the distance counts here; Minecraft also needs a smithing table still at that
        // position.
        return access.<Boolean>m_6721_((level, pos) -> player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0).orElse(true);
    }

    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        if (!(index < 4 ? m_38903_(stack, 4, 40, false) : m_38903_(stack, 0, 3, false))) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return before;
    }

    /** removed: the inputs go back to the player. */
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < 4; i++) {
            ItemStack s = f_38839_.get(i).m_7993_();
            if (!s.m_41619_() && !player.m_150109_().m_36054_(s)) player.m_36176_(s, false);
            f_38839_.get(i).m_5852_(ItemStack.f_41583_);
        }
    }
}
