// Stand-in for Epic Fight's EntityPatchRegistryEvent (mod bus): where mods give their entity types patches.
package yesman.epicfight.api.forgeevent;

import net.minecraftforge.eventbus.api.Event;

public class EntityPatchRegistryEvent extends Event {}
