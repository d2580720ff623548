// Stand-in for Minecraft's DamageSources (host): only the members this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** The one set of damage sources every level and entity uses. */
    public static final DamageSources STANDIN = new DamageSources();

    private static final DamageType GENERIC = new DamageType("generic");
    private static final DamageType MOB_ATTACK = new DamageType("mob");
    private static final DamageType PLAYER_ATTACK = new DamageType("player");
    private final DamageSource generic = new DamageSource(GENERIC);

    public DamageSource m_269425_() { return generic; }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }
    public DamageSource m_269075_(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
}
