// Stand-in for Forge's PacketDistributor (network): picks the players a server packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(players.apply(input.get())); }

    /**
     * Unlike Forge's, a target only holds its player list and sends nothing itself;
     * SimpleChannel.send does the delivery.
     */
    public static class PacketTarget {
        private final List<ServerPlayer> players;
        PacketTarget(List<ServerPlayer> players) { this.players = players; }
        public List<ServerPlayer> standinPlayers() { return players; }
    }
}
