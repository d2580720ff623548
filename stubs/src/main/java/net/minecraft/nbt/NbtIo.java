// Stand-in for Minecraft's NbtIo (host): binary read/write of compound tags (used for packets and saved files).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {}

    /**
     * Only the payload is written, with no leading type byte or name, so the bytes differ from the
     * game's, which opens the root with its type and an empty name; read expects this headless
     * form.
     */
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writePayload(tag, out); }
    public static CompoundTag read(DataInput in) throws IOException { return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in); }

    private static void writePayload(Tag t, DataOutput out) throws IOException {
        if (t instanceof CompoundTag c) {
            for (String k : c.m_128431_()) {
                Tag v = c.m_128423_(k);
                out.writeByte(v.m_7060_());
                out.writeUTF(k);
                writePayload(v, out);
            }
            out.writeByte(0);
        } else if (t instanceof ListTag l) {
            out.writeByte(l.m_7264_());
            out.writeInt(l.size());
            for (Tag e : l) writePayload(e, out);
        } else if (t instanceof StringTag s) {
            out.writeUTF(s.value());
        } else if (t instanceof IntArrayTag a) {
            out.writeInt(a.m_128648_().length);
            for (int i : a.m_128648_()) out.writeInt(i);
        } else if (t instanceof NumericTag n) {
            switch (n.m_7060_()) {
                case Tag.TAG_BYTE -> out.writeByte(n.number().byteValue());
                case Tag.TAG_SHORT -> out.writeShort(n.number().shortValue());
                case Tag.TAG_INT -> out.writeInt(n.number().intValue());
                case Tag.TAG_LONG -> out.writeLong(n.number().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(n.number().floatValue());
                default -> out.writeDouble(n.number().doubleValue());
            }
        } else {
            throw new IOException("Unknown tag " + t);
        }
    }

    private static Tag readPayload(int type, DataInput in) throws IOException {
        switch (type) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) { String k = in.readUTF(); c.m_128365_(k, readPayload(t, in)); }
                return c;
            }
            case Tag.TAG_LIST -> {
                int et = in.readByte(), n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(et, in));
                return l;
            }
            case Tag.TAG_STRING -> { return StringTag.m_129297_(in.readUTF()); }
            case Tag.TAG_INT_ARRAY -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_BYTE -> { return NumericTag.of(Tag.TAG_BYTE, in.readByte()); }
            case Tag.TAG_SHORT -> { return NumericTag.of(Tag.TAG_SHORT, in.readShort()); }
            case Tag.TAG_INT -> { return IntTag.m_128679_(in.readInt()); }
            case Tag.TAG_LONG -> { return NumericTag.of(Tag.TAG_LONG, in.readLong()); }
            case Tag.TAG_FLOAT -> { return NumericTag.of(Tag.TAG_FLOAT, in.readFloat()); }
            case Tag.TAG_DOUBLE -> { return NumericTag.of(Tag.TAG_DOUBLE, in.readDouble()); }
            // Byte-array and long-array payloads, which the game reads, fail here with an
            // IOException.
            default -> throw new IOException("Unknown tag type " + type);
        }
    }
}
