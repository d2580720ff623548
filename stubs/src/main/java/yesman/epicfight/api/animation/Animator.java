// Stand-in for Epic Fight's Animator: keeps the animation last played and its transition time.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class Animator {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();
    public float standinTransitionTime;

    public void playAnimation(AssetAccessor<? extends DynamicAnimation> animation, float transitionTime) {
        animationPlayer.standinSet(animation);
        standinTransitionTime = transitionTime;
    }
}
