// Stand-in for Minecraft's Entity (Fabric intermediary class_1297, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1937 level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private class_243 velocity = new class_243(0, 0, 0);
    private float yRot, xRot;
    private boolean onGround;
    private class_1297 vehicle;

    public class_1297(class_1937 level) {
        this.level = level;
    }

    public class_1937 method_37908() { return level; }
    public UUID method_5667() { return uuid; }
    protected void standinSetUuid(UUID uuid) { this.uuid = uuid; }
    /**
     * Gives the simple class name, not Minecraft's custom or entity-type name.
     */
    public class_2561 method_5477() { return () -> getClass().getSimpleName(); }

    public double method_23317() { return x; }
    public double method_23321() { return z; }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }

    public float method_36454() { return yRot; }
    public void method_36456(float yRot) { this.yRot = yRot; }
    public void method_36457(float xRot) { this.xRot = xRot; }

    /** Look vector from yaw and pitch (degrees). */
    public class_243 method_5720() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new class_243(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean method_24828() { return onGround; }
    public void method_24830(boolean onGround) { this.onGround = onGround; }

    public boolean method_5765() { return vehicle != null; }
    public class_1297 method_5854() { return vehicle; }
    /**
     * Always true and adds no passenger to the vehicle, unlike Minecraft's checked startRiding.
     */
    public boolean method_5804(class_1297 vehicle) { this.vehicle = vehicle; return true; }
}
