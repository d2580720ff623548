// Stand-in for Epic Fight's PlayerPatch: stamina, with its maximum read from the epicfight:staminar attribute when present.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private Float stamina;

    public PlayerPatch(T original) {
        super(original);
    }

    public float getMaxStamina() {
        Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("epicfight", "staminar"));
        AttributeInstance instance = attribute == null ? null : original.m_21051_(attribute);
        return instance == null ? 15.0F : (float) instance.m_22135_();
    }

    /** Full until first set: the player's attributes don't exist yet while its patch is attached. */
    public float getStamina() { return stamina == null ? getMaxStamina() : stamina; }

    public void setStamina(float value) { this.stamina = Math.max(0.0F, Math.min(value, getMaxStamina())); }
}
