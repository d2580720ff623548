// Stand-in for Minecraft's GravityProcessor (Fabric intermediary class_3795, host): the processor type 002_asyncloader tests
// for; the stand-in has no terrain to follow, so it keeps blocks as they are.
package net.minecraft;

public class class_3795 extends class_3491 {
}
