// Stand-in for Epic Fight's Meshes: the biped mesh, as an identifier.
package yesman.epicfight.api.client.model;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.asset.AssetAccessor;

public class Meshes {
    public static final AssetAccessor<Object> BIPED = () -> new ResourceLocation("epicfight", "entity/biped");
}
