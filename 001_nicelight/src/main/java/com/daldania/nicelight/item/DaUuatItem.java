/*
 * Defines an item whose tooltip gains two grey italic lines, built from the dauuat line1 and line2
 * keys.
 */
package com.daldania.nicelight.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DaUuatItem extends Item {
    public DaUuatItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.nicelight.dauuat.line1")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237115_("tooltip.nicelight.dauuat.line2")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // The parent call runs after the two additions, so any lines it contributes appear below
        // these rather than above them.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
