// Stand-in for Minecraft's StructurePlaceSettings (Fabric intermediary class_3492, host): only the members
// 002_asyncloader calls, and their setters.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3492 {
    private final List<class_3491> processors = new ArrayList<>();
    private class_3341 boundingBox;

    public List<class_3491> method_16182() { return processors; }
    public class_3341 method_15124() { return boundingBox; }

    public class_3492 method_16184(class_3491 processor) {
        processors.add(processor);
        return this;
    }

    public class_3492 method_15126(class_3341 boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }
}
