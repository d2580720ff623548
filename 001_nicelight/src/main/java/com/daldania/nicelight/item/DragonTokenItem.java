/*
 * Implements a token that cycles through four dragon choices on a plain use and, on a sneaking
 * use, trades itself for the matching spawn egg. The chosen index is kept in the stack's
 * DragonType tag, so the choice survives between clicks. DRAGON_NAMES and DRAGON_EGG_IDS are read
 * in parallel by that index, so both arrays must keep the same order and length.
 */
package com.daldania.nicelight.item;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

public class DragonTokenItem extends Item {

    /**
     * The modulo in the cycling step uses this array's length, so adding a name without adding a
     * matching egg ID would let an index run past DRAGON_EGG_IDS.
     */
    private static final String[] DRAGON_NAMES = {
            "Rồng Đêm (Nightfury)",
            "Rồng Lửa Ác Mộng (Monstrous Nightmare)",
            "Rồng Gai (Deadly Nadder)",
            "Rồng Đá (Gronckle)"
    };

    private static final String[] DRAGON_EGG_IDS = {
            "bookofdragons:nightfury_spawn_egg",
            "bookofdragons:monstrous_nightmare_spawn_egg",
            "bookofdragons:deadly_nadder_spawn_egg",
            "bookofdragons:gronckle_spawn_egg"
    };

    public DragonTokenItem(Properties properties) {
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            CompoundTag nbt = stack.m_41784_();
            // A fresh stack has no DragonType entry, so this reads 0 and the first entry is the
            // default choice.
            int currentType = nbt.m_128451_("DragonType");

            if (player.m_6144_()) {
                // Cấp trứng rồng khi nhấn Shift + Chuột phải
                String eggId = DRAGON_EGG_IDS[currentType];
                Item eggItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(eggId));

                // A null result and the Items.f_41852_ value both count as missing; in either case
                // no egg is given and the token is kept.
                if (eggItem != null && eggItem != Items.f_41852_) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(eggItem, 1));
                    player.m_213846_(Component.m_237113_("§aBạn đã chọn thành công " + DRAGON_NAMES[currentType] + "!")
                            .m_130940_(ChatFormatting.BOLD));
                    // Shrinking only after the give means the token is spent only once an egg has
                    // actually been handed over.
                    stack.m_41774_(1); // Tiêu hủy lệnh bài gốc
                } else {
                    player.m_213846_(Component.m_237113_("§cKhông tìm thấy trứng rồng trong Mod BookOfDragons. Vui lòng kiểm tra lại ID vật phẩm."));
                }
            } else {
                // Chuyển đổi loài rồng khi nhấn chuột phải bình thường
                currentType = (currentType + 1) % DRAGON_NAMES.length;
                // Writing the new index back into the stack's tag is what the next sneaking use
                // reads to pick the egg.
                nbt.m_128405_("DragonType", currentType);
                player.m_5661_(Component.m_237113_("§eĐang chọn: §6" + DRAGON_NAMES[currentType] + " §7(Bấm Shift+Chuột Phải để xác nhận)"), true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
