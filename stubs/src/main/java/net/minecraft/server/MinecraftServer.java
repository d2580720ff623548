// Stand-in for Minecraft's MinecraftServer (host): levels, players, commands, scheduled tasks and the server tick.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final StructureTemplateManager templates = new StructureTemplateManager();
    private final List<TickTask> tasks = new ArrayList<>();
    private final net.minecraft.class_3324 fabricPlayerList = new net.minecraft.class_3324();
    private final Path worldDir;
    private int tickCount;
    private boolean pvp = true;
    private float averageTickMs;

    /** Stand-in constructor: the world folder is a fresh temp folder. */
    public MinecraftServer() { this(null); }

    /** Stand-in constructor: the server of an existing world folder (a restart), or of a fresh one when null. */
    public MinecraftServer(Path worldDir) {
        try {
            this.worldDir = worldDir != null ? worldDir : Files.createTempDirectory("standin-world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Called by the ServerLevel constructor. */
    public void standinAddLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    /** overworld: made on first use when the host has not made it. */
    public ServerLevel m_129783_() {
        ServerLevel o = levels.get(Level.f_46428_);
        return o != null ? o : new ServerLevel(this, Level.f_46428_);
    }
    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public CommandSourceStack m_129893_() { return CommandSourceStack.standinConsole(this); }
    public StructureTemplateManager m_236738_() { return templates; }
    public RegistryAccess m_206579_() { return RegistryAccess.standin(); }
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }
    public int m_129921_() { return tickCount; }
    public boolean m_129799_() { return pvp; }
    public void m_129997_(boolean allowed) { pvp = allowed; }

    /** tell: queues the task; it runs in the tick where the tick count has reached its tick. */
    public void m_6937_(Runnable task) {
        tasks.add(task instanceof TickTask t ? t : new TickTask(tickCount, task));
    }
    /** execute: the stand-in runs on one thread, so the task runs at once. */
    public void m_18707_(Runnable task) { task.run(); }
    public void execute(Runnable task) { m_18707_(task); }

    /** tickServer: ServerTickEvent START, due tasks, levels, players, ServerTickEvent END. */
    public void m_5705_(BooleanSupplier haveTime) {
        long started = System.nanoTime();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        List<TickTask> due = new ArrayList<>();
        for (TickTask t : tasks) if (t.m_136254_() <= tickCount) due.add(t);
        tasks.removeAll(due);
        due.forEach(TickTask::run);
        for (ServerLevel level : m_129785_()) level.m_8793_(haveTime);
        for (ServerPlayer p : new ArrayList<>(playerList.m_11314_())) if (!p.m_213877_()) p.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
        averageTickMs = averageTickMs * 0.8f + (System.nanoTime() - started) / 1.0e6f * 0.2f;
    }

    /** 002 (Fabric names): smoothed tick time in ms, and the player list of intermediary players. */
    public float method_54832() { return averageTickMs; }
    public net.minecraft.class_3324 method_3760() { return fabricPlayerList; }
}
