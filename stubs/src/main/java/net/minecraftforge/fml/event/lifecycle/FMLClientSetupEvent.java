// Stand-in for Forge's FMLClientSetupEvent (FML lifecycle, mod bus).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {}
