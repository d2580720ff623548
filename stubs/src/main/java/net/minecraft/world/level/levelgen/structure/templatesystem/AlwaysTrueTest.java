// Stand-in for Minecraft's AlwaysTrueTest (host): only the members this project calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class AlwaysTrueTest extends RuleTest {
    public static final AlwaysTrueTest f_73954_ = new AlwaysTrueTest();
    private AlwaysTrueTest() { }
    @Override public boolean m_213865_(BlockState state, RandomSource random) { return true; }
}
