// Stand-in for Epic Fight's ServerAnimator.
package yesman.epicfight.api.animation;

public class ServerAnimator extends Animator {}
