// Stand-in for Epic Fight's StaticAnimation.
package yesman.epicfight.api.animation.types;

public class StaticAnimation extends DynamicAnimation {}
