// Stand-in for Forge's LogicalSide (FML): the client or server half of the game.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isServer() { return this == SERVER; }
    public boolean isClient() { return this == CLIENT; }
}
