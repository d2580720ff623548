// Stand-in for Minecraft's ServerPlayerGameMode (host): only the members this project calls.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { f_9245_ = player; }

    public GameType m_9290_() { return gameType; }
    public boolean m_143473_(GameType mode) {
        if (mode == gameType) return false;
        gameType = mode;
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR;
        f_9245_.m_150110_().f_35937_ = creative;
        f_9245_.m_150110_().f_35934_ = creative || spectator;
        f_9245_.m_150110_().f_35936_ = creative || spectator;
        if (!creative && !spectator) f_9245_.m_150110_().f_35935_ = false;
        return true;
    }

    /** useItemOn: a player's right-click on a block posts RightClickBlock (canceled → its result); block use and item useOn are not modelled (PASS). */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock ev = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(ev)) return ev.getCancellationResult();
        return InteractionResult.PASS;
    }

    /** useItem: the player uses the stack in hand: RightClickItem (canceled → its result), then the item's use; the stack it returns goes into the hand. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS; // the item is cooling down
        PlayerInteractEvent.RightClickItem ev = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(ev)) return ev.getCancellationResult();
        net.minecraft.world.InteractionResultHolder<ItemStack> r = stack.m_41720_().m_7203_(level, player, hand);
        if (r.m_19095_() != stack) player.m_21008_(hand, r.m_19095_());
        return r.m_19089_();
    }

    /** destroyBlock: the player breaks the block at pos; BreakEvent first (canceled → the block stays, false). */
    public boolean m_9280_(net.minecraft.core.BlockPos pos) {
        Level level = f_9245_.m_9236_();
        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state, f_9245_))) return false;
        return level.m_7471_(pos, false);
    }
}
