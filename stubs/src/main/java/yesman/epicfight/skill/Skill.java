// Stand-in for Epic Fight's Skill: known by its id; its text key is skill.<namespace>.<path>.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

public class Skill {
    private final ResourceLocation id;

    public Skill(ResourceLocation id) { this.id = id; }

    public String getTranslationKey() { return "skill." + id.m_135827_() + "." + id.m_135815_(); }

    @Override public String toString() { return id.toString(); }
}
