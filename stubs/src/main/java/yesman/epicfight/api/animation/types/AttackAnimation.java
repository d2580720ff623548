// Stand-in for Epic Fight's AttackAnimation.
package yesman.epicfight.api.animation.types;

public class AttackAnimation extends StaticAnimation {}
