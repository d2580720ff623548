// Stand-in for Minecraft's RenderType: a named render state.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background");
    public final String standinName;

    public RenderType(String name) { this.standinName = name; }

    public static RenderType m_269058_() { return TEXT_BACKGROUND; }
}
