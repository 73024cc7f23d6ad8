package com.dalmedex;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** An optional mod made present for one game: its mods.toml and an empty @Mod class, on an extra classpath root. */
public final class OptionalMod {
    private OptionalMod() {}

    /** Writes the mod's root under dir and returns it. */
    public static URL root(Path dir, String modId) throws Exception {
        Files.createDirectories(dir.resolve("META-INF"));
        Files.writeString(dir.resolve("META-INF/mods.toml"), "modLoader=\"javafml\"\n[[mods]]\nmodId=\"" + modId + "\"\nversion=\"9.9\"\n");
        String name = "optional/" + modId + "/Entry";
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, name, null, "java/lang/Object", null);
        AnnotationVisitor mod = cw.visitAnnotation("Lnet/minecraftforge/fml/common/Mod;", true);
        mod.visit("value", modId);
        mod.visitEnd();
        MethodVisitor init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        cw.visitEnd();
        Files.write(Files.createDirectories(dir.resolve("optional/" + modId)).resolve("Entry.class"), cw.toByteArray());
        return dir.toUri().toURL();
    }

    /** Boots a new game that also loads the mods under the extra roots. */
    public static Minecraft boot(Path gameDir, URL... extra) {
        Thread thread = Thread.currentThread();
        ClassLoader cl = thread.getContextClassLoader();
        thread.setContextClassLoader(new URLClassLoader(extra, cl));
        try {
            return Main.boot(gameDir);
        } finally {
            thread.setContextClassLoader(cl);
        }
    }
}
