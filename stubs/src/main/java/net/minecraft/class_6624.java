// Stand-in for Minecraft's PiecesContainer (Fabric intermediary class_6624, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.util.List;

public record class_6624(List<class_3443> comp_132) {
}
