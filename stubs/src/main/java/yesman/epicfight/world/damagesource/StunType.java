// Stand-in for Epic Fight's StunType: the stuns this project applies.
package yesman.epicfight.world.damagesource;

public enum StunType { SHORT, KNOCKDOWN }
