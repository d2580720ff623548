// Stand-in for Minecraft's KeyMapping: keeps its name, key and category; a test or the host clicks it.
package net.minecraft.client;

public class KeyMapping {
    public final String standinName;
    public final int standinKey;
    public final String standinCategory;
    private int clickCount;

    public KeyMapping(String name, int key, String category) {
        this.standinName = name;
        this.standinKey = key;
        this.standinCategory = category;
    }

    /** Marks one press of this key. */
    public void standinClick() { clickCount++; }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
