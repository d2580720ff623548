// Stand-in for Minecraft's CommandSource (host): where command feedback goes.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface CommandSource {
    CommandSource f_80164_ = message -> {};

    /** sendSystemMessage */
    void m_213846_(Component message);
}
