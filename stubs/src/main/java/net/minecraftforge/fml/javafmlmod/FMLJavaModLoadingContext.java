// Stand-in for Forge's FMLJavaModLoadingContext (FML): the mod being constructed and its mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final String modId;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(String modId, IEventBus modEventBus) {
        this.modId = modId;
        this.modEventBus = modEventBus;
    }

    /** The context of the mod the loader is working on (set by standin.Loader). */
    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is being loaded");
        return current;
    }

    public static void standinSet(FMLJavaModLoadingContext ctx) { current = ctx; }

    public IEventBus getModEventBus() { return modEventBus; }
    public String standinModId() { return modId; }
}
