// Stand-in host helper: registers the vanilla constants by initialising their holder classes (each registers its own ids), and the vanilla biome tags.
package standin;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class Vanilla {
    private static boolean done;

    private static final List<String> HOLDERS = List.of(
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.inventory.MenuType");

    private Vanilla() {}

    public static synchronized void bootstrap() {
        if (done) return;
        done = true;
        for (String name : HOLDERS) {
            try {
                Class.forName(name, true, Vanilla.class.getClassLoader());
            } catch (ClassNotFoundException absent) {
                // that holder is not part of the stand-in
            }
        }
        // The stand-in's vanilla biome (plains, a level's biome unless set otherwise) in the vanilla biome tags the project reads that hold it in the game.
        TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_overworld")).standinAdd(new ResourceLocation("plains"));
    }
}
