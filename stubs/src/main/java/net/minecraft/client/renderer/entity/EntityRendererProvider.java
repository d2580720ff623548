// Stand-in for Minecraft's EntityRendererProvider (+ Context): makes a renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context); // create

    class Context {
        private final ModelManager modelManager = new ModelManager();

        /**
         * A new ModelPart per call; Minecraft bakes from the loaded model set, throwing on unknown
         * layers.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(layer); } // bakeLayer
        public ModelManager m_266367_() { return modelManager; }
        public EntityRenderDispatcher m_174022_() { return Minecraft.m_91087_().m_91290_(); }
        public Font m_174028_() { return Minecraft.m_91087_().f_91062_; }
    }
}
