// Stand-in for Minecraft's ServerPlayer (Fabric intermediary class_3222, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 extends class_1297 {
    private final String name;
    private final class_1656 abilities = new class_1656();
    /** Whether the player is using an item (set by the test acting as the player). */
    public boolean standinUsingItem;

    public class_3222(class_3218 level, String name) {
        super(level);
        this.name = name;
        standinSetUuid(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override public class_2561 method_5477() { return () -> name; }
    public boolean method_6115() { return standinUsingItem; }
    public class_1656 method_31549() { return abilities; }
}
