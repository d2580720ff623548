// Stand-in for Minecraft's EntityDataSerializers (host): only the members this project calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>("float");
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>("string");
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>("boolean");
    /** LONG */
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>("long");
}
