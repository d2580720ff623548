// Stand-in for Minecraft's client Options: only the members this project calls.
package net.minecraft.client;

public class Options {
    public boolean f_92062_; // hideGui
}
