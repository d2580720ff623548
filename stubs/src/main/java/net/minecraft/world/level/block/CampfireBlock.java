// Stand-in for Minecraft's CampfireBlock (host): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty f_51227_ = BooleanProperty.m_61465_("lit");
    public CampfireBlock() { super(true, f_51227_); }
}
