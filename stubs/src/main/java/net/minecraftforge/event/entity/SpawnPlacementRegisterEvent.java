// Stand-in for Forge's SpawnPlacementRegisterEvent (mod bus): register() keeps each type's placement in PLACEMENTS.
package net.minecraftforge.event.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation { OR, AND, REPLACE }

    public record Placement(SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                            SpawnPlacements.SpawnPredicate<?> predicate, Operation operation) {}

    /** Per entity type, every placement registered in order (REPLACE clears the earlier ones); the host reads it. */
    public static final Map<EntityType<?>, List<Placement>> PLACEMENTS = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> type, SpawnPlacements.Type placementType, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        List<Placement> list = PLACEMENTS.computeIfAbsent(type, k -> new ArrayList<>());
        if (operation == Operation.REPLACE) list.clear();
        list.add(new Placement(placementType, heightmap, predicate, operation));
    }
}
