// Stand-in for Minecraft's ServerPlayer (Fabric intermediary class_3222, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class class_3222 extends class_1297 {
    private final String name;
    private final class_1656 abilities = new class_1656();
    /** Whether the player is using an item (set by the test acting as the player). */
    public boolean standinUsingItem;
    /** The host's player this is the intermediary view of (in the game one object), or null for a player of its own. */
    private final ServerPlayer player;

    public class_3222(class_3218 level, String name) {
        super(level);
        this.name = name;
        this.player = null;
        standinSetUuid(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** The host's player as 002 sees it: its level, position, motion, rotation, on-ground, item use and flying are
     *  read from that player. */
    public class_3222(ServerPlayer player) {
        super(null);
        this.name = player.m_36316_().getName();
        this.player = player;
    }

    @Override public class_2561 method_5477() { return () -> name; }
    public boolean method_6115() { return player == null ? standinUsingItem : player.m_6117_(); }
    public class_1656 method_31549() {
        if (player != null) abilities.field_7479 = player.m_150110_().f_35935_;
        return abilities;
    }

    @Override public class_1937 method_37908() { return player == null ? super.method_37908() : player.m_284548_().standinIntermediary; }
    @Override public UUID method_5667() { return player == null ? super.method_5667() : player.m_20148_(); }
    @Override public double method_23317() { return player == null ? super.method_23317() : player.m_20185_(); }
    @Override public double method_23321() { return player == null ? super.method_23321() : player.m_20189_(); }
    @Override public class_243 method_18798() { return player == null ? super.method_18798() : vec(player.m_20184_()); }
    @Override public float method_36454() { return player == null ? super.method_36454() : player.m_146908_(); }
    @Override public class_243 method_5720() { return player == null ? super.method_5720() : vec(player.m_20154_()); }
    @Override public boolean method_24828() { return player == null ? super.method_24828() : player.m_20096_(); }

    private static class_243 vec(Vec3 v) { return new class_243(v.f_82479_, v.f_82480_, v.f_82481_); }
}
