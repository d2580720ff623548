// Stand-in for Minecraft's EntityRenderDispatcher: camera orientation and distance from the camera.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Quaternionf m_253208_() { return new Quaternionf(); }

    public double m_114471_(Entity entity) {
        return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82557_(entity.m_20182_());
    }
}
