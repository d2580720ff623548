// Stand-in for Minecraft's ModelManager: handed to armour layers; holds nothing.
package net.minecraft.client.resources.model;

public class ModelManager {}
