// Stand-in for Epic Fight's EpicFightSkills: the skill this project teaches.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.Skill;

public class EpicFightSkills {
    public static final Skill METEOR_STRIKE = new Skill(new ResourceLocation("epicfight", "meteor_strike"));
}
