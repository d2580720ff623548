// Stand-in for Minecraft's FriendlyByteBuf (host): a netty ByteBuf (a view with its own indices over the given buffer) plus the game's read/write helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        writeByte(v);
        return this;
    }
    /** readVarInt */
    public int m_130242_() {
        int v = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }
    public FriendlyByteBuf writeVarInt(int v) { return m_130130_(v); }
    public int readVarInt() { return m_130242_(); }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        writeBytes(b);
        return this;
    }
    /** readUtf */
    public String m_130277_() { return m_130136_(32767); }
    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        // Bytes are capped at four per character here with no check of decoded length; the game
        // caps them at three and rejects a longer decoded string.
        if (n > maxLength * 4) throw new RuntimeException("String too long: " + n);
        byte[] b = new byte[n];
        readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos) { writeLong(pos.m_121878_()); return this; }
    /** readBlockPos */
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }

    /** writeNbt (null allowed) */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        // A boolean marks null here and the root compound follows nameless; the game marks null
        // with a zero type byte and reads with a size limit.
        writeBoolean(tag != null);
        if (tag != null) {
            try { NbtIo.write(tag, new ByteBufOutputStream(this)); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return this;
    }
    /** readNbt */
    public CompoundTag m_130260_() {
        if (!readBoolean()) return null;
        try { return NbtIo.read(new ByteBufInputStream(this)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** writeItem: the stack's saved form. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        // The saved compound is sent here; the game sends a present flag, the numeric item id, the
        // count and a tag.
        return m_130079_(stack == null || stack.m_41619_() ? null : stack.m_41739_(new CompoundTag()));
    }
    /** readItem */
    public ItemStack m_130267_() {
        CompoundTag tag = m_130260_();
        return tag == null ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
    }

    /** writeComponent: contents, style and siblings. */
    public FriendlyByteBuf m_130083_(Component c) {
        // Components use a binary layout of their own here; the game sends them as JSON text.
        ComponentContents contents = c.m_214077_();
        if (contents instanceof TranslatableContents t) {
            writeByte(1);
            m_130070_(t.m_237508_());
            m_130130_(t.m_237523_().length);
            for (Object a : t.m_237523_()) {
                writeBoolean(a instanceof Component);
                if (a instanceof Component ac) m_130083_(ac); else m_130070_(String.valueOf(a));
            }
        } else {
            writeByte(0);
            m_130070_(contents.standinText());
        }
        Style s = c.m_7383_();
        writeBoolean(s.color() != null);
        if (s.color() != null) writeInt(s.color());
        m_130130_(s.formats().size());
        for (net.minecraft.ChatFormatting f : s.formats()) m_130130_(f.ordinal());
        m_130130_(c.m_7360_().size());
        for (Component sib : c.m_7360_()) m_130083_(sib);
        return this;
    }
    /** readComponent */
    public Component m_130238_() {
        MutableComponent c;
        if (readByte() == 1) {
            String key = m_130277_();
            Object[] args = new Object[m_130242_()];
            for (int i = 0; i < args.length; i++) args[i] = readBoolean() ? m_130238_() : m_130277_();
            c = new MutableComponent(new TranslatableContents(key, args));
        } else {
            c = new MutableComponent(new LiteralContents(m_130277_()));
        }
        Style s = Style.f_131099_;
        if (readBoolean()) s = s.m_178520_(readInt());
        for (int n = m_130242_(); n > 0; n--) s = s.m_131157_(net.minecraft.ChatFormatting.values()[m_130242_()]);
        c.m_130948_(s);
        for (int n = m_130242_(); n > 0; n--) c.m_7220_(m_130238_());
        return c;
    }
}
