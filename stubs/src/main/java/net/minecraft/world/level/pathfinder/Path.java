// Stand-in for Minecraft's Path (host): a list of nodes, a next index, a target and whether it reaches it.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int next;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes); this.target = target; this.reached = reached;
    }
    public boolean m_77403_() { return reached; }
    public boolean m_77392_() { return next >= nodes.size(); }
    public int m_77398_() { return nodes.size(); }
    public Node m_77375_(int i) { return nodes.get(i); }
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }
    public int m_77399_() { return next; }
    public void m_77374_() { next++; }
    public Node m_77401_() { return nodes.get(next); }
    public BlockPos m_77406_() { return target; }
}
