// Stand-in for Forge: ModLoader, reads mods.toml, constructs each @Mod, registers its subscribers, fills registries, fires lifecycle events.
package net.minecraftforge.fml;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.*;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.function.Function;
import java.util.jar.Manifest;
import java.util.stream.Stream;

/**
 * Unlike Forge, which orders mods by their declared dependencies and hands lifecycle events to
 * mods in parallel on worker threads, this stub constructs mods and posts every event on the
 * calling thread, in the order mods.toml files are found on the classpath.
 */
public final class ModLoader {
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private record Info(String getModId, String getVersion) implements IModInfo {}

    private static final List<ModContainer> loaded = new ArrayList<>();
    private static final List<KeyMapping> keyMappings = new ArrayList<>();
    private static final Map<ResourceKey<CreativeModeTab>, List<Item>> creativeTabs = new LinkedHashMap<>();

    private ModLoader() {}

    // Loads every mod on the classpath into a game rooted at gameDir (config lives in gameDir/config). A second call in
    // the same JVM starts over: fresh mod buses, an empty game bus, mods constructed again.
    public static synchronized void loadMods(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        loaded.clear();
        keyMappings.clear();
        creativeTabs.clear();
        ClassLoader cl = Optional.ofNullable(Thread.currentThread().getContextClassLoader()).orElse(ModLoader.class.getClassLoader());
        // Vanilla fills its registries before any mod loads (Minecraft's Bootstrap).
        load("net.minecraft.world.effect.MobEffects", true, cl);
        Map<String, ModContainer> mods = new LinkedHashMap<>();
        Map<ModContainer, List<String>> candidates = new HashMap<>();
        try {
            for (URL url : Collections.list(cl.getResources("META-INF/mods.toml"))) discover(url, mods, candidates);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModList.of(mods);
        for (ModContainer container : mods.values()) {
            loaded.add(container);
            withActive(container, () -> construct(container, candidates.get(container), cl));
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) postEvent(new RegisterEvent(registry));
        postEvent(new RegisterCapabilitiesEvent());
        runStage(FMLCommonSetupEvent::new);
        // Posted on every run because FMLEnvironment.dist is fixed to CLIENT in these stubs; Forge
        // posts client setup only on a physical client.
        runStage(FMLClientSetupEvent::new);
        postEvent(new RegisterKeyMappingsEvent(keyMappings));
        GuiOverlayManager.init();
        for (ResourceKey<CreativeModeTab> tab : creativeTabKeys()) {
            List<Item> entries = new ArrayList<>();
            postEvent(new BuildCreativeModeTabContentsEvent(tab, entries));
            creativeTabs.put(tab, List.copyOf(entries));
        }
        runStage(FMLLoadCompleteEvent::new);
    }

    // Posts an event on every mod's bus, each with its mod active (as Forge does for mod-bus events).
    public static void postEvent(Event event) {
        for (ModContainer container : loaded) withActive(container, () -> container.getEventBus().post(event));
    }

    public static List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }

    public static Map<ResourceKey<CreativeModeTab>, List<Item>> creativeTabContents() {
        return Collections.unmodifiableMap(creativeTabs);
    }

    private static void runStage(Function<List<Runnable>, ParallelDispatchEvent> stage) {
        List<Runnable> work = new ArrayList<>();
        postEvent(stage.apply(work));
        for (int i = 0; i < work.size(); i++) work.get(i).run();
    }

    private static void withActive(ModContainer container, Runnable action) {
        ModContainer previous = ModLoadingContext.get().getActiveContainer();
        ModLoadingContext.get().setActiveContainer(container);
        try {
            action.run();
        } finally {
            ModLoadingContext.get().setActiveContainer(previous);
        }
    }

    // Constructs the @Mod class, then registers the mod's subscriber classes, as FMLModContainer does.
    private static void construct(ModContainer container, List<String> classNames, ClassLoader cl) {
        String modId = container.getModId();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : classNames) {
            Class<?> cls = load(name, false, cl);
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                if (container.instance != null) throw new IllegalStateException("Two @Mod classes for " + modId);
                try {
                    container.instance = load(name, true, cl).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to create mod instance. ModID: " + modId, e instanceof java.lang.reflect.InvocationTargetException ite ? ite.getCause() : e);
                }
            }
            if (cls.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(cls);
        }
        if (container.instance == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
        for (Class<?> cls : subscribers) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            String owner = sub.modid().isEmpty() ? modId : sub.modid();
            if (owner.equals(modId) && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                sub.bus().bus().get().register(load(cls.getName(), true, cl));
            }
        }
    }

    private static Class<?> load(String name, boolean init, ClassLoader cl) {
        try {
            return Class.forName(name, init, cl);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // One mods.toml: its [[mods]] entries, and the classes beside it that carry @Mod or @Mod.EventBusSubscriber.
    private static void discover(URL toml, Map<String, ModContainer> mods, Map<ModContainer, List<String>> candidates) throws IOException {
        FileSystem jar = null;
        try {
            Path root;
            if (toml.getProtocol().equals("jar")) {
                String spec = toml.getPath();
                jar = FileSystems.newFileSystem(Path.of(URI.create(spec.substring(0, spec.indexOf("!/")))), (ClassLoader) null);
                root = jar.getPath("/");
            } else {
                root = Path.of(URI.create(toml.toString())).getParent().getParent();
            }
            List<String> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                // Classes are picked by searching each class file's raw bytes for the annotation
                // descriptors, whereas Forge reads annotations with an ASM scan of the mod file;
                // construct then checks the real annotation.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String bytes = new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1);
                    if (bytes.contains(MOD_DESC) || bytes.contains(SUBSCRIBER_DESC)) {
                        String rel = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                        classes.add(rel.substring(0, rel.length() - ".class".length()));
                    }
                }
            }
            Collections.sort(classes);
            for (Map<String, String> entry : parseMods(Files.readString(root.resolve("META-INF/mods.toml")))) {
                String version = entry.getOrDefault("version", "0.0NONE");
                if (version.equals("${file.jarVersion}")) version = jarVersion(root);
                ModContainer container = new ModContainer(new Info(entry.get("modId"), version));
                if (mods.putIfAbsent(container.getModId(), container) != null) throw new IllegalStateException("Duplicate mod " + container.getModId());
                candidates.put(container, classes);
            }
        } finally {
            if (jar != null) jar.close();
        }
    }

    private static String jarVersion(Path root) throws IOException {
        Path mf = root.resolve("META-INF/MANIFEST.MF");
        if (!Files.exists(mf)) return "0.0NONE";
        try (InputStream in = Files.newInputStream(mf)) {
            return Optional.ofNullable(new Manifest(in).getMainAttributes().getValue("Implementation-Version")).orElse("0.0NONE");
        }
    }

    // The key = "value" pairs of each [[mods]] table; other tables and multi-line strings are skipped.
    static List<Map<String, String>> parseMods(String toml) {
        List<Map<String, String>> out = new ArrayList<>();
        Map<String, String> current = null;
        boolean inMultiline = false;
        for (String raw : toml.split("\\R")) {
            String line = raw.strip();
            if (inMultiline) {
                inMultiline = !line.contains("'''") && !line.contains("\"\"\"");
                continue;
            }
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                current = line.equals("[[mods]]") ? new LinkedHashMap<>() : null;
                if (current != null) out.add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String value = line.substring(eq + 1).strip();
            if ((value.startsWith("'''") || value.startsWith("\"\"\"")) && (value.length() < 6 || !value.endsWith(value.substring(0, 3)))) {
                inMultiline = true;
                continue;
            }
            if (current == null) continue;
            char q = value.isEmpty() ? ' ' : value.charAt(0);
            if (q == '"' || q == '\'') value = value.substring(1, Math.max(1, value.indexOf(q, 1)));
            else if (value.contains("#")) value = value.substring(0, value.indexOf('#')).strip();
            current.put(line.substring(0, eq).strip(), value);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> creativeTabKeys() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        for (Field f : CreativeModeTabs.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !(f.getGenericType() instanceof ParameterizedType t)
                    || t.getActualTypeArguments()[0] != CreativeModeTab.class) continue;
            try {
                f.setAccessible(true);
                keys.add((ResourceKey<CreativeModeTab>) f.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }
}
