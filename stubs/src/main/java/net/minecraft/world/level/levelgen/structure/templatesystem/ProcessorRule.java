// Stand-in for Minecraft's ProcessorRule (host): template-block test, world-block test, output state.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ProcessorRule {
    private final RuleTest input, location;
    private final BlockState output;

    public ProcessorRule(RuleTest input, RuleTest location, BlockState output) {
        this.input = input; this.location = location; this.output = output;
    }
    /**
     * No position predicate is checked here, unlike Minecraft's rules, which also test one.
     */
    public boolean m_230309_(BlockState templateState, BlockState worldState, RandomSource random) {
        return input.m_213865_(templateState, random) && location.m_213865_(worldState, random);
    }
    public BlockState m_74299_() { return output; }
}
