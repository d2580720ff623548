// Stand-in for Minecraft's Shapes (Fabric intermediary class_259, host): only the members 002_asyncloader calls.
package net.minecraft;

public final class class_259 {
    private class_259() {}

    /** Whether op holds anywhere inside either shape (one-box shapes: only-first, only-second and shared parts). */
    public static boolean method_1074(class_265 first, class_265 second, class_247 op) {
        class_238 a = first.box, b = second.box;
        boolean shared = a != null && b != null && a.field_1323 < b.field_1320 && a.field_1320 > b.field_1323
                && a.field_1322 < b.field_1325 && a.field_1325 > b.field_1322 && a.field_1321 < b.field_1324 && a.field_1324 > b.field_1321;
        return (shared && op.apply(true, true))
                || (a != null && !inside(a, b) && op.apply(true, false))
                || (b != null && !inside(b, a) && op.apply(false, true));
    }

    private static boolean inside(class_238 in, class_238 out) {
        return out != null && in.field_1323 >= out.field_1323 && in.field_1320 <= out.field_1320 && in.field_1322 >= out.field_1322
                && in.field_1325 <= out.field_1325 && in.field_1321 >= out.field_1321 && in.field_1324 <= out.field_1324;
    }
}
