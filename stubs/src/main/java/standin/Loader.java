// Stand-in for Forge's / FML's mod loader (host): finds, constructs and sets up the mods on the classpath.
package standin;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class Loader {
    private static final String MOD_DESC = Type.getDescriptor(net.minecraftforge.fml.common.Mod.class);
    private static final String SUB_DESC = Type.getDescriptor(net.minecraftforge.fml.common.Mod.EventBusSubscriber.class);

    private static boolean loaded;
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<String, Object> MOD_INSTANCES = new LinkedHashMap<>();

    private Loader() {}

    /** Boots every mod on the classpath once per JVM: mixin configs, Forge mods, NeoForge mods, Fabric mods. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        MixinBoot.bootAll();
        // Epic Fight's own capability listener; it attaches patches only while ModList reports epicfight.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addGenericListener(net.minecraft.world.entity.Entity.class,
                yesman.epicfight.world.capabilities.EpicFightCapabilities::standinAttachPatches);
        loadForgeMods();
        NeoForgeBoot.bootAll();
        FabricBoot.bootAll();
    }

    /** The mod event bus of a loaded Forge mod, or null. */
    public static IEventBus modBus(String modId) { return MOD_BUSES.get(modId); }

    /** The constructed @Mod instance of a loaded Forge mod, or null. */
    public static Object modInstance(String modId) { return MOD_INSTANCES.get(modId); }

    private record Scanned(String modClass, String modId) {}
    private record Subscriber(String className, String modId, boolean modBus) {}

    private static void loadForgeMods() {
        ClassLoader cl = Loader.class.getClassLoader();
        List<String> order = new ArrayList<>();
        Map<String, String> modClasses = new HashMap<>();
        List<Subscriber> subscribers = new ArrayList<>();
        try {
            for (URL toml : Collections.list(cl.getResources("META-INF/mods.toml"))) {
                List<String> ids = modIds(toml);
                order.addAll(ids);
                scan(toml, (name, node) -> {
                    for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                        Map<String, Object> v = values(a);
                        if (a.desc.equals(MOD_DESC)) modClasses.put((String) v.get("value"), name);
                        if (a.desc.equals(SUB_DESC)) {
                            String modId = (String) v.getOrDefault("modid", ids.isEmpty() ? "" : ids.get(0));
                            Object bus = v.get("bus");
                            subscribers.add(new Subscriber(name, modId, bus instanceof String[] e && e[1].equals("MOD")));
                        }
                    }
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // FML sorts mods by their declared dependencies; here the load order is the order in which
        // the class loader returns the mods.toml files, then the order of the ids within each
        // file.
        for (String id : order) {
            String cls = modClasses.get(id);
            if (cls == null) throw new IllegalStateException("No @Mod(\"" + id + "\") class next to its mods.toml");
            ModList.get().standinAdd(id);
            IEventBus bus = new EventBus("mod:" + id);
            MOD_BUSES.put(id, bus);
            FMLJavaModLoadingContext.standinSet(new FMLJavaModLoadingContext(id, bus));
            MOD_INSTANCES.put(id, construct(cl, cls));
            // Both dists: the stand-in is the client and the server in one JVM.
            for (Subscriber s : subscribers) {
                if (!s.modId().equals(id)) continue;
                (s.modBus() ? bus : MinecraftForge.EVENT_BUS).register(load(cl, s.className()));
            }
        }
        // Mod-bus lifecycle, each event to every mod in load order.
        for (ForgeRegistry<?> r : ForgeRegistries.standinAll()) postAll(() -> new RegisterEvent(r));
        postAll(EntityAttributeCreationEvent::new);
        postAll(SpawnPlacementRegisterEvent::new);
        postAll(RegisterCapabilitiesEvent::new);
        // FML dispatches the setup events to mods in parallel on worker threads; this stub posts
        // them to one mod after another on the calling thread, in load order.
        postAll(FMLCommonSetupEvent::new);
        postAll(FMLClientSetupEvent::new);
        postAll(EntityRenderersEvent.RegisterRenderers::new);
        postAll(RegisterKeyMappingsEvent::new);
        postAll(RegisterGuiOverlaysEvent::new);
    }

    /** Posts the event (one from the supplier per mod) to every loaded mod's bus in load order, inside its loading context. */
    static void postAll(Supplier<? extends Event> event) {
        MOD_BUSES.forEach((id, bus) -> {
            FMLJavaModLoadingContext.standinSet(new FMLJavaModLoadingContext(id, bus));
            bus.post(event.get());
        });
    }

    private static Class<?> load(ClassLoader cl, String name) {
        try {
            return Class.forName(name, true, cl);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object construct(ClassLoader cl, String name) {
        try {
            return load(cl, name).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            if (c instanceof RuntimeException r) throw r;
            if (c instanceof Error err) throw err;
            throw new IllegalStateException(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The modId of each [[mods]] table of a mods.toml. */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        boolean inMods = false;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.strip();
                if (line.startsWith("[")) inMods = line.equals("[[mods]]");
                else if (inMods && line.matches("modId\\s*=\\s*\"[^\"]+\".*")) ids.add(line.replaceAll("^modId\\s*=\\s*\"([^\"]+)\".*$", "$1"));
            }
        }
        return ids;
    }

    private interface ClassVisitor { void visit(String className, ClassNode node); }

    /** Reads the class headers of the classpath entry (folder or jar) that holds the given mods.toml. */
    private static void scan(URL toml, ClassVisitor visitor) throws IOException {
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection conn = (JarURLConnection) toml.openConnection();
            conn.setUseCaches(false);
            try (JarFile jar = conn.getJarFile()) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    if (!e.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(e)) { read(in.readAllBytes(), visitor); }
                }
            }
            return;
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) read(Files.readAllBytes(p), visitor);
        }
    }

    private static void read(byte[] bytes, ClassVisitor visitor) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        if (node.visibleAnnotations != null) visitor.visit(node.name.replace('/', '.'), node);
    }

    private static Map<String, Object> values(AnnotationNode a) {
        Map<String, Object> m = new HashMap<>();
        if (a.values != null) for (int i = 0; i + 1 < a.values.size(); i += 2) m.put((String) a.values.get(i), a.values.get(i + 1));
        return m;
    }
}
