// Stand-in for Minecraft's StructureTemplate (Fabric intermediary class_3499, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_3499 {
    /** Template-local position to placed offset; the stand-in's settings carry no rotation or mirror. */
    public static class_2338 method_15171(class_3492 settings, class_2338 pos) {
        return pos;
    }

    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }
}
