// Stand-in for Minecraft's StructureProcessor (Fabric intermediary class_3491, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.util.List;

public abstract class class_3491 {
    /** Processes one block; null drops it. The plain processor keeps it as it is. */
    public class_3499.class_3501 method_15110(class_5425 level, class_2338 pos, class_2338 pivot, class_3499.class_3501 original,
                                              class_3499.class_3501 current, class_3492 settings) {
        return current;
    }

    /** List-wide pass after every block was processed. */
    public List<class_3499.class_3501> method_49887(class_5425 level, class_2338 pos, class_2338 pivot,
                                                    List<class_3499.class_3501> originals, List<class_3499.class_3501> processed,
                                                    class_3492 settings) {
        return processed;
    }
}
