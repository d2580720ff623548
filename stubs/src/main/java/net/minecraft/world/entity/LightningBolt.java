// Stand-in for Minecraft's LightningBolt (host): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    private boolean visualOnly;
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    public boolean standinVisualOnly() { return visualOnly; }

    /**
     * Only counts down and removes itself; Minecraft's bolt also sets fires and hurts nearby
     * entities.
     */
    @Override public void m_8119_() { super.m_8119_(); if (--life < 0) m_146870_(); }
    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { }
    @Override protected void m_7380_(CompoundTag tag) { }
}
