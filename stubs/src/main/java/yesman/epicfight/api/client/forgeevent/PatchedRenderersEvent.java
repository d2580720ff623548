// Stand-in for Epic Fight's PatchedRenderersEvent (+ Add, mod bus): patched renderers made per entity type.
package yesman.epicfight.api.client.forgeevent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

public class PatchedRenderersEvent extends Event {
    public static class Add extends PatchedRenderersEvent {
        private final EntityRendererProvider.Context context;
        /** The renderer made for each type, as Epic Fight would keep it. */
        public final Map<EntityType<?>, PatchedEntityRenderer> standinRenderers = new LinkedHashMap<>();

        public Add(EntityRendererProvider.Context context) { this.context = context; }

        public EntityRendererProvider.Context getContext() { return context; }

        public void addPatchedEntityRenderer(EntityType<?> type, Function<EntityType<?>, PatchedEntityRenderer> provider) {
            standinRenderers.put(type, provider.apply(type));
        }
    }
}
