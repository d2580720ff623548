// Stand-in for Epic Fight's AssetAccessor: an asset known by its id.
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<O> {
    ResourceLocation registryName();
}
