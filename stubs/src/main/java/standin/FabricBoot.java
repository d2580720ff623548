// Stand-in for Fabric Loader's startup (loader): registers every fabric.mod.json mod, then runs their main entrypoints.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Records each fabric.mod.json id, then runs the main entrypoints; unlike Fabric Loader, each
 * value is constructed as a plain class name, with no Class::member form and no adapter.
 */
public final class FabricBoot {
    private FabricBoot() {}

    public static void bootAll() {
        ClassLoader cl = MixinBoot.classLoader();
        List<JsonObject> mods = descriptors(cl);
        for (JsonObject mod : mods) FabricLoader.getInstance().standinMods.add(mod.get("id").getAsString());
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints")) continue;
            for (JsonElement e : MixinBoot.array(mod.getAsJsonObject("entrypoints"), "main")) {
                String cls = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                ((ModInitializer) MixinBoot.construct(cl, cls)).onInitialize();
            }
        }
    }

    /** Every fabric.mod.json on the classpath. */
    static List<JsonObject> descriptors(ClassLoader cl) {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : MixinBoot.resources(cl, "fabric.mod.json")) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(r).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mods;
    }
}
