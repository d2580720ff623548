// Stand-in for Minecraft's VillagerData (host): only the members this project calls.
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerProfession profession, int level) {
    public VillagerProfession m_35571_() { return profession; }
    public int m_35576_() { return level; }
}
