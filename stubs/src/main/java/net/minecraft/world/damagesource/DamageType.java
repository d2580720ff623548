// Stand-in for Minecraft's DamageType (host): only the members this project calls.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_, float f_268579_) {
    public DamageType(String msgId) { this(msgId, 0.1F); }
    public String m_269042_() { return f_268677_; }
}
