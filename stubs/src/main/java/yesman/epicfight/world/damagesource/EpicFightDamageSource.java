// Stand-in for Epic Fight's EpicFightDamageSource: a damage source dealt by an animation.
package yesman.epicfight.world.damagesource;

import yesman.epicfight.api.asset.AssetAccessor;

public interface EpicFightDamageSource {
    AssetAccessor<?> getAnimation();
}
