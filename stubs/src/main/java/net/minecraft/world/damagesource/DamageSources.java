// Stand-in for Minecraft's DamageSources (host): only the members this project calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /** The one set of damage sources every level and entity uses. */
    public static final DamageSources STANDIN = new DamageSources();

    private static final DamageType GENERIC = new DamageType("generic", 0.0F);
    private static final DamageType MAGIC = new DamageType("magic", 0.0F);
    private static final DamageType MOB_ATTACK = new DamageType("mob", 0.1F);
    private static final DamageType PLAYER_ATTACK = new DamageType("player", 0.1F);
    private static final DamageType FALL = new DamageType("fall", 0.0F);
    private static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic", 0.0F);
    private final DamageSource generic = new DamageSource(GENERIC);
    private final DamageSource magic = new DamageSource(MAGIC);
    private final DamageSource fall = new DamageSource(FALL);

    public DamageSource m_269425_() { return generic; }
    public DamageSource m_269264_() { return magic; }
    public DamageSource m_268989_() { return fall; }
    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }
    public DamageSource m_269075_(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return new DamageSource(INDIRECT_MAGIC, direct, causing); }
}
