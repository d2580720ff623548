// Stand-in for Minecraft's Block (host): only the members this project calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Block {
    /** Has a collision box (stands in for solidity checks). */
    public final boolean standinSolid;
    public boolean standinAir;
    public Fluid standinFluid = Fluids.f_76191_;
    private final BlockState defaultState;

    public Block() { this(true); }
    public Block(boolean solid, Property<?>... properties) {
        this.standinSolid = solid;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.standinDefault());
        this.defaultState = new BlockState(this, values);
    }

    public BlockState m_49966_() { return defaultState; }
    public BlockState defaultBlockState() { return m_49966_(); }

    /**
     * Prints just the registry id, or Object's default when unregistered, where the game's Block
     * prints Block{id}.
     */
    @Override public String toString() {
        var key = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(this);
        return key == null ? super.toString() : key.toString();
    }
}
