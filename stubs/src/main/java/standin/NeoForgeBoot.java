// Stand-in for NeoForge's mod loading (loader): registers every neoforge.mods.toml mod, then constructs its @Mod class.
package standin;

import java.io.*;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.fml.ModList;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class NeoForgeBoot {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";

    private NeoForgeBoot() {}

    public static void bootAll() {
        ClassLoader cl = MixinBoot.classLoader();
        Map<String, URL> mods = new LinkedHashMap<>();
        for (URL toml : MixinBoot.resources(cl, "META-INF/neoforge.mods.toml")) {
            for (String id : MixinBoot.tomlValues(toml, "[[mods]]", "modId")) mods.put(id, toml);
        }
        ModList.get().standinMods.addAll(mods.keySet());
        mods.forEach((id, toml) -> {
            String cls = modClasses(toml).get(id);
            if (cls == null) throw new IllegalStateException("No @Mod(\"" + id + "\") class next to " + toml);
            // Only a no-argument constructor is called, unlike NeoForge, which can also hand the
            // @Mod constructor the mod's event bus, container and dist.
            MixinBoot.construct(cl, cls);
        });
    }

    /** @Mod value -> class name, from the class headers of the classpath entry (folder or jar) holding the toml. */
    private static Map<String, String> modClasses(URL toml) {
        Map<String, String> found = new HashMap<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                JarURLConnection conn = (JarURLConnection) toml.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile()) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().endsWith(".class")) try (InputStream in = jar.getInputStream(e)) { read(in.readAllBytes(), found); }
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) read(Files.readAllBytes(p), found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void read(byte[] bytes, Map<String, String> found) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
            if (a.desc.equals(MOD_DESC) && a.values != null) found.put((String) a.values.get(1), node.name.replace('/', '.'));
        }
    }
}
