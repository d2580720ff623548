// Stand-in for Minecraft's RegistryAccess (Fabric intermediary class_5455, host): an identity the project keys caches on.
package net.minecraft;

public class class_5455 {
}
