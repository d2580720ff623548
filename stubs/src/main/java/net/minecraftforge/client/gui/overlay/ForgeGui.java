// Stand-in for Forge's ForgeGui (client HUD): the gui handed to overlays; the project does not call into it.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {}
