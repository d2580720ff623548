// Stand-in for Epic Fight's own setup (host): once loaded it posts its registration events to every mod, as Epic Fight does at its setup.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.fml.ModList;
import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;

public final class EpicFight {
    /** The patched renderer the mods gave each entity type at Epic Fight's setup, as Epic Fight keeps them. */
    public static final Map<EntityType<?>, PatchedEntityRenderer> PATCHED_RENDERERS = new LinkedHashMap<>();

    private EpicFight() {}

    /** Epic Fight is loaded from now on (tests load it after the mods): ModList reports epicfight, then its setup posts
     *  the entity-patch registry and the patched-renderer registration to each mod's bus. */
    public static synchronized void load() {
        ModList.get().standinAdd("epicfight");
        Loader.postAll(EntityPatchRegistryEvent::new);
        PatchedRenderersEvent.Add renderers = new PatchedRenderersEvent.Add(new EntityRendererProvider.Context());
        Loader.postAll(() -> renderers);
        PATCHED_RENDERERS.clear();
        PATCHED_RENDERERS.putAll(renderers.standinRenderers);
    }
}
