// Stand-in for Minecraft's ServerPlayerGameMode (host): only the members this project calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameType = GameType.SURVIVAL;
    private GameType previous;

    public ServerPlayerGameMode(ServerPlayer player) { f_9245_ = player; }

    public GameType m_9290_() { return gameType; }
    public GameType m_9293_() { return previous; }
    public boolean m_143473_(GameType mode) {
        if (mode == gameType) return false;
        previous = gameType;
        gameType = mode;
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        f_9245_.m_150110_().f_35937_ = creative;
        f_9245_.m_150110_().f_35934_ = creative || spectator;
        f_9245_.m_150110_().f_35936_ = creative || spectator;
        if (!creative && !spectator) f_9245_.m_150110_().f_35935_ = false;
        return true;
    }
    public boolean m_9295_() { return gameType == GameType.SURVIVAL || gameType == GameType.ADVENTURE; }
    public boolean m_9294_() { return gameType == GameType.CREATIVE; }
}
