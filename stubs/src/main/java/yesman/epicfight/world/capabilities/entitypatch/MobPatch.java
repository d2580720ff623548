// Stand-in for Epic Fight's MobPatch.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Mob;

public class MobPatch<T extends Mob> extends LivingEntityPatch<T> {
    public MobPatch(T original) { super(original); }
}
