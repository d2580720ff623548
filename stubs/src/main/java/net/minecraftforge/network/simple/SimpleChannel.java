// Stand-in for Forge's SimpleChannel (network): loopback — a sent message is encoded, decoded and handled on the other side.
package net.minecraftforge.network.simple;

import java.util.*;
import java.util.function.*;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Nothing goes over a network: each message is encoded, decoded and handled at once on the sending
 * thread, where Forge handles it later on the receiving side's network thread.
 */
public class SimpleChannel {
    private record Codec<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    /** Every message sent on any channel: (target player or null for the server, message). */
    public static final List<Map.Entry<ServerPlayer, Object>> standinSent = Collections.synchronizedList(new ArrayList<>());

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Set<Integer> ids = new HashSet<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        if (!ids.add(id)) throw new IllegalStateException("Duplicate packet id " + id + " on " + name);
        byType.put(type, new Codec<>(id, encoder, decoder, handler, direction));
    }

    /** From the client: handled on the server with the logged-in client's player as sender. */
    public <M> void sendToServer(M message) {
        standinSent.add(new AbstractMap.SimpleEntry<>(null, message));
        deliver(message, NetworkDirection.PLAY_TO_SERVER, standin.Host.clientServerPlayer());
    }

    /** To players: handled on the client for the player the client plays (others are only recorded). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.standinPlayers()) {
            standinSent.add(new AbstractMap.SimpleEntry<>(p, message));
            // A message to any player other than the client's is recorded in standinSent but never
            // handled, where Forge sends it to that player's connection.
            if (p != null && p == standin.Host.clientServerPlayer()) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection dir, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (codec.direction().isPresent() && codec.direction().get() != dir)
            throw new IllegalStateException("Message " + message.getClass().getName() + " sent " + dir + " but registered " + codec.direction().get());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder().accept(message, buf);
        M decoded = codec.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, sender);
        codec.handler().accept(decoded, () -> ctx);
    }
}
