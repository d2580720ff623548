// Stand-in for Mixin's bootstrap (loader): runs each mixin config's plugin over the mixins its JSON lists.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class MixinBoot {
    private static final String MIXIN_DESC = "Lorg/spongepowered/asm/mixin/Mixin;";

    private MixinBoot() {}

    /** Every mixin JSON a mod descriptor names (fabric.mod.json "mixins", neoforge.mods.toml [[mixins]] config), once each. */
    public static void bootAll() {
        ClassLoader cl = classLoader();
        Set<String> configs = new LinkedHashSet<>();
        for (JsonObject mod : FabricBoot.descriptors(cl)) {
            // The environment field of an object entry is ignored, so each listed config boots,
            // unlike Fabric, which loads a config only in the environment it names.
            for (JsonElement e : array(mod, "mixins")) configs.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        }
        for (URL toml : resources(cl, "META-INF/neoforge.mods.toml")) configs.addAll(tomlValues(toml, "[[mixins]]", "config"));
        for (String config : configs) boot(cl, config);
    }

    /**
     * One config: plugin onLoad, shouldApplyMixin per (target, mixin), acceptTargets, getMixins, then pre/postApply for each
     * accepted pair. The stand-in transforms no class; an accepted mixin is reported applied as Mixin would after applying it.
     */
    private static void boot(ClassLoader cl, String config) {
        JsonObject json;
        try (InputStream in = cl.getResourceAsStream(config)) {
            if (in == null) throw new IllegalStateException("Mixin config not found: " + config);
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String pkg = json.get("package").getAsString();
        IMixinConfigPlugin plugin = json.has("plugin") ? (IMixinConfigPlugin) construct(cl, json.get("plugin").getAsString()) : null;
        if (plugin != null) plugin.onLoad(pkg);
        List<String> mixins = new ArrayList<>();
        // The client and server lists are both taken whatever the side, unlike Mixin, which adds
        // only the list for the running side to the common mixins.
        for (String list : List.of("mixins", "client", "server")) for (JsonElement e : array(json, list)) mixins.add(pkg + "." + e.getAsString());
        Map<String, List<String>> accepted = new LinkedHashMap<>();
        accept(cl, plugin, mixins, accepted);
        if (plugin == null) return;
        Set<String> myTargets = new LinkedHashSet<>();
        accepted.values().forEach(myTargets::addAll);
        // otherTargets is always empty here, whereas Mixin passes the targets of all other
        // configs.
        plugin.acceptTargets(myTargets, Collections.emptySet());
        List<String> extra = plugin.getMixins();
        if (extra != null) accept(cl, plugin, extra.stream().map(m -> pkg + "." + m).toList(), accepted);
        accepted.forEach((mixin, targets) -> {
            for (String target : targets) {
                ClassNode node = new ClassNode();
                node.name = target.replace('.', '/');
                // The node holds only the target's name and mixinInfo is null, unlike Mixin, which
                // passes the target's full class tree and the mixin's info.
                plugin.preApply(target, node, mixin, null);
                plugin.postApply(target, node, mixin, null);
            }
        });
    }

    private static void accept(ClassLoader cl, IMixinConfigPlugin plugin, List<String> mixins, Map<String, List<String>> accepted) {
        for (String mixin : mixins) {
            for (String target : targets(cl, mixin)) {
                if (plugin == null || plugin.shouldApplyMixin(target, mixin)) accepted.computeIfAbsent(mixin, k -> new ArrayList<>()).add(target);
            }
        }
    }

    /** Target class names from the mixin's @Mixin(value = ..., targets = ...), read with ASM without loading the class. */
    private static List<String> targets(ClassLoader cl, String mixin) {
        ClassNode node = new ClassNode();
        try (InputStream in = cl.getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            if (in == null) throw new IllegalStateException("Mixin class not found: " + mixin);
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> targets = new ArrayList<>();
        List<AnnotationNode> annotations = node.invisibleAnnotations == null ? List.of() : node.invisibleAnnotations;
        for (AnnotationNode a : annotations) {
            if (!a.desc.equals(MIXIN_DESC) || a.values == null) continue;
            for (int i = 0; i + 1 < a.values.size(); i += 2) {
                if (!(a.values.get(i + 1) instanceof List<?> list)) continue;
                for (Object v : list) targets.add(v instanceof Type t ? t.getClassName() : ((String) v).replace('/', '.'));
            }
        }
        if (targets.isEmpty()) throw new IllegalStateException("No @Mixin targets on " + mixin);
        return targets;
    }

    // ---- shared by the boot classes ----

    static ClassLoader classLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : MixinBoot.class.getClassLoader();
    }

    static List<URL> resources(ClassLoader cl, String name) {
        try {
            return Collections.list(cl.getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    /** Values of `key = "..."` inside every table named `section` (e.g. "[[mods]]") of a TOML file. */
    static List<String> tomlValues(URL toml, String section, String key) {
        List<String> values = new ArrayList<>();
        boolean in = false;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.strip();
                if (line.startsWith("[")) in = line.equals(section);
                else if (in && line.matches(key + "\\s*=\\s*\"[^\"]*\".*")) values.add(line.replaceAll("^[^\"]*\"([^\"]*)\".*$", "$1"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    static Object construct(ClassLoader cl, String className) {
        try {
            return Class.forName(className, true, cl).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
