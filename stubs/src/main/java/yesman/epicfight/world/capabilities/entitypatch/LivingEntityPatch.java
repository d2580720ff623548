// Stand-in for Epic Fight's LivingEntityPatch: keeps the animations played and stuns applied; an animation
// or stun puts the entity in an action until the host clears it (standinEndAction).
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.EntityState;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.damagesource.StunType;

public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    private final ServerAnimator animator = new ServerAnimator();
    public final List<AssetAccessor<?>> standinPlayed = new ArrayList<>();
    public final List<StunType> standinStuns = new ArrayList<>();
    private boolean inAction;

    public LivingEntityPatch(T original) { super(original); }

    public void playAnimationSynchronized(AssetAccessor<? extends DynamicAnimation> animation, float transitionTime) {
        standinPlayed.add(animation);
        animator.playAnimation(animation, transitionTime);
        inAction = true;
    }

    /**
     * Always returns true and plays none of Epic Fight's stun animations.
     */
    public boolean applyStun(StunType stunType, float stunTime) {
        standinStuns.add(stunType);
        inAction = true;
        return true;
    }

    public Animator getAnimator() { return animator; }
    public ServerAnimator getServerAnimator() { return animator; }
    /**
     * In action until standinEndAction, not until the animation ends as in Epic Fight.
     */
    public EntityState getEntityState() { return new EntityState(inAction); }

    public void standinEndAction() { inAction = false; }
}
