// Stand-in for ModLauncher's mixin launch: a Java agent that boots Mixin and passes each game and mod class through its transformer.
package net.minecraftforge.fml.loading;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.*;
import java.util.jar.Manifest;

public final class MixinAgent {
    // Libraries and the JDK are never mixin targets (and Mixin must not see its own classes).
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "com/google/", "org/slf4j/", "org/apache/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "kotlin/",
            "org/jetbrains/", "org/intellij/", "org/joml/", "org/lwjgl/", "net/minecraftforge/fml/loading/Mixin"};

    private MixinAgent() {}

    // Agent arguments: comma-separated mixin configs; without them, the MixinConfigs manifest attribute of each jar on
    // the classpath, as Forge reads it.
    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : configs(args)) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinAgentService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || redefined != null || Arrays.stream(SKIP).anyMatch(name::startsWith)) return null;
                String className = name.replace('/', '.');
                try {
                    return transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) {
                    // The JVM would drop a transformer's exception silently and load the class unmixed; say so loudly.
                    System.err.println("[MixinAgent] Failed to transform " + className);
                    t.printStackTrace();
                    throw t;
                } finally {
                    MixinAgentService.loadedClasses.add(className);
                }
            }
        });
    }

    private static List<String> configs(String args) throws IOException {
        Set<String> out = new LinkedHashSet<>();
        if (args != null && !args.isBlank()) {
            for (String s : args.split(",")) if (!s.isBlank()) out.add(s.strip());
            return List.copyOf(out);
        }
        for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String attr = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (attr != null) for (String s : attr.split(",")) if (!s.isBlank()) out.add(s.strip());
            }
        }
        return List.copyOf(out);
    }
}
