// Stand-in for Epic Fight's DynamicAnimation: animations are identifiers here.
package yesman.epicfight.api.animation.types;

public class DynamicAnimation {}
