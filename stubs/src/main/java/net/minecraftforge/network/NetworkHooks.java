// Stand-in for Forge's NetworkHooks (network): opens a menu on the server and, for the client's player, its screen.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;

public class NetworkHooks {
    private static int nextId;

    public static void openScreen(ServerPlayer player, MenuProvider provider) { openScreen(player, provider, buf -> {}); }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        // Window ids run from 1 to 100 as in Forge, but they come from one static counter shared
        // by all players rather than a per-player counter.
        int id = nextId % 100 + 1;
        nextId = id;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        // Unlike Forge, the player's previous menu is not closed before the new one is set.
        player.standinSetMenu(menu);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Open(player, menu));
        if (player != standin.Host.clientServerPlayer()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = mc.f_91074_;
        if (local == null) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        MenuType<?> type = menu.m_6772_();
        IContainerFactory<?> factory = IForgeMenuType.standinFactory(type);
        AbstractContainerMenu clientMenu = factory != null ? factory.create(id, local.m_150109_(), buf) : type.m_39985_(id, local.m_150109_());
        local.standinSetMenu(clientMenu);
        MenuScreens.standinOpen(type, clientMenu, provider.m_5446_());
    }
}
