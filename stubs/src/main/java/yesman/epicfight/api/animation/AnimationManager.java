// Stand-in for Epic Fight's AnimationManager: only its animation accessor (an id).
package yesman.epicfight.api.animation;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public class AnimationManager {
    public record AnimationAccessor<A extends DynamicAnimation>(ResourceLocation registryName) implements AssetAccessor<A> {
        @Override public String toString() { return registryName.toString(); }
    }
}
