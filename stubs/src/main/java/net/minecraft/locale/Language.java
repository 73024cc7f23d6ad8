// Stand-in for Minecraft: Language, the en_us translations of every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    private static volatile Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    public static Language m_128107_() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(load());
            }
        }
        return instance;
    }

    public String m_6834_(String key) { return table.getOrDefault(key, key); }

    public boolean m_6722_(String key) { return table.containsKey(key); }

    /**
     * Reads every namespace's en_us.json on the classpath, while Minecraft's default language
     * loads only its own en_us.json until the client installs the full one.
     */
    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            for (URL root : Collections.list(roots)) {
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.list(Paths.get(root.toURI()))) {
                        for (Path ns : (Iterable<Path>) files::iterator) {
                            Path lang = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(lang)) try (InputStream in = Files.newInputStream(lang)) { read(in, table); }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) root.openConnection();
                    try (JarFile jar = new JarFile(Paths.get(c.getJarFileURL().toURI()).toFile())) {
                        for (var e : Collections.list(jar.entries()))
                            if (e.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                                try (InputStream in = jar.getInputStream(e)) { read(in, table); }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the en_us translations", e);
        }
        return table;
    }

    private static void read(InputStream in, Map<String, String> into) {
        Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
        Map<String, String> m = new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
        if (m != null) into.putAll(m);
    }
}
