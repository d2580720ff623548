// Stand-in for Minecraft's client (Minecraft): only the members this project calls, plus the host's hooks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Resources resources = new Resources();

    public static Minecraft m_91087_() { return INSTANCE; }

    /** Host hook: the logged-in client's player and level, which it joins (null, null on logout). */
    public void standinSetPlayer(LocalPlayer player, ClientLevel level) {
        this.f_91074_ = player;
        this.f_91073_ = level;
        if (player != null) level.standinAddPlayer(player);
        standinBossBars.clear();
        if (player == null) m_91152_(null);
    }

    /** setScreen: the old screen is removed; the new one gets init and one render. */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && old != screen) old.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
            if (this.f_91080_ == screen) standinRender();
        }
    }

    /** Renders the current screen once into a fresh GuiGraphics (which keeps the text) and returns it. */
    public GuiGraphics standinRender() {
        GuiGraphics g = new GuiGraphics(f_91062_);
        if (f_91080_ != null) f_91080_.standinRenderWithEvents(g, 0, 0, 0.0F);
        return g;
    }

    /** Boss bars the client shows (the host adds them); drawn by standinRenderHud. */
    public final java.util.List<net.minecraft.client.gui.components.LerpingBossEvent> standinBossBars = new java.util.ArrayList<>();

    /** One HUD frame: each boss bar (CustomizeGuiOverlayEvent.BossEventProgress; canceled → not drawn), then every registered overlay. */
    public GuiGraphics standinRenderHud() {
        GuiGraphics g = new GuiGraphics(f_91062_);
        int y = 12;
        for (net.minecraft.client.gui.components.LerpingBossEvent bar : standinBossBars) {
            var event = new net.minecraftforge.client.event.CustomizeGuiOverlayEvent.BossEventProgress(window, g, bar, y, 19);
            if (!net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) g.m_280653_(f_91062_, bar.m_18861_(), window.m_85445_() / 2, y - 9, 0xFFFFFF);
            y += event.getIncrement();
        }
        for (var overlay : net.minecraftforge.client.event.RegisterGuiOverlaysEvent.OVERLAYS.values()) {
            overlay.render(new net.minecraftforge.client.gui.overlay.ForgeGui(), g, 0.0F, window.m_85445_(), window.m_85446_());
        }
        return g;
    }

    /** One world frame of entities: each entity the client level shows that its registered renderer says is in view
     *  from the camera is rendered by it (world-space text lands in Font.standinDrawn). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void standinRenderEntities() {
        if (f_91073_ == null) return;
        net.minecraft.world.phys.Vec3 cam = f_91063_.m_109153_().m_90583_();
        for (net.minecraft.world.entity.Entity e : f_91073_.m_104735_()) {
            net.minecraft.client.renderer.entity.EntityRenderer r = net.minecraft.client.renderer.entity.EntityRenderers.standinCreate(e.m_6095_());
            if (r == null || !r.m_5523_(e, new net.minecraft.client.renderer.culling.Frustum(), cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            r.m_7392_(e, e.m_146908_(), 0.0F, new com.mojang.blaze3d.vertex.PoseStack(), renderBuffers.m_110104_(), 0xF000F0);
        }
    }

    /** Client tick: what the server sent (loopback): a client level for the level the player is in, the player's
     *  position and inventory, the level's entity copies; then ClientTickEvent START, the screen's tick, the client
     *  level's entity ticks, END. */
    public void m_91398_() {
        net.minecraft.server.level.ServerPlayer sp = standin.Host.clientServerPlayer();
        if (f_91074_ != null && sp != null) {
            if (f_91073_.standinMirrored() != sp.m_9236_()) {
                f_91073_ = new ClientLevel(sp.m_9236_());
                f_91073_.standinAddPlayer(f_91074_);
            }
            f_91074_.m_6034_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
            f_91074_.m_146922_(sp.m_146908_());
            net.minecraft.world.entity.player.Inventory from = sp.m_150109_(), to = f_91074_.m_150109_();
            for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i).m_41777_());
            to.f_35977_ = from.f_35977_;
            f_91073_.standinSync();
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ClientTickEvent(net.minecraftforge.event.TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null) f_91073_.standinTickEntities();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ClientTickEvent(net.minecraftforge.event.TickEvent.Phase.END));
    }

    /** Key press: to the open screen, else clicks the registered key mappings with that key; then InputEvent.Key. */
    public void standinPressKey(int key) {
        if (f_91080_ != null) f_91080_.m_7933_(key, 0, 0);
        else for (KeyMapping k : net.minecraftforge.client.event.RegisterKeyMappingsEvent.KEY_MAPPINGS) if (k.standinKey == key) k.standinClick();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.Key(key, 1));
    }

    /** Mouse-button press in the world: posts InputEvent.MouseButton.Pre; true if it was canceled. */
    public boolean standinMouseButton(int button) {
        return net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.InputEvent.MouseButton.Pre(button, 1));
    }

    public SoundManager m_91106_() { return soundManager; }
    public Window m_91268_() { return window; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    public ItemRenderer m_91291_() { return itemRenderer; }

    public Resources m_91098_() { return resources; }

    /** The client's resource manager: the stand-in ships no art, so every lookup is empty. */
    public static class Resources {
        public java.util.Optional<net.minecraft.server.packs.resources.Resource> m_213713_(net.minecraft.resources.ResourceLocation id) {
            return java.util.Optional.empty();
        }
    }
}
