// Stand-in for Forge's RegisterGuiOverlaysEvent (mod bus): overlays kept in OVERLAYS, in drawing order.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    /** Every overlay registered, by id, in the order they are drawn; the host's GUI render calls each. */
    public static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        OVERLAYS.remove(id);
        OVERLAYS.put(id, overlay);
    }
}
