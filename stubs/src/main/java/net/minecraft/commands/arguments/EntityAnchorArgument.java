// Stand-in for Minecraft's EntityAnchorArgument (host): only the members this project calls.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    public enum Anchor { FEET, EYES }
}
