// Stand-in for Minecraft's Monster (host): only the members this project calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) { super(type, level); f_21364_ = 5; }

    /**
     * No darkness check here, unlike Minecraft, which also requires the spot to be dark enough.
     */
    public static boolean m_219013_(EntityType<? extends Monster> type, net.minecraft.world.level.ServerLevelAccessor level, net.minecraft.world.entity.MobSpawnType spawnType,
                                     net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        return level.m_46791_() != net.minecraft.world.Difficulty.PEACEFUL && m_217057_(type, level, spawnType, pos, random);
    }
    public static AttributeSupplier.Builder m_33035_() { return m_21552_().m_22266_(Attributes.f_22281_); }
}
