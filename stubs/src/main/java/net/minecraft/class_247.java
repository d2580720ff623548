// Stand-in for Minecraft's BooleanOp (Fabric intermediary class_247, host): only the operations 002_asyncloader names.
package net.minecraft;

public interface class_247 {
    /** ONLY_SECOND */
    class_247 field_16893 = (first, second) -> !first && second;
    /** CAUSES */
    class_247 field_16889 = (first, second) -> !first || second;

    boolean apply(boolean first, boolean second);
}
