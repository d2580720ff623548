// Stand-in for Minecraft's ModelPart: a baked model layer (only its location is kept).
package net.minecraft.client.model.geom;

public class ModelPart {
    public final ModelLayerLocation standinLayer;

    public ModelPart(ModelLayerLocation layer) { this.standinLayer = layer; }
}
