// Stand-in for Minecraft's EntityRenderer: render posts RenderNameTagEvent and renders the name tag; nothing drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import org.joml.Matrix4f;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    private final Font font;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
        this.font = context.m_174028_();
    }

    public abstract ResourceLocation m_5478_(T entity);

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.m_113029_(entity.m_20191_());
    }

    public void m_7392_(T entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int light) {
        RenderNameTagEvent event = new RenderNameTagEvent(entity, pose, buffer);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResult() != Event.Result.DENY && (event.getResult() == Event.Result.ALLOW || m_6512_(entity))) {
            // Always the display name; Forge draws the event's content, which listeners may
            // change.
            m_7649_(entity, entity.m_5446_(), pose, buffer, light);
        }
    }

    protected boolean m_6512_(T entity) { return entity.m_8077_(); }

    /**
     * One plain draw at the pose origin; Minecraft first checks distance, then lifts, faces and
     * scales the text and adds a background.
     */
    protected void m_7649_(T entity, Component name, PoseStack pose, MultiBufferSource buffer, int light) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        font.m_272077_(name, -font.m_92852_(name) / 2.0F, 0, 0xFFFFFFFF, false, matrix, buffer, Font.DisplayMode.NORMAL, 0, light);
    }

    public Font m_114481_() { return font; }
}
