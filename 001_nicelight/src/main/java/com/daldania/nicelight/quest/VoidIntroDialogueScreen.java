/*
 * Draws a full-screen intro conversation in which the goddess's lines have odd indexes and the
 * player's replies have the even index that follows each one. The render pass lays out the current
 * line and a clickable reply, and stores the reply's bounds in fields. The mouse handler hit-tests
 * against those stored bounds. Each click moves two indexes forward, and the click on the final
 * line removes an effect from the local player, tells the server the intro is done with
 * FinishIntroDialoguePacket, and closes the screen.
 */
package com.daldania.nicelight.quest;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.FinishIntroDialoguePacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.registries.ForgeRegistries;

public class VoidIntroDialogueScreen extends Screen {
    /**
     * The goddess lines shown are 1, 3, 5 and 7, so the dialogue ends on the fourth click.
     */
    private static final int FINAL_GODDESS_LINE = 7;
    private int goddessLine = 1;
    private int ticks;
    /**
     * These hold the reply box from the most recent render. A click that comes before any render
     * sees all four as 0.
     */
    private int replyX;
    private int replyY;
    private int replyWidth;
    private int replyHeight;

    public VoidIntroDialogueScreen() {
        super(Component.m_237115_("dialogue.nicelight.intro.title"));
    }

    @Override
    public void m_86600_() {
        // ticks is equal to 8 only once, so the crow sound plays at most once, and only if the
        // first line is still showing at that moment.
        ticks++;
        if (ticks == 8 && goddessLine == 1 && this.f_96541_ != null && this.f_96541_.f_91073_ != null && this.f_96541_.f_91074_ != null) {
            // The mod sound is looked up at runtime, and a vanilla sound from SoundEvents is used
            // if it is not registered.
            SoundEvent crow = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("eanimod", "rooster_crow"));
            this.f_96541_.f_91073_.m_7785_(this.f_96541_.f_91074_.m_20185_(), this.f_96541_.f_91074_.m_20186_(), this.f_96541_.f_91074_.m_20189_(),
                    crow != null ? crow : SoundEvents.f_11750_, SoundSource.AMBIENT, 1.0F, 1.0F, false);
        }
    }

    private void selectReply() {
        if (goddessLine >= FINAL_GODDESS_LINE) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_21195_(MobEffects.f_19610_);
            }
            NiceLight.CHANNEL.sendToServer(new FinishIntroDialoguePacket());
            m_7379_();
        } else {
            // Bỏ qua dòng trả lời của người chơi, sang lời thoại tiếp theo
            goddessLine += 2;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button counts, and the hit box uses the bounds stored by the last render,
        // which match what is on screen.
        if (button == 0 && mouseX >= replyX && mouseX <= replyX + replyWidth
                && mouseY >= replyY && mouseY <= replyY + replyHeight) {
            selectReply();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Returns the y just below the last wrapped line. For example, 3 lines starting at y 42 return
     * 42 + 25 + 48 = 115.
     */
    private int drawDialogue(GuiGraphics graphics, int index, int x, int y, int width, int speakerColor) {
        graphics.m_280614_(this.f_96547_, Component.m_237115_("dialogue.nicelight.intro." + index + ".speaker"), x, y, speakerColor, true);
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237115_("dialogue.nicelight.intro." + index + ".text"), width);
        for (int i = 0; i < lines.size(); i++) {
            graphics.m_280649_(this.f_96547_, lines.get(i), x, y + 25 + i * 16, 0xFFF2F2F2, true);
        }
        return y + 25 + lines.size() * 16;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // For example, a screen 960 wide gives left 80 and textWidth 640, while a very wide screen
        // caps the text at 680.
        int left = Math.max(36, this.f_96543_ / 12);
        int textWidth = Math.min(680, this.f_96543_ * 2 / 3);
        int top = Math.max(42, this.f_96544_ / 7);

        if (goddessLine == 1) {
            // Speaker 0 appears only with the first goddess line, above it, and pushes the goddess
            // text down by its height plus 18.
            top = drawDialogue(graphics, 0, left, top, textWidth, 0xFF78D7FF) + 18;
        }

        int dialogueBottom = drawDialogue(graphics, goddessLine, left, top, textWidth, 0xFFFFE45C);

        // With textWidth 640 the indent is min(60, 80) = 60.
        replyX = left + Math.min(60, textWidth / 8);
        replyY = dialogueBottom + 20;
        Component reply = goddessLine >= FINAL_GODDESS_LINE
                ? Component.m_237115_("dialogue.nicelight.intro.finish")
                : Component.m_237115_("dialogue.nicelight.intro." + (goddessLine + 1) + ".text");

        // The reply is wrapped 60 narrower than the dialogue text and gets a "> " prefix. Its
        // stored width is that of the widest wrapped line, and its height is at least one 16-pixel
        // row.
        List<FormattedCharSequence> replyLines = this.f_96547_.m_92923_(Component.m_237119_().m_130946_("> ").m_7220_(reply), textWidth - 60);
        replyWidth = 0;
        replyHeight = Math.max(16, replyLines.size() * 16);
        for (FormattedCharSequence replyLine : replyLines) {
            replyWidth = Math.max(replyWidth, this.f_96547_.m_92724_(replyLine));
        }

        boolean hovered = mouseX >= replyX && mouseX <= replyX + replyWidth && mouseY >= replyY && mouseY <= replyY + replyHeight;
        int replyColor = hovered ? 0xFF72FF72 : 0xFF36D85A;
        for (int i = 0; i < replyLines.size(); i++) {
            graphics.m_280649_(this.f_96547_, replyLines.get(i), replyX, replyY + i * 16, replyColor, true);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
