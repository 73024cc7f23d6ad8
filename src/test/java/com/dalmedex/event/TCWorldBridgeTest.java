package com.dalmedex.event;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.junit.jupiter.api.io.TempDir;

/** The TC World bridge at load complete: nothing without the mod, a logged soft failure when its API is not there. */
class TCWorldBridgeTest {
    /** Boots a new game (the bridge hooks once per game start) with the extra classpath roots; returns what was logged. */
    private static String boot(Path dir, URL... extra) throws Exception {
        var attempted = TCWorldFlightBridge.class.getDeclaredField("attempted");
        attempted.setAccessible(true);
        attempted.setBoolean(null, false);
        Thread thread = Thread.currentThread();
        ClassLoader cl = thread.getContextClassLoader();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        thread.setContextClassLoader(new URLClassLoader(extra, cl));
        System.setErr(new PrintStream(log, true));
        try {
            Minecraft mc = Main.boot(dir.resolve("game"));
            for (int i = 0; i < 5; i++) mc.m_91383_(true);
        } finally {
            System.setErr(err);
            thread.setContextClassLoader(cl);
        }
        assertTrue(attempted.getBoolean(null));
        return log.toString();
    }

    @Test
    void hooksNothingWithoutTheModAndOnlyLogsWhenItsApiIsMissing(@TempDir Path dir) throws Exception {
        String absent = boot(dir.resolve("a"));
        assertFalse(ModList.get().isLoaded("tc_reborn"));
        assertFalse(absent.contains("TC World"), absent);

        // A TC World jar whose API is not the one the bridge was written against: only its @Mod class.
        Path tc = Files.createDirectories(dir.resolve("tc/META-INF"));
        Files.writeString(tc.resolve("mods.toml"), "modLoader=\"javafml\"\n[[mods]]\nmodId=\"tc_reborn\"\nversion=\"9.9\"\n");
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "tcreborn/TcReborn", null, "java/lang/Object", null);
        AnnotationVisitor mod = cw.visitAnnotation("Lnet/minecraftforge/fml/common/Mod;", true);
        mod.visit("value", "tc_reborn");
        mod.visitEnd();
        MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        cw.visitEnd();
        Files.write(Files.createDirectories(dir.resolve("tc/tcreborn")).resolve("TcReborn.class"), cw.toByteArray());
        String present = boot(dir.resolve("b"), dir.resolve("tc").toUri().toURL());
        assertTrue(ModList.get().isLoaded("tc_reborn"));
        assertTrue(present.contains("TC World detectado pero no se pudo enganchar"), present);
        assertTrue(present.contains("ClassNotFoundException: com.toancao.pokemonai.api.PokemonAIEvents"), present);
    }
}
