// Stand-in for Minecraft's ServerLevelAccessor (Fabric intermediary class_5425, host): only the members 002_asyncloader calls.
package net.minecraft;

public interface class_5425 extends class_1936 {
    int method_31607();

    int method_31600();

    class_2680 method_8320(class_2338 pos);
}
