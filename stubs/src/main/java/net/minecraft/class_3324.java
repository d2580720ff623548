// Stand-in for Minecraft's PlayerList (Fabric intermediary class_3324, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    /** The live list: the host's PlayerList adds and removes its players' intermediary views in step with its own. */
    public List<class_3222> method_14571() { return players; }
}
