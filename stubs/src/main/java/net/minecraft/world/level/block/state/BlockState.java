// Stand-in for Minecraft's BlockState (host): only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    public boolean m_204336_(TagKey<Block> tag) {
        return tag.standinContains(block) || tag.standinContains(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(block));
    }
    public boolean m_60795_() { return block.standinAir; }
    public FluidState m_60819_() { return block.standinFluid.m_76145_(); }
    /** isSolid / blocksMotion: the block has a collision box. */
    public boolean m_280296_() { return block.standinSolid; }
    public boolean m_280555_() { return block.standinSolid; }
    public boolean m_278721_() { return !block.standinSolid; }
    /**
     * Answers from the collision flag alone, ignoring level, position and face, unlike the game's
     * shape-based checks.
     */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.standinSolid; }
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return block.standinSolid; }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.standinSolid ? Shapes.m_83144_() : Shapes.m_83040_(); }

    public boolean m_61138_(Property<?> p) { return values.containsKey(p); }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return (T) values.get(p);
    }
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(p, v);
        return new BlockState(block, copy);
    }

    /**
     * m_61124_ builds fresh states, so equality compares block and values, while the game shares
     * one instance per state.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return System.identityHashCode(block) * 31 + values.hashCode(); }
    @Override public String toString() { return "Block{" + block + "}" + (values.isEmpty() ? "" : values.toString()); }
}
