// Stand-in for Forge's RegisterKeyMappingsEvent (mod bus): key mappings kept in KEY_MAPPINGS.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** Every key mapping registered; the host's key input looks them up here. */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    public void register(KeyMapping key) { if (!KEY_MAPPINGS.contains(key)) KEY_MAPPINGS.add(key); }
}
