// Stand-in for Minecraft's RandomSpreadStructurePlacement (host): spacing and separation, declared first as callers rely on.
package net.minecraft.world.level.levelgen.structure.placement;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private int spacing;
    private int separation;
    private final int salt;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }
    public int m_204996_() { return spacing; }
    public int m_205003_() { return separation; }
}
