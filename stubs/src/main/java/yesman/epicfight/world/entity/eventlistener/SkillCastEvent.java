// Stand-in for Epic Fight's SkillCastEvent: a skill a player casts.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.skill.SkillContainer;

public class SkillCastEvent {
    private final SkillContainer skillContainer;

    public SkillCastEvent(SkillContainer skillContainer) { this.skillContainer = skillContainer; }

    public SkillContainer getSkillContainer() { return skillContainer; }
}
