// Stand-in for Forge's biome-modifier data loading (host): the data/<ns>/forge/biome_modifier/*.json files on the classpath, each decoded by the codec registered under its "type".
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public final class BiomeModifiers {
    private BiomeModifiers() {}

    /** Every biome modifier the data packs on the classpath hold, in path order; an unknown type is an error, as in a data pack load. */
    public static List<BiomeModifier> load() {
        // Only the data folders on the classpath are scanned, not a world's data packs as in
        // Forge's data pack load.
        Map<String, String> files = new TreeMap<>();
        try {
            for (URL data : Collections.list(BiomeModifiers.class.getClassLoader().getResources("data"))) read(data, files);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<BiomeModifier> modifiers = new ArrayList<>();
        for (Map.Entry<String, String> f : files.entrySet()) {
            JsonElement json = JsonParser.parseString(f.getValue());
            ResourceLocation type = new ResourceLocation(json.getAsJsonObject().get("type").getAsString());
            Codec<? extends BiomeModifier> codec = ForgeRegistries.standinByKey(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS).getValue(type);
            if (codec == null) throw new IllegalStateException("Unknown biome modifier type " + type + " in " + f.getKey());
            modifiers.add(codec.parse(JsonOps.INSTANCE, json).result()
                    .orElseThrow(() -> new IllegalStateException("Cannot decode biome modifier " + f.getKey())));
        }
        return modifiers;
    }

    /**
     * The pattern allows no subfolders, so a modifier in a nested folder under biome_modifier is
     * skipped, where Forge would load it with a slash in its id.
     */
    private static boolean isModifier(String path) { return path.matches("data/[^/]+/forge/biome_modifier/[^/]+\\.json"); }

    /** The modifier files (path → text) under one classpath entry's data folder (folder or jar). */
    private static void read(URL data, Map<String, String> out) throws IOException {
        if (data.getProtocol().equals("jar")) {
            JarURLConnection conn = (JarURLConnection) data.openConnection();
            conn.setUseCaches(false);
            try (JarFile jar = conn.getJarFile()) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    if (!isModifier(e.getName())) continue;
                    try (InputStream in = jar.getInputStream(e)) { out.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
                }
            }
            return;
        }
        Path root;
        try {
            root = Path.of(data.toURI()).getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root.resolve("data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (isModifier(rel)) out.put(rel, Files.readString(p));
            }
        }
    }
}
