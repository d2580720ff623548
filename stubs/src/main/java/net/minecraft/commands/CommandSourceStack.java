// Stand-in for Minecraft's CommandSourceStack (host): who runs a command (player, entity or console), where, and with what permission.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.apache.logging.log4j.LogManager;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, position, rotation, level, permission, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission,
                               String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source; this.position = position; this.rotation = rotation; this.level = level;
        this.permission = permission; this.textName = textName; this.displayName = displayName;
        this.server = server; this.entity = entity; this.silent = silent;
    }

    /** Stand-in: the console of a server (permission 4, overworld origin; feedback is logged). */
    public static CommandSourceStack standinConsole(MinecraftServer server) {
        CommandSource log = m -> LogManager.getLogger("Server").info(m.getString());
        // Sits at the origin, whereas Minecraft's server source sits at the overworld spawn point.
        return new CommandSourceStack(log, new Vec3(0, 0, 0), new Vec2(0, 0), server.m_129783_(), 4,
                "Server", Component.m_237113_("Server"), server, null);
    }

    /** Stand-in: an entity's source; a player's permission is its op level and its feedback is its system messages. */
    public static CommandSourceStack standinOf(Entity e) {
        ServerPlayer player = e instanceof ServerPlayer sp ? sp : null;
        CommandSource out = player != null ? player::m_213846_ : CommandSource.f_80164_;
        ServerLevel level = e.m_9236_() instanceof ServerLevel sl ? sl : null;
        String name = e.m_7755_().getString();
        // Pitch is fixed at 0 and the display name is the plain name; Minecraft's entity source
        // uses the entity's pitch and its display name.
        return new CommandSourceStack(out, e.m_20182_(), new Vec2(0, e.m_146908_()), level,
                player != null ? player.standinOpLevel : 0, name, e.m_7755_(), e.m_20194_(), e);
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }
    /** getPosition */
    public Vec3 m_81371_() { return position; }
    /** getRotation */
    public Vec2 m_81376_() { return rotation; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, position, rotation, level, permission, textName, displayName, server, entity, true);
    }
    /** withPermission */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(source, position, rotation, this.level, level, textName, displayName, server, entity, silent);
    }

    /** sendSuccess: the message reaches the source unless output is suppressed. */
    public void m_288197_(Supplier<Component> message, boolean informAdmins) {
        // informAdmins is ignored, unlike Minecraft, which also relays the message to operators
        // when it is true.
        if (!silent) source.m_213846_(message.get());
    }
    /** sendFailure: shown in red. */
    public void m_81352_(Component message) {
        if (!silent) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
