// Stand-in for NeoForge's Event (event bus): base of the events NeoForge.EVENT_BUS carries.
package net.neoforged.bus.api;

public abstract class Event {
}
