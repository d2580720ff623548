// Stand-in for Minecraft's BlockIgnoreProcessor (Fabric intermediary class_3793, host): drops blocks of the listed kinds.
package net.minecraft;

import java.util.List;

public class class_3793 extends class_3491 {
    public static final class_3793 field_16718 = new class_3793(List.of(class_2246.field_10465));
    public static final class_3793 field_16719 = new class_3793(List.of(class_2246.field_10124));
    public static final class_3793 field_16721 = new class_3793(List.of(class_2246.field_10124, class_2246.field_10465));

    private final List<class_2248> ignored;

    public class_3793(List<class_2248> ignored) { this.ignored = ignored; }

    @Override public class_3499.class_3501 method_15110(class_5425 level, class_2338 pos, class_2338 pivot, class_3499.class_3501 original,
                                                        class_3499.class_3501 current, class_3492 settings) {
        // A null current gives null here, whereas Minecraft's processor reads its state without a
        // null check.
        return current == null || ignored.contains(current.comp_1342().method_26204()) ? null : current;
    }
}
