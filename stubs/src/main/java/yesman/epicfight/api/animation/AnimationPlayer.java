// Stand-in for Epic Fight's AnimationPlayer: the animation now playing.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationPlayer {
    private AssetAccessor<? extends DynamicAnimation> animation;

    void standinSet(AssetAccessor<? extends DynamicAnimation> animation) { this.animation = animation; }

    /**
     * Null until an animation is played, unlike Epic Fight, whose player starts on an empty
     * animation.
     */
    public AssetAccessor<? extends DynamicAnimation> getAnimation() { return animation; }
}
