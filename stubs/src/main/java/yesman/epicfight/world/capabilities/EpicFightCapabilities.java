// Stand-in for Epic Fight's EpicFightCapabilities: the entity-patch capability. Epic Fight attaches patches
// itself; here the loader registers standinAttachPatches on the game bus, and it attaches while ModList has epicfight.
package yesman.epicfight.world.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class EpicFightCapabilities {
    @SuppressWarnings("rawtypes")
    public static final Capability<EntityPatch> CAPABILITY_ENTITY = CapabilityManager.get(new CapabilityToken<>() {});

    @SuppressWarnings("unchecked")
    public static <T extends EntityPatch<?>> T getEntityPatch(Entity entity, Class<T> type) {
        if (entity == null) return null;
        EntityPatch<?> patch = entity.getCapability(CAPABILITY_ENTITY).orElse(null);
        return type.isInstance(patch) ? (T) patch : null;
    }

    /** Attaches the patch Epic Fight would give each living entity (server player, player, mob, other living). */
    public static void standinAttachPatches(AttachCapabilitiesEvent<Entity> event) {
        if (!net.minecraftforge.fml.ModList.get().isLoaded("epicfight")) return;
        Entity entity = event.getObject();
        // Every Mob and other living entity gets a patch, and a client player gets a plain
        // PlayerPatch, unlike Epic Fight, which patches only entity types with a registered
        // provider and gives client players their own client patch types.
        EntityPatch<?> patch = entity instanceof ServerPlayer sp ? new ServerPlayerPatch(sp)
                : entity instanceof Player p ? new PlayerPatch<>(p)
                : entity instanceof Mob m ? new MobPatch<>(m)
                : entity instanceof LivingEntity l ? new LivingEntityPatch<>(l) : null;
        if (patch == null) return;
        LazyOptional<EntityPatch<?>> value = LazyOptional.of(() -> patch);
        event.addCapability(new ResourceLocation("epicfight", "entity_cap"), new ICapabilityProvider() {
            @Override
            public <C> LazyOptional<C> getCapability(Capability<C> cap, Direction side) {
                return cap == CAPABILITY_ENTITY ? value.cast() : LazyOptional.empty();
            }
        });
    }
}
