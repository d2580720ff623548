// Stand-in for NeoForge's OnDatapackSyncEvent (event): posted on NeoForge.EVENT_BUS when datapacks are synced to players.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
}
