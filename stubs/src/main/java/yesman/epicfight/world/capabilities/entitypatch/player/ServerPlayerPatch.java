// Stand-in for Epic Fight's ServerPlayerPatch: a player patch with its event listener.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    private final PlayerEventListener eventListener = new PlayerEventListener();

    public ServerPlayerPatch(ServerPlayer original) { super(original); }

    public PlayerEventListener getEventListener() { return eventListener; }
}
