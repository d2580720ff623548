// Stand-in for the game session (host): one integrated server with its three levels, logged-in players and the client's view.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.*;

public final class Host {
    private static Host current;

    private final MinecraftServer server;
    private UUID clientId;
    private boolean stopped;
    /** Saved player data by UUID (written at logout, read at the next login), as the server's player files. */
    private final java.util.Map<UUID, net.minecraft.nbt.CompoundTag> savedPlayers = new java.util.HashMap<>();
    /** The biome modifiers of the data packs, loaded at server start. */
    private List<net.minecraftforge.common.world.BiomeModifier> biomeModifiers = List.of();

    private Host(MinecraftServer server) { this.server = server; }

    /** Loads the mods (once per JVM), creates the server and its overworld, Nether and End, and posts the server-start events. */
    public static Host start() { return start(null); }

    /** As start(), on the world folder of an earlier session (a restart of that world: its levels' saved data is read
     *  from there when first asked for); null: a fresh world. */
    public static Host start(java.nio.file.Path worldDir) {
        Loader.loadMods();
        MinecraftServer server = new MinecraftServer(worldDir);
        new ServerLevel(server, Level.f_46428_);
        new ServerLevel(server, Level.f_46429_);
        new ServerLevel(server, Level.f_46430_);
        Host host = new Host(server);
        current = host;
        host.biomeModifiers = BiomeModifiers.load();
        net.minecraft.world.entity.npc.VillagerTrades.standinBuild();
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return host;
    }

    /** The mob spawns a biome has once the server's biome modifiers have run over it (every phase, in order). */
    public net.minecraftforge.common.world.MobSpawnSettingsBuilder biomeSpawns(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        return net.minecraftforge.common.world.ModifiableBiomeInfo.applyBiomeModifications(biome, biomeModifiers).getMobSpawnSettings();
    }

    /** The running session, or null. */
    public static Host current() { return current; }

    /** The server-side player that the client plays (the first one logged in; followed by UUID across respawns), or null. */
    public static ServerPlayer clientServerPlayer() { return current == null ? null : current.clientPlayer(); }

    public MinecraftServer server() { return server; }
    public ServerLevel overworld() { return server.m_129783_(); }
    public List<ServerPlayer> players() { return List.copyOf(server.m_6846_().m_11314_()); }
    public ServerPlayer clientPlayer() { return clientId == null ? null : server.m_6846_().m_11259_(clientId); }

    /** A player joins the overworld with the given op level (OnDatapackSyncEvent, then PlayerLoggedInEvent); the first one
     *  becomes the client's player. */
    public ServerPlayer login(String name, int opLevel) {
        ServerLevel level = server.m_129783_();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        player.standinOpLevel = opLevel;
        if (savedPlayers.containsKey(id)) player.m_20258_(savedPlayers.get(id));
        if (clientId == null) {
            // The client's side first, so packets sent while joining reach it.
            clientId = id;
            ClientLevel clientLevel = new ClientLevel(level);
            LocalPlayer local = new LocalPlayer(clientLevel, player.m_36316_());
            local.standinSetId(player.m_19879_());
            Minecraft.m_91087_().standinSetPlayer(local, clientLevel);
        }
        server.m_6846_().standinAdd(player);
        // The server sends the joining player the data packs.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs a typed command line ("/..." or without the slash) as the player; errors reach the player as failures. */
    public int command(ServerPlayer player, String line) {
        return server.m_129892_().m_230957_(CommandSourceStack.standinOf(player), line);
    }

    /** The player right-clicks the entity, as the game does it: for the client's player, first on the client's copy of
     *  it with the local player (EntityInteract, then interact), if the client shows it; then, as the interact packet,
     *  on the server's entity with the server player (EntityInteract, then interact). The server's result. */
    public net.minecraft.world.InteractionResult interact(ServerPlayer player, net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        Minecraft mc = Minecraft.m_91087_();
        if (player.m_20148_().equals(clientId)) {
            net.minecraft.world.entity.Entity copy = mc.f_91073_.m_6815_(entity.m_19879_());
            if (copy != null) mc.f_91074_.m_36157_(copy, hand);
        }
        return player.m_36157_(entity, hand);
    }

    /** n server ticks (levels, entities, players), each followed by a client tick when a client player exists. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.m_5705_(() -> true);
            if (clientId != null) Minecraft.m_91087_().m_91398_();
        }
    }

    /** PlayerLoggedOutEvent, then the player leaves the server; the client's player also leaves the client. */
    public void logout(ServerPlayer player) {
        if (!server.m_6846_().m_11314_().contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savedPlayers.put(player.m_20148_(), player.m_20240_(new net.minecraft.nbt.CompoundTag()));
        server.m_6846_().standinRemove(player);
        if (player.m_36316_().getId().equals(clientId)) {
            clientId = null;
            Minecraft.m_91087_().standinSetPlayer(null, null);
        }
    }

    /** The (dead) player respawns: PlayerList.respawn makes a new ServerPlayer in its place (Clone, then PlayerRespawnEvent). */
    public ServerPlayer respawn(ServerPlayer player) { return server.m_6846_().m_11236_(player, false); }

    /** The player goes through a portal to that dimension: changeDimension (PlayerChangedDimensionEvent), the same player.
     *  Leaving the End (its exit portal) is the game's respawn with keepEverything: a new ServerPlayer at its respawn
     *  point, Clone that was no death, then PlayerRespawnEvent. */
    public ServerPlayer changeDimension(ServerPlayer player, net.minecraft.resources.ResourceKey<Level> dimension) {
        if (player.m_9236_().m_46472_() == Level.f_46430_) return server.m_6846_().m_11236_(player, true);
        player.m_5489_(server.m_129880_(dimension));
        return player;
    }

    /** The player places a block (as a block item would): EntityPlaceEvent; canceled → nothing is placed (false). */
    public boolean place(ServerPlayer player, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        Level level = player.m_9236_();
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.EntityPlaceEvent(level, pos, state, player))) return false;
        return level.m_46597_(pos, state);
    }

    /** An explosion: the non-air blocks within radius of center are affected; ExplosionEvent.Detonate may take
     *  positions off that list; the ones left are destroyed. */
    public void explode(ServerLevel level, net.minecraft.core.BlockPos center, int radius) {
        List<net.minecraft.core.BlockPos> affected = new java.util.ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dy = -radius; dy <= radius; dy++)
                for (int dz = -radius; dz <= radius; dz++) {
                    net.minecraft.core.BlockPos p = center.m_7918_(dx, dy, dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !level.m_8055_(p).m_60795_()) affected.add(p);
                }
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(level, affected));
        for (net.minecraft.core.BlockPos p : affected) level.m_7471_(p, false);
    }

    /** The server loads the loot table id (the table as read from the data packs): LootTableLoadEvent lets the mods edit it. */
    public net.minecraft.world.level.storage.loot.LootTable loadLootTable(net.minecraft.resources.ResourceLocation id, net.minecraft.world.level.storage.loot.LootTable table) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.LootTableLoadEvent(id, table));
        return table;
    }

    /** A natural spawn of mob at (x, y, z): MobSpawnEvent.FinalizeSpawn (NATURAL); spawn-cancelled → not added (false);
     *  otherwise finalizeSpawn runs and the mob joins the level. */
    public boolean spawnNaturally(ServerLevel level, net.minecraft.world.entity.Mob mob, double x, double y, double z) {
        mob.m_6034_(x, y, z);
        var event = new net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn(mob, level, x, y, z, net.minecraft.world.entity.MobSpawnType.NATURAL);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isSpawnCancelled()) return false;
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()), net.minecraft.world.entity.MobSpawnType.NATURAL, null, null);
        return level.m_7967_(mob);
    }

    /** A natural spawn at pos as the game's spawner makes one: an entry of the spawn list for category of the biome there
     *  (after the biome modifiers) picked by weight with the level's random, its registered spawn placement rule checked,
     *  then the mob spawned as above. The mob that joined the level, or null. */
    public net.minecraft.world.entity.Mob spawnNaturally(ServerLevel level, net.minecraft.world.entity.MobCategory category, net.minecraft.core.BlockPos pos) {
        List<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData> spawns = biomeSpawns(level.m_204166_(pos)).getSpawner(category);
        int total = 0;
        for (var s : spawns) total += s.standinWeight();
        if (total <= 0) return null;
        int roll = level.m_213780_().m_188503_(total);
        net.minecraft.world.entity.EntityType<?> type = null;
        for (var s : spawns) {
            roll -= s.standinWeight();
            if (roll < 0) { type = s.f_48404_; break; }
        }
        if (!placementAllows(type, level, pos)) return null;
        if (!(type.m_20615_(level) instanceof net.minecraft.world.entity.Mob mob)) return null;
        return spawnNaturally(level, mob, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) ? mob : null;
    }

    /** The spawn placement rules registered for type (SpawnPlacementRegisterEvent), joined in order by their operations; none: allowed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean placementAllows(net.minecraft.world.entity.EntityType<?> type, ServerLevel level, net.minecraft.core.BlockPos pos) {
        Boolean allowed = null;
        for (var p : net.minecraftforge.event.entity.SpawnPlacementRegisterEvent.PLACEMENTS.getOrDefault(type, List.of())) {
            boolean ok = ((net.minecraft.world.entity.SpawnPlacements.SpawnPredicate) p.predicate()).m_217080_(type, level, net.minecraft.world.entity.MobSpawnType.NATURAL, pos, level.m_213780_());
            allowed = allowed == null ? ok : p.operation() == net.minecraftforge.event.entity.SpawnPlacementRegisterEvent.Operation.AND ? allowed && ok : allowed || ok;
        }
        return allowed == null || allowed;
    }

    /** Players log out, ServerStoppingEvent, the levels' saved data is written to the world folder, then the server-stopped events. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (ServerPlayer p : players()) logout(p);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerLevel level : server.m_129785_()) level.m_8895_().standinSave();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(server));
        if (current == this) current = null;
    }
}
