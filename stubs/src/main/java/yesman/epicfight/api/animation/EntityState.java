// Stand-in for Epic Fight's EntityState: whether the entity is in an action.
package yesman.epicfight.api.animation;

public record EntityState(boolean inaction) {}
